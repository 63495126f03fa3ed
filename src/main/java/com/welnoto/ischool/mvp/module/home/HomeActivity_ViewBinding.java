/*
 * Binds the home screen's views into the fields of HomeActivity and routes clicks on ten views to
 * its onViewClicked. The constructor looks up each required view in source. unbind clears those
 * fields, removes the click listeners and drops the target, so a binding can be unbound only once.
 * The one-argument constructor searches the window's decor view, so it needs the layout to be set
 * first.
 */
package com.welnoto.ischool.mvp.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.HomeItemTitleView;
import com.welnoto.ischool.view.HomeNavMenuView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.youth.banner.Banner;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * These are the views whose clicks go to onViewClicked, and clickViews follows the same order.
   * Some ids, such as nav_iv_avatar and iv_avatar, are also bound to fields.
   */
  private static final int[] CLICK_IDS = {R.id.nav_menu_my_child, R.id.nav_menu_personal_space,
      R.id.nav_menu_personal_info, R.id.nav_menu_member_manage, R.id.nav_btn_scanner, R.id.nav_btn_setting,
      R.id.iv_avatar, R.id.nav_iv_avatar, R.id.nav_iv_avatar_bg, R.id.layout_title};

  /**
   * Becomes null after unbind; a second unbind then throws.
   */
  private HomeActivity target;

  /**
   * Kept so that unbind clears listeners on exactly the views that received them.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Searches the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    // Each lookup fails, with the quoted field name in the message, if the id is missing or the
    // view has a different type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mNavIvAvatar = Utils.findRequiredViewAsType(source, R.id.nav_iv_avatar, "field 'mNavIvAvatar'", CircleImageView.class);
    target.mNavTvName = Utils.findRequiredViewAsType(source, R.id.nav_tv_name, "field 'mNavTvName'", TextView.class);
    target.mNavTvSign = Utils.findRequiredViewAsType(source, R.id.nav_tv_sign, "field 'mNavTvSign'", TextView.class);
    target.mMenuMyChild = Utils.findRequiredViewAsType(source, R.id.nav_menu_my_child, "field 'mMenuMyChild'", HomeNavMenuView.class);
    target.mMenuMemberManage = Utils.findRequiredViewAsType(source, R.id.nav_menu_member_manage, "field 'mMenuMemberManage'", HomeNavMenuView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvIcon = Utils.findRequiredViewAsType(source, R.id.tv_iconText, "field 'mTvIcon'", IconTextView.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mNavIvAvatarBg = Utils.findRequiredViewAsType(source, R.id.nav_iv_avatar_bg, "field 'mNavIvAvatarBg'", AppCompatImageView.class);
    target.mLayoutScanner = Utils.findRequiredViewAsType(source, R.id.nav_btn_scanner, "field 'mLayoutScanner'", LinearLayout.class);
    target.mNavLayout = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'mNavLayout'", RelativeLayout.class);
    target.mRecyclerViewMsg = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg, "field 'mRecyclerViewMsg'", RecyclerView.class);
    target.mMsgTitle = Utils.findRequiredViewAsType(source, R.id.msg_title, "field 'mMsgTitle'", HomeItemTitleView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", Banner.class);
    // mLineView is bound as a plain View, with no type check.
    target.mLineView = Utils.findRequiredView(source, R.id.line, "field 'mLineView'");
    target.mBottomText = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomText'", TextView.class);
    target.mLayoutStatusBar = Utils.findRequiredViewAsType(source, R.id.statusbar, "field 'mLayoutStatusBar'", LinearLayout.class);
    target.mTvMsgEmpty = Utils.findRequiredViewAsType(source, R.id.tv_msg_empty, "field 'mTvMsgEmpty'", TextView.class);

    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
      // DebouncingOnClickListener ignores clicks that arrive right after another debounced click,
      // so a fast double tap calls onViewClicked only once.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // The target is cleared on the next line, so any later call reaches this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected with the activity's window; the activity must
    // not use these fields after unbind.
    target.mDrawerLayout = null;
    target.mRefreshLayout = null;
    target.mNavIvAvatar = null;
    target.mNavTvName = null;
    target.mNavTvSign = null;
    target.mMenuMyChild = null;
    target.mMenuMemberManage = null;
    target.mTvTitle = null;
    target.mTvIcon = null;
    target.mIvAvatar = null;
    target.mRecyclerView = null;
    target.mNavIvAvatarBg = null;
    target.mLayoutScanner = null;
    target.mNavLayout = null;
    target.mRecyclerViewMsg = null;
    target.mMsgTitle = null;
    target.mTitleView = null;
    target.mEmptyView = null;
    target.mBanner = null;
    target.mLineView = null;
    target.mBottomText = null;
    target.mLayoutStatusBar = null;
    target.mTvMsgEmpty = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which refer
    // back to the target.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
