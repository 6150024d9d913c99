/*
 * Gives typed access to the back ImageButton and title TextView of the actionbar_captrscrn_state
 * layout. inflate builds the layout and passes its root to bind. bind looks both children up by ID
 * and wraps them with the root cast to LinearLayout. If either child is absent, bind throws
 * NullPointerException naming that ID.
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

public final class ActionbarCaptrscrnStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton imageButtonback;

  @NonNull
  public final TextView textViewtitle;

  private ActionbarCaptrscrnStateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton imageButtonback, @NonNull TextView textViewtitle) {
    this.rootView = rootView;
    this.imageButtonback = imageButtonback;
    this.textViewtitle = textViewtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCaptrscrnStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCaptrscrnStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params and returns
    // the root itself. addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.actionbar_captrscrn_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCaptrscrnStateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order. The first one that fails breaks out with id still set to it, so
    // only that ID is reported.
    missingId: {
      id = R.id.imageButtonback;
      ImageButton imageButtonback = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonback == null) {
        break missingId;
      }

      id = R.id.textViewtitle;
      TextView textViewtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewtitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new ActionbarCaptrscrnStateBinding((LinearLayout) rootView, imageButtonback,
          textViewtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
