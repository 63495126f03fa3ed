/*
 * Binds CameraPreviewActivity's image view, video view and two buttons from a root view, and
 * undoes that in unbind. The back and OK buttons get debouncing click listeners that call the
 * activity's onClick. This object keeps those two button views so unbind can detach their
 * listeners. unbind nulls the stored target first, so calling it twice throws
 * IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class CameraPreviewActivity_ViewBinding implements Unbinder {
  private CameraPreviewActivity target;

  private View mVBackView;

  private View mVOkView;

  @UiThread
  public CameraPreviewActivity_ViewBinding(CameraPreviewActivity target) {
    // Searches the window's decor view, so setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraPreviewActivity_ViewBinding(final CameraPreviewActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at bind time if the layout lacks the ID or holds a view of another type
    // there.
    target.mVImageView = Utils.findRequiredViewAsType(source, R.id.camera_preview_image, "field 'mVImageView'", ImageView.class);
    target.mVVideoView = Utils.findRequiredViewAsType(source, R.id.camera_preview_video, "field 'mVVideoView'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.button_back, "field 'mVBack' and method 'onClick'");
    target.mVBack = Utils.castView(view, R.id.button_back, "field 'mVBack'", Button.class);
    mVBackView = view;
    // The listener passes the clicked view on, and onClick switches on its ID, so both buttons
    // rely on their IDs matching the cases there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "field 'mVOk' and method 'onClick'");
    target.mVOk = Utils.castView(view, R.id.button_ok, "field 'mVOk'", Button.class);
    mVOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, the activity's views are unreachable through it; the
    // listeners are removed next so the buttons stop calling back.
    target.mVImageView = null;
    target.mVVideoView = null;
    target.mVBack = null;
    target.mVOk = null;

    mVBackView.setOnClickListener(null);
    mVBackView = null;
    mVOkView.setOnClickListener(null);
    mVOkView = null;
  }
}
