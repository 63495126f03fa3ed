/*
 * Binds the views of a fragment's inflated layout to that fragment's fields, and connects eight of
 * those views to its single onClick handler. The constructor finds each view by resource id in the
 * source view, casts it to the field's type, and stores it on the target. Views that get a
 * listener are also kept in this object's own fields. unbind() reverses all of this: it clears the
 * target's fields, detaches the listeners and drops the kept views. It can run only once per
 * binding, because it clears the target reference first.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.NoScrollingListView;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null here to detect a second call.
   */
  private UserFragment target;

  /**
   * This field and the seven below keep each view that got a click listener. unbind() uses them to
   * remove exactly those listeners after the target's fields are already null.
   */
  private View tvUserSettingView;

  private View btnClassSwitchView;

  private View btnUserInfoView;

  private View btnUserSpaceView;

  private View btnUserChildView;

  private View btnCheckInView;

  private View btnBindCardView;

  private View btnMemberManageView;

  /**
   * Must run on the main thread, after a layout containing every referenced id has been inflated
   * into source. Each lookup is required, so a missing id or a view of the wrong class throws
   * rather than leaving a null field.
   */
  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserIntegral = Utils.findRequiredViewAsType(source, R.id.tv_user_integral, "field 'tvUserIntegral'", TextView.class);
    target.tvUserLevel = Utils.findRequiredViewAsType(source, R.id.tv_user_level, "field 'tvUserLevel'", TextView.class);
    target.tvUserSign = Utils.findRequiredViewAsType(source, R.id.tv_user_sign, "field 'tvUserSign'", TextView.class);
    // Clickable views are first found as a plain View. That one reference is then cast into the
    // target field and also kept here for unbinding. The description string names both the field
    // and the method, for the error message if the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_user_setting, "field 'tvUserSetting' and method 'onClick'");
    target.tvUserSetting = Utils.castView(view, R.id.tv_user_setting, "field 'tvUserSetting'", IconTextView.class);
    tvUserSettingView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before forwarding. Every
    // clickable view here forwards to the same target.onClick with the clicked view, so that
    // handler has to tell the buttons apart itself, for example by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_class_switch, "field 'btnClassSwitch' and method 'onClick'");
    target.btnClassSwitch = Utils.castView(view, R.id.btn_class_switch, "field 'btnClassSwitch'", LinearLayout.class);
    btnClassSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_info, "field 'btnUserInfo' and method 'onClick'");
    target.btnUserInfo = Utils.castView(view, R.id.btn_user_info, "field 'btnUserInfo'", CompositeButtonView.class);
    btnUserInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_space, "field 'btnUserSpace' and method 'onClick'");
    target.btnUserSpace = Utils.castView(view, R.id.btn_user_space, "field 'btnUserSpace'", CompositeButtonView.class);
    btnUserSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_child, "field 'btnUserChild' and method 'onClick'");
    target.btnUserChild = Utils.castView(view, R.id.btn_user_child, "field 'btnUserChild'", CompositeButtonView.class);
    btnUserChildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_check_in, "field 'btnCheckIn' and method 'onClick'");
    target.btnCheckIn = Utils.castView(view, R.id.btn_check_in, "field 'btnCheckIn'", CompositeButtonView.class);
    btnCheckInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bind_card, "field 'btnBindCard' and method 'onClick'");
    target.btnBindCard = Utils.castView(view, R.id.btn_bind_card, "field 'btnBindCard'", CompositeButtonView.class);
    btnBindCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_member_manage, "field 'btnMemberManage' and method 'onClick'");
    target.btnMemberManage = Utils.castView(view, R.id.btn_member_manage, "field 'btnMemberManage'", CompositeButtonView.class);
    btnMemberManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining views are only assigned to fields and get no listener, so unbind() just nulls
    // them.
    target.tvUserGrade = Utils.findRequiredViewAsType(source, R.id.tv_user_grade, "field 'tvUserGrade'", TextView.class);
    target.tvUserSchool = Utils.findRequiredViewAsType(source, R.id.tv_user_school, "field 'tvUserSchool'", TextView.class);
    target.layoutUserChild = Utils.findRequiredViewAsType(source, R.id.layout_user_child, "field 'layoutUserChild'", LinearLayout.class);
    target.layoutCheckIn = Utils.findRequiredViewAsType(source, R.id.layout_check_in, "field 'layoutCheckIn'", LinearLayout.class);
    target.layoutBindCard = Utils.findRequiredViewAsType(source, R.id.layout_bind_card, "field 'layoutBindCard'", LinearLayout.class);
    target.imageViewBg = Utils.findRequiredViewAsType(source, R.id.imageView_bg, "field 'imageViewBg'", ImageView.class);
    target.tvUserGradeIcon = Utils.findRequiredViewAsType(source, R.id.tv_user_grade_icon, "field 'tvUserGradeIcon'", IconGradientTextView.class);
    target.mLvMenu = Utils.findRequiredViewAsType(source, R.id.mLv_DataList, "field 'mLvMenu'", NoScrollingListView.class);
    // Bound as a plain View, so no type cast or check is done for this id.
    target.line = Utils.findRequiredView(source, R.id.mine_line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call fails the check above.
    this.target = null;

    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.tvUserIntegral = null;
    target.tvUserLevel = null;
    target.tvUserSign = null;
    target.tvUserSetting = null;
    target.btnClassSwitch = null;
    target.btnUserInfo = null;
    target.btnUserSpace = null;
    target.btnUserChild = null;
    target.btnCheckIn = null;
    target.btnBindCard = null;
    target.btnMemberManage = null;
    target.tvUserGrade = null;
    target.tvUserSchool = null;
    target.layoutUserChild = null;
    target.layoutCheckIn = null;
    target.layoutBindCard = null;
    target.imageViewBg = null;
    target.tvUserGradeIcon = null;
    target.mLvMenu = null;
    target.line = null;

    // Listeners are removed through the locally kept views, since the target's copies were just
    // set to null. This drops each listener's reference back to the fragment.
    tvUserSettingView.setOnClickListener(null);
    tvUserSettingView = null;
    btnClassSwitchView.setOnClickListener(null);
    btnClassSwitchView = null;
    btnUserInfoView.setOnClickListener(null);
    btnUserInfoView = null;
    btnUserSpaceView.setOnClickListener(null);
    btnUserSpaceView = null;
    btnUserChildView.setOnClickListener(null);
    btnUserChildView = null;
    btnCheckInView.setOnClickListener(null);
    btnCheckInView = null;
    btnBindCardView.setOnClickListener(null);
    btnBindCardView = null;
    btnMemberManageView.setOnClickListener(null);
    btnMemberManageView = null;
  }
}
