/*
 * Looks up the send screen's views in a layout, assigns them to the activity's fields, and routes
 * clicks on three of them to the activity's single onViewClicked handler. Each required lookup
 * throws if the id is missing or the view has the wrong type, so binding must happen after the
 * layout is set. unbind reverses everything once: it clears the fields and removes the three
 * listeners.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendSchoolManageActivity_ViewBinding implements Unbinder {
  private SendSchoolManageActivity target;

  /**
   * Each clicked view is kept here only so unbind can detach its listener later.
   */
  private View view2131297983;

  private View view2131297160;

  private View view2131297153;

  @UiThread
  public SendSchoolManageActivity_ViewBinding(SendSchoolManageActivity target) {
    // Using the window's decor view as the root lets the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendSchoolManageActivity_ViewBinding(final SendSchoolManageActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
    target.mTvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'mTvNum'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.photoLayout, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    target.mTvHonorContent = Utils.findRequiredViewAsType(source, R.id.tv_honor_content, "field 'mTvHonorContent'", TextView.class);
    target.mSendHonorArrow = Utils.findRequiredViewAsType(source, R.id.send_honor_arrow, "field 'mSendHonorArrow'", IconTextView.class);
    target.mIvHonorIcon = Utils.findRequiredViewAsType(source, R.id.iv_honor_icon, "field 'mIvHonorIcon'", ImageView.class);
    // The description names both the field and the method, and it is only used in the error
    // message if this lookup fails.
    view = Utils.findRequiredView(source, R.id.tv_send_photo, "field 'mTvSendPhoto' and method 'onViewClicked'");
    target.mTvSendPhoto = Utils.castView(view, R.id.tv_send_photo, "field 'mTvSendPhoto'", IconTextView.class);
    view2131297983 = view;
    // The debouncing listener ignores a repeated click that arrives before the previous one has
    // been handled, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'mTvPerson'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_person, "field 'mLayoutPerson' and method 'onViewClicked'");
    target.mLayoutPerson = Utils.castView(view, R.id.layout_person, "field 'mLayoutPerson'", LinearLayout.class);
    view2131297160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view has no field on the activity and is held only in view2131297153 for listener
    // removal.
    view = Utils.findRequiredView(source, R.id.layout_honor, "method 'onViewClicked'");
    view2131297153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendSchoolManageActivity target = this.target;
    // A second unbind call throws, because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEditText = null;
    target.mTvNum = null;
    target.mPhotoLayout = null;
    target.mTvHonorContent = null;
    target.mSendHonorArrow = null;
    target.mIvHonorIcon = null;
    target.mTvSendPhoto = null;
    target.mTvPerson = null;
    target.mLayoutPerson = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // keeping it reachable.
    view2131297983.setOnClickListener(null);
    view2131297983 = null;
    view2131297160.setOnClickListener(null);
    view2131297160 = null;
    view2131297153.setOnClickListener(null);
    view2131297153 = null;
  }
}
