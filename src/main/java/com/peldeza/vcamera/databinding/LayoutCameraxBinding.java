/*
 * Binds the views of the layout_camerax layout to typed fields: a camera preview view, a seek bar,
 * a scale text view and three buttons. inflate builds the tree from the layout resource without
 * attaching it, adds it to the parent only when asked, and then calls bind, which finds each child
 * by id. A binding is built only if all six views are found, so callers can use every field
 * without null checks. getRoot returns the FrameLayout that holds them.
 */
package com.peldeza.vcamera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldeza.vcamera.R;

public final class LayoutCameraxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final Button takeP;

  @NonNull
  public final TextView textViewScale;

  @NonNull
  public final Button zoomin;

  @NonNull
  public final Button zoomout;

  private LayoutCameraxBinding(@NonNull FrameLayout rootView, @NonNull PreviewView previewView,
      @NonNull SeekBar seekBar, @NonNull Button takeP, @NonNull TextView textViewScale,
      @NonNull Button zoomin, @NonNull Button zoomout) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.seekBar = seekBar;
    this.takeP = takeP;
    this.textViewScale = textViewScale;
    this.zoomin = zoomin;
    this.zoomout = zoomout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with false still uses it to build layout parameters for the
    // root, while the addView call below stays the single place where the root is attached.
    View root = inflater.inflate(R.layout.layout_camerax, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The six lookups run in declaration order; for example, if previewView, seekBar and takeP are
    // found but textViewScale is not, id keeps R.id.textViewScale and the block exits before
    // zoomin or zoomout are searched.
    missingId: {
      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.takeP;
      Button takeP = ViewBindings.findChildViewById(rootView, id);
      if (takeP == null) {
        break missingId;
      }

      id = R.id.textViewScale;
      TextView textViewScale = ViewBindings.findChildViewById(rootView, id);
      if (textViewScale == null) {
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

      // The cast requires the root passed to bind to be a FrameLayout; any other view type throws
      // a ClassCastException instead of the missing-view exception.
      return new LayoutCameraxBinding((FrameLayout) rootView, previewView, seekBar, takeP,
          textViewScale, zoomin, zoomout);
    }
    // getResourceName turns the integer id into its full resource name, so the exception message
    // reports which view the layout lacks rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
