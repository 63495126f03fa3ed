/*
 * Binds the views of a MineFragment's layout to the fragment's fields and sends clicks on nine of
 * them to its onViewClicked method. The constructor looks up each view by id inside source,
 * requiring that it exist and casting it to the field's type. For clickable views it also keeps
 * the raw View in a private field of this class. unbind later uses those saved Views to remove the
 * listeners after nulling every fragment field, and it may be called only once. The constructor is
 * marked for the UI thread.
 */
package com.welnoto.ischool.mvp.module.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextButton;
import com.welnoto.ischool.view.IconTextView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private MineFragment target;

  /**
   * Raw references to the nine clickable views, kept here so unbind can still reach them to detach
   * listeners after the fragment's own fields have been cleared.
   */
  private View mTitleSettingView;
  private View mAvatarView;
  private View mBtnClassSwitchView;
  private View mMenuUserInfoView;
  private View mMenuUserSpaceView;
  private View mMenuMyChildView;
  private View mMenuCheckInView;
  private View mMenuBindCardView;
  private View mMenuMemberManageView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class; the quoted description only feeds that error message.
    target.mStatusBarLayout = Utils.findRequiredViewAsType(source, R.id.mine_statusbar, "field 'mStatusBarLayout'", LinearLayout.class);
    target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.mine_title_layout, "field 'mLayoutTitle'", RelativeLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mine_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.home_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.mine_appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.mine_collapsingToolBar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    // Reused as a scratch reference for each clickable view, which must be stored in a field and
    // given a listener as well as cast.
    View view;
    // Lookup and cast are split so the uncast View can be kept for unbind; the description names
    // both the field and the click method for the error text.
    view = Utils.findRequiredView(source, R.id.mine_title_setting, "field 'mTitleSetting' and method 'onViewClicked'");
    target.mTitleSetting = Utils.castView(view, R.id.mine_title_setting, "field 'mTitleSetting'", IconTextView.class);
    mTitleSettingView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so rapid double taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same onViewClicked with itself as the argument, so the
        // fragment has to tell the nine sources apart by the view it receives.
        target.onViewClicked(p0);
      }
    });
    target.mAvatarBg = Utils.findRequiredViewAsType(source, R.id.mine_avatar_bg, "field 'mAvatarBg'", ImageView.class);
    target.mTitleName = Utils.findRequiredViewAsType(source, R.id.mine_title_name, "field 'mTitleName'", TextView.class);
    target.mTitleSign = Utils.findRequiredViewAsType(source, R.id.mine_title_sign, "field 'mTitleSign'", TextView.class);
    // Same lookup, cast, save and listener pattern as the settings view; the avatar's field type
    // is CircleImageView.
    view = Utils.findRequiredView(source, R.id.mine_avatar, "field 'mAvatar' and method 'onViewClicked'");
    target.mAvatar = Utils.castView(view, R.id.mine_avatar, "field 'mAvatar'", CircleImageView.class);
    mAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMineName = Utils.findRequiredViewAsType(source, R.id.mine_name, "field 'mMineName'", TextView.class);
    target.mMineSign = Utils.findRequiredViewAsType(source, R.id.mine_sign, "field 'mMineSign'", TextView.class);
    target.mTvUserGradeIcon = Utils.findRequiredViewAsType(source, R.id.tv_user_grade_icon, "field 'mTvUserGradeIcon'", IconGradientTextView.class);
    target.mTvUserGrade = Utils.findRequiredViewAsType(source, R.id.tv_user_grade, "field 'mTvUserGrade'", TextView.class);
    target.mTvUserSchool = Utils.findRequiredViewAsType(source, R.id.tv_user_school, "field 'mTvUserSchool'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_class_switch, "field 'mBtnClassSwitch' and method 'onViewClicked'");
    target.mBtnClassSwitch = Utils.castView(view, R.id.btn_class_switch, "field 'mBtnClassSwitch'", LinearLayout.class);
    mBtnClassSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The three menu entries from here on are IconTextButton fields, while check-in and card
    // binding below use CompositeButtonView; a layout view of another class makes castView throw.
    view = Utils.findRequiredView(source, R.id.mine_menu_userInfo, "field 'mMenuUserInfo' and method 'onViewClicked'");
    target.mMenuUserInfo = Utils.castView(view, R.id.mine_menu_userInfo, "field 'mMenuUserInfo'", IconTextButton.class);
    mMenuUserInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_menu_userSpace, "field 'mMenuUserSpace' and method 'onViewClicked'");
    target.mMenuUserSpace = Utils.castView(view, R.id.mine_menu_userSpace, "field 'mMenuUserSpace'", IconTextButton.class);
    mMenuUserSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_menu_myChild, "field 'mMenuMyChild' and method 'onViewClicked'");
    target.mMenuMyChild = Utils.castView(view, R.id.mine_menu_myChild, "field 'mMenuMyChild'", IconTextButton.class);
    mMenuMyChildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_menu_checkIn, "field 'mMenuCheckIn' and method 'onViewClicked'");
    target.mMenuCheckIn = Utils.castView(view, R.id.mine_menu_checkIn, "field 'mMenuCheckIn'", CompositeButtonView.class);
    mMenuCheckInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_menu_bind_card, "field 'mMenuBindCard' and method 'onViewClicked'");
    target.mMenuBindCard = Utils.castView(view, R.id.mine_menu_bind_card, "field 'mMenuBindCard'", CompositeButtonView.class);
    mMenuBindCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Kept as a plain View with no cast, so any view class in the layout satisfies this field.
    target.mMineLine = Utils.findRequiredView(source, R.id.mine_line, "field 'mMineLine'");
    // The field name and the layout id differ here, so renaming one side must keep this id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mLv_DataList, "field 'mRecyclerView'", RecyclerView.class);
    target.mMineMenuLayout = Utils.findRequiredViewAsType(source, R.id.mine_menu_layout, "field 'mMineMenuLayout'", LinearLayout.class);
    // Bound after the list and menu container, but it follows the same click pattern; its saved
    // View is the last one released in unbind.
    view = Utils.findRequiredView(source, R.id.mine_menu_member_manage, "field 'mMenuMemberManage' and method 'onViewClicked'");
    target.mMenuMemberManage = Utils.castView(view, R.id.mine_menu_member_manage, "field 'mMenuMemberManage'", IconTextButton.class);
    mMenuMemberManageView = view;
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
    // The field is copied to a local and nulled before any work is done, so a second call finds
    // null and throws instead of clearing twice.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every fragment field drops the fragment's references into a view hierarchy that may
    // already have been torn down; any use of these fields after unbind sees null.
    target.mStatusBarLayout = null;
    target.mLayoutTitle = null;
    target.mRefreshLayout = null;
    target.mToolbar = null;
    target.mAppbar = null;
    target.mCollapsingToolbarLayout = null;
    target.mTitleSetting = null;
    target.mAvatarBg = null;
    target.mTitleName = null;
    target.mTitleSign = null;
    target.mAvatar = null;
    target.mMineName = null;
    target.mMineSign = null;
    target.mTvUserGradeIcon = null;
    target.mTvUserGrade = null;
    target.mTvUserSchool = null;
    target.mBtnClassSwitch = null;
    target.mMenuUserInfo = null;
    target.mMenuUserSpace = null;
    target.mMenuMyChild = null;
    target.mMenuCheckIn = null;
    target.mMenuBindCard = null;
    target.mMineLine = null;
    target.mRecyclerView = null;
    target.mMineMenuLayout = null;
    target.mMenuMemberManage = null;

    // Listeners are removed through the saved Views because the fragment's fields are already null
    // at this point; each anonymous listener captures target, so leaving it attached would keep
    // the fragment reachable.
    mTitleSettingView.setOnClickListener(null);
    mTitleSettingView = null;
    mAvatarView.setOnClickListener(null);
    mAvatarView = null;
    mBtnClassSwitchView.setOnClickListener(null);
    mBtnClassSwitchView = null;
    mMenuUserInfoView.setOnClickListener(null);
    mMenuUserInfoView = null;
    mMenuUserSpaceView.setOnClickListener(null);
    mMenuUserSpaceView = null;
    mMenuMyChildView.setOnClickListener(null);
    mMenuMyChildView = null;
    mMenuCheckInView.setOnClickListener(null);
    mMenuCheckInView = null;
    mMenuBindCardView.setOnClickListener(null);
    mMenuBindCardView = null;
    mMenuMemberManageView.setOnClickListener(null);
    mMenuMemberManageView = null;
  }
}
