/*
 * Binds the views of the layout_camera_surfc layout to typed fields. inflate builds the view tree
 * from that layout resource, adds it to a parent only when asked, and hands it to bind. bind looks
 * up a surface view and three buttons by id, and throws an exception naming the first one it
 * cannot find. Every field of a built binding holds a non-null view from the same tree, and
 * getRoot returns the FrameLayout at its top.
 */
package com.peldeza.vcamera.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldeza.vcamera.R;

public final class LayoutCameraSurfcBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SurfaceView surface1;

  @NonNull
  public final Button takeP;

  @NonNull
  public final Button zoomin;

  @NonNull
  public final Button zoomout;

  private LayoutCameraSurfcBinding(@NonNull FrameLayout rootView, @NonNull SurfaceView surface1,
      @NonNull Button takeP, @NonNull Button zoomin, @NonNull Button zoomout) {
    this.rootView = rootView;
    this.surface1 = surface1;
    this.takeP = takeP;
    this.zoomin = zoomin;
    this.zoomout = zoomout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraSurfcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraSurfcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets it supply layout parameters for the root without
    // attaching it, so the addView call below is the only place the root is attached.
    View root = inflater.inflate(R.layout.layout_camera_surfc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraSurfcBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookups run in a fixed order and stop at the first miss; for example, if surface1 is
    // found but takeP is not, id still holds R.id.takeP when the block is left.
    missingId: {
      id = R.id.surface1;
      SurfaceView surface1 = ViewBindings.findChildViewById(rootView, id);
      if (surface1 == null) {
        break missingId;
      }

      id = R.id.takeP;
      Button takeP = ViewBindings.findChildViewById(rootView, id);
      if (takeP == null) {
        break missingId;
      }

      id = R.id.zoomin;
      Button zoomin = ViewBindings.findChildViewById(rootView, id);
      if (zoomin == null) {
        break missingId;
      }

      id = R.id.zoomout;
      Button zoomout = ViewBindings.findChildViewById(rootView, id);
      if (zoomout == null) {
        break missingId;
      }

      // The cast requires the root of the bound tree to be a FrameLayout; any other view type
      // throws a ClassCastException here.
      return new LayoutCameraSurfcBinding((FrameLayout) rootView, surface1, takeP, zoomin, zoomout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
