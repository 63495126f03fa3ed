/*
 * Binds the views of AttendanceDetailBaseActivity's layout to the activity's fields and sends
 * clicks on the left and date-right icons to the activity's onClick. The two-argument constructor
 * does all lookups and throws if any required view is missing or has the wrong type. The two
 * clickable views are also kept here, because unbind needs them to detach their listeners. unbind
 * resets every bound field and may run only once per binding.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceDetailBaseActivity_ViewBinding implements Unbinder {
  private AttendanceDetailBaseActivity target;

  /**
   * Keeps the left icon view so unbind can remove its click listener without looking it up again.
   */
  private View view2131296424;

  /**
   * Keeps the date-right icon view for the same reason as the left one.
   */
  private View view2131296423;

  @UiThread
  public AttendanceDetailBaseActivity_ViewBinding(AttendanceDetailBaseActivity target) {
    // Binds against the window's decor view, so lookups cover the whole content hierarchy; the
    // content view must already be set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendanceDetailBaseActivity_ViewBinding(final AttendanceDetailBaseActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.attendance_detail_title, "field 'mTitle'", TitleView.class);
    // The untyped view is kept for the listener, and castView checks that it is an IconTextView
    // before it goes into the field.
    view = Utils.findRequiredView(source, R.id.attendance_detail_left, "field 'mLeft' and method 'onClick'");
    target.mLeft = Utils.castView(view, R.id.attendance_detail_left, "field 'mLeft'", IconTextView.class);
    view2131296424 = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so onClick runs once rather than
    // once per tap in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The centre text view receives the date string; it is not clickable, so only its field is
    // set.
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.attendance_detail_center, "field 'mTextDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attendance_detail_date_right, "field 'mDateRight' and method 'onClick'");
    target.mDateRight = Utils.castView(view, R.id.attendance_detail_date_right, "field 'mDateRight'", IconTextView.class);
    view2131296423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mDate = Utils.findRequiredViewAsType(source, R.id.detail_item_date, "field 'mDate'", TextView.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.detail_item_start_time, "field 'mStartTime'", TextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.detail_item_end_time, "field 'mEndTime'", TextView.class);
    target.mRemark = Utils.findRequiredViewAsType(source, R.id.detail_item_remark, "field 'mRemark'", IconTextView.class);
    // The string argument is only used in the error message when the view is missing.
    target.mDetailItem = Utils.findRequiredViewAsType(source, R.id.detail_item, "field 'mDetailItem'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoContentImg = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_img, "field 'mNoContentImg'", ImageView.class);
    target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_layout, "field 'mNoContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceDetailBaseActivity target = this.target;
    // A repeat call finds target already null and throws here, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets is what lets the guard above catch a second call.
    this.target = null;

    target.mTitle = null;
    target.mLeft = null;
    target.mTextDate = null;
    target.mDateRight = null;
    target.mDate = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.mRemark = null;
    target.mDetailItem = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContentImg = null;
    target.mNoContentLayout = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer reach it after unbind.
    view2131296424.setOnClickListener(null);
    view2131296424 = null;
    view2131296423.setOnClickListener(null);
    view2131296423 = null;
  }
}
