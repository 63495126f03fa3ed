/*
 * Wires CameraActivity's views from a root view for the Butter Knife library and releases them
 * again. The constructor looks up each required view by ID and stores it in the activity's fields.
 * For the back, switch, confirm and pictures views, it also installs a debouncing click listener
 * that forwards to the activity's single onClick. Those four views are also kept in this object's
 * own fields so that unbind can detach their listeners later. unbind works once: it nulls the
 * target first, so a second call throws IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CameraPreview;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already released.
   */
  private CameraActivity target;

  /**
   * Held only so unbind can remove the click listener; the same view is also stored in
   * target.mTopLeftBackPress, as are the switch, OK and pictures views below.
   */
  private View mTopLeftBackPressView;

  private View mVSwitchView;

  private View mVOkView;

  private View mVPicturesView;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with a message naming the field if the ID is absent or the view
    // has another type, so a layout that drops one of these IDs breaks here at bind time rather
    // than later.
    target.pbRecordLength = Utils.findRequiredViewAsType(source, R.id.pbRecordLength, "field 'pbRecordLength'", ProgressBar.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.surface_view_preview, "field 'mPreview'", CameraPreview.class);
    // A clickable view is looked up once, cast for the field, and then the same View instance is
    // used both for the listener and for the reference that unbind clears.
    view = Utils.findRequiredView(source, R.id.camera_backpress, "field 'mTopLeftBackPress' and method 'onClick'");
    target.mTopLeftBackPress = Utils.castView(view, R.id.camera_backpress, "field 'mTopLeftBackPress'", ImageView.class);
    mTopLeftBackPressView = view;
    // The debouncing listener filters rapid repeated clicks before calling doClick; all four
    // clickable views share the activity's onClick, which has to tell them apart by the view's ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVRedDot = Utils.findRequiredViewAsType(source, R.id.camera_red_dot, "field 'mVRedDot'", ImageView.class);
    target.mVRecordTime = Utils.findRequiredViewAsType(source, R.id.camera_record_time, "field 'mVRecordTime'", TextView.class);
    target.mVRecordTimeCont = Utils.findRequiredViewAsType(source, R.id.camera_time_container, "field 'mVRecordTimeCont'", LinearLayout.class);
    target.mMIvCameraFlash = Utils.findRequiredViewAsType(source, R.id.mIv_CameraFlash, "field 'mMIvCameraFlash'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.camera_switch, "field 'mVSwitch' and method 'onClick'");
    target.mVSwitch = Utils.castView(view, R.id.camera_switch, "field 'mVSwitch'", ImageView.class);
    mVSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_ok, "field 'mVOk' and method 'onClick'");
    target.mVOk = Utils.castView(view, R.id.camera_ok, "field 'mVOk'", ImageView.class);
    mVOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_pictures, "field 'mVPictures' and method 'onClick'");
    target.mVPictures = Utils.castView(view, R.id.camera_pictures, "field 'mVPictures'", ImageView.class);
    mVPicturesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mMRLPictures = Utils.findRequiredViewAsType(source, R.id.mRL_Pictures, "field 'mMRLPictures'", RelativeLayout.class);
    target.mMRLSwitch = Utils.findRequiredViewAsType(source, R.id.mRL_Switch, "field 'mMRLSwitch'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the old layout's views, so any code
    // that touches them after unbind sees null.
    target.pbRecordLength = null;
    target.mPreview = null;
    target.mTopLeftBackPress = null;
    target.mVRedDot = null;
    target.mVRecordTime = null;
    target.mVRecordTimeCont = null;
    target.mMIvCameraFlash = null;
    target.mVSwitch = null;
    target.mVOk = null;
    target.mVPictures = null;
    target.mMRLPictures = null;
    target.mMRLSwitch = null;

    // Listeners are removed before the views are dropped, so a view that outlives the activity no
    // longer calls back into it.
    mTopLeftBackPressView.setOnClickListener(null);
    mTopLeftBackPressView = null;
    mVSwitchView.setOnClickListener(null);
    mVSwitchView = null;
    mVOkView.setOnClickListener(null);
    mVOkView = null;
    mVPicturesView.setOnClickListener(null);
    mVPicturesView = null;
  }
}
