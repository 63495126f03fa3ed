/*
 * Binds a NewAttendanceDetailBaseActivity's title bar, tab layout and view pager fields to views
 * found by id under a root view, and clears those fields on unbind. The one-argument constructor
 * uses the activity window's decor view as that root, so the content layout must already be set. A
 * missing or wrongly typed view makes the lookup fail.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class NewAttendanceDetailBaseActivity_ViewBinding implements Unbinder {
  private NewAttendanceDetailBaseActivity target;

  @UiThread
  public NewAttendanceDetailBaseActivity_ViewBinding(NewAttendanceDetailBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewAttendanceDetailBaseActivity_ViewBinding(NewAttendanceDetailBaseActivity target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_title, "field 'mTitleView'", TitleView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.attendance_detail_viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewAttendanceDetailBaseActivity target = this.target;
    // Unbinding twice throws here, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
