/*
 * Gives typed access to the action_bar_title layout. inflate builds the layout and passes its root
 * to bind, which finds the one required TextView and wraps it with the root cast to LinearLayout.
 * A binding is either fully populated or not created, because bind throws NullPointerException
 * naming the absent ID.
 */
package com.peldeza.vcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldeza.vcamera.R;

public final class ActionBarTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewtitle;

  private ActionBarTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewtitle) {
    this.rootView = rootView;
    this.textViewtitle = textViewtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionBarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the root parent's layout params and returns
    // the layout root rather than parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.action_bar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.textViewtitle;
      TextView textViewtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewtitle == null) {
        break missingId;
      }

      return new ActionBarTitleBinding((LinearLayout) rootView, textViewtitle);
    }
    // Reached only through break, so id holds the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
