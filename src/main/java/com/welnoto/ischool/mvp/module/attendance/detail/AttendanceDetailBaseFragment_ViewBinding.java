/*
 * Binds AttendanceDetailBaseFragment's thirteen view fields to its inflated layout and routes
 * clicks on the left and date-right icons to the fragment's onClick. Unlike an activity binding,
 * there is only the constructor that takes an explicit source view, so the caller must pass the
 * fragment's root view. The two clickable views are stored so that unbind can detach their
 * listeners after resetting every field, and unbind may run only once.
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

public class AttendanceDetailBaseFragment_ViewBinding implements Unbinder {
  private AttendanceDetailBaseFragment target;

  /**
   * Held so unbind can clear the left icon's listener.
   */
  private View view2131296424;

  /**
   * Held so unbind can clear the date-right icon's listener.
   */
  private View view2131296423;

  @UiThread
  public AttendanceDetailBaseFragment_ViewBinding(final AttendanceDetailBaseFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing view throws with the quoted field and method names in the message.
    view = Utils.findRequiredView(source, R.id.attendance_detail_left, "field 'mIconBtnLeft' and method 'onClick'");
    // castView fails if the view is not an IconTextView, rather than storing the wrong type.
    target.mIconBtnLeft = Utils.castView(view, R.id.attendance_detail_left, "field 'mIconBtnLeft'", IconTextView.class);
    view2131296424 = view;
    // The debouncing listener ignores extra taps in a quick burst, so one press produces one
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.attendance_detail_center, "field 'mTextDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attendance_detail_date_right, "field 'mIconBtnRight' and method 'onClick'");
    target.mIconBtnRight = Utils.castView(view, R.id.attendance_detail_date_right, "field 'mIconBtnRight'", IconTextView.class);
    view2131296423 = view;
    // Same routing as the left icon; the fragment's onClick tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextDateName = Utils.findRequiredViewAsType(source, R.id.detail_item_date, "field 'mTextDateName'", TextView.class);
    target.mTextStartTime = Utils.findRequiredViewAsType(source, R.id.detail_item_start_time, "field 'mTextStartTime'", TextView.class);
    target.mTextEndTime = Utils.findRequiredViewAsType(source, R.id.detail_item_end_time, "field 'mTextEndTime'", TextView.class);
    target.mTextRemark = Utils.findRequiredViewAsType(source, R.id.detail_item_remark, "field 'mTextRemark'", IconTextView.class);
    target.mDetailItem = Utils.findRequiredViewAsType(source, R.id.detail_item, "field 'mDetailItem'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoContentImg = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_img, "field 'mNoContentImg'", ImageView.class);
    // This binding also covers the empty-state text, a field the activity binding does not have.
    target.mNoContentText = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_text, "field 'mNoContentText'", TextView.class);
    target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_layout, "field 'mNoContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceDetailBaseFragment target = this.target;
    // The guard turns a second unbind into an IllegalStateException instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target up front is what makes the guard above work on any later call.
    this.target = null;

    target.mIconBtnLeft = null;
    target.mTextDate = null;
    target.mIconBtnRight = null;
    target.mTextDateName = null;
    target.mTextStartTime = null;
    target.mTextEndTime = null;
    target.mTextRemark = null;
    target.mDetailItem = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContentImg = null;
    target.mNoContentText = null;
    target.mNoContentLayout = null;

    // Detaching the listeners removes the anonymous classes' references to the fragment.
    view2131296424.setOnClickListener(null);
    view2131296424 = null;
    view2131296423.setOnClickListener(null);
    view2131296423 = null;
  }
}
