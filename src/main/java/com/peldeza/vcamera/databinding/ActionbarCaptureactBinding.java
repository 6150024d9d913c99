/*
 * Gives typed access to the actionbar_captureact layout: a title TextView and three ImageButtons
 * named back, mirro and switch. inflate builds the layout and passes its root to bind. bind looks
 * each child up by ID and wraps all four with the root cast to LinearLayout. The result is
 * all-or-nothing: one absent child makes bind throw NullPointerException instead of returning a
 * partial binding.
 */
package com.peldeza.vcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldeza.vcamera.R;

public final class ActionbarCaptureactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton imageButtonback;

  @NonNull
  public final ImageButton imageButtonmirro;

  @NonNull
  public final ImageButton imageButtonswitch;

  @NonNull
  public final TextView textViewtitle;

  private ActionbarCaptureactBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton imageButtonback, @NonNull ImageButton imageButtonmirro,
      @NonNull ImageButton imageButtonswitch, @NonNull TextView textViewtitle) {
    this.rootView = rootView;
    this.imageButtonback = imageButtonback;
    this.imageButtonmirro = imageButtonmirro;
    this.imageButtonswitch = imageButtonswitch;
    this.textViewtitle = textViewtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCaptureactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCaptureactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params and returns
    // the root itself. addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.actionbar_captureact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCaptureactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The four lookups run in the order back, mirro, switch, title. For example, if both mirro and
    // title are absent, the block breaks at mirro and only its ID is reported.
    missingId: {
      id = R.id.imageButtonback;
      ImageButton imageButtonback = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonback == null) {
        break missingId;
      }

      id = R.id.imageButtonmirro;
      ImageButton imageButtonmirro = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonmirro == null) {
        break missingId;
      }

      id = R.id.imageButtonswitch;
      ImageButton imageButtonswitch = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonswitch == null) {
        break missingId;
      }

      id = R.id.textViewtitle;
      TextView textViewtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewtitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all four
      // lookups have succeeded.
      return new ActionbarCaptureactBinding((LinearLayout) rootView, imageButtonback,
          imageButtonmirro, imageButtonswitch, textViewtitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
