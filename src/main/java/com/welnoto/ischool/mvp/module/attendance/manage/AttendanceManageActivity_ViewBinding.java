/*
 * Binds the title bar and the four list-item rows of AttendanceManageActivity to views found by id
 * under a root view, and clears them on unbind. Each field needs a view in the layout with the
 * expected type, or the lookup fails. The one-argument constructor searches the activity window's
 * decor view, so it must run after the content view is set.
 */
package com.welnoto.ischool.mvp.module.attendance.manage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceManageActivity_ViewBinding implements Unbinder {
  private AttendanceManageActivity target;

  @UiThread
  public AttendanceManageActivity_ViewBinding(AttendanceManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendanceManageActivity_ViewBinding(AttendanceManageActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.attendance_manage_titlebar, "field 'titleView'", TitleView.class);
    target.item_detail = Utils.findRequiredViewAsType(source, R.id.attendance_manage_detail, "field 'item_detail'", LinearLayoutListItemView.class);
    target.item_apply_leave = Utils.findRequiredViewAsType(source, R.id.attendance_manage_apply_leave, "field 'item_apply_leave'", LinearLayoutListItemView.class);
    target.item_mine = Utils.findRequiredViewAsType(source, R.id.attendance_manage_mine, "field 'item_mine'", LinearLayoutListItemView.class);
    target.item_class = Utils.findRequiredViewAsType(source, R.id.attendance_manage_class, "field 'item_class'", LinearLayoutListItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceManageActivity target = this.target;
    // Fails on a second unbind because target is cleared first. After this the activity's view
    // fields are null, so no code may touch them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.item_detail = null;
    target.item_apply_leave = null;
    target.item_mine = null;
    target.item_class = null;
  }
}
