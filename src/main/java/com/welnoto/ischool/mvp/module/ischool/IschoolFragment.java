/*
 * Hosts the school screen: a title bar with a message button and a push toggle, plus two tabs,
 * each backed by a CategoryFragment for one category. init() wires the title bar, registers a
 * local broadcast receiver for two new-message actions, asks IschoolTitlePresenter for the current
 * push status and fills the ViewPager. The presenter answers through getSwitchStatusSuccess and
 * setSwitchStatusSuccess, which keep nowPushStatus and the right button's icon in step.
 * updateNewMessageCount shows or hides the unread badge. The receiver registered in init() is
 * unregistered in onDestroy().
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.mvp.base.adapter.CommonViewPagerAdapter;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class IschoolFragment extends FragmentBase implements IschoolContract.TitleView {

    /**
     * Push state held as the string "on" or "off"; the toggle requests the opposite value, and
     * this field flips only after the server call succeeds.
     */
    String nowPushStatus = "on";
    @BindView(R.id.ischool_title)
    TitleView mIschoolTitle;

    @BindView(R.id.ischool_tab)
    TabLayout mIschoolTab;

    @BindView(R.id.ischool_viewPager)
    ViewPager mIschoolViewPager;

    IschoolTitlePresenter mPresenter;

    private NewMessageReceiver mMessageReceiver;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_ischool;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new IschoolTitlePresenter(this);
        //消息广播
        mMessageReceiver = new NewMessageReceiver(this);
        // The receiver is given this fragment, listens for both actions below and stays registered
        // until onDestroy().
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        filter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mMessageReceiver,filter);
        // From Lollipop on, the title bar is given the status bar height and the tab strip gets a
        // top margin of the same size, centred horizontally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIschoolTitle.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(getActivity()),0, 0);
            layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            mIschoolTab.setLayoutParams(layoutParams);
        }
        mIschoolTitle.setLeftButtonText(getResourceString(R.string.icon_main_message));
        mIschoolTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });
        mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        mIschoolTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the opposite of the current state; nowPushStatus itself changes only in
                // setSwitchStatusSuccess.
                if (nowPushStatus.equals("on")) {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(),"off");
                } else {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(),"on");
                }
            }
        });
        mPresenter.getSwitchStatus(OSUtil.getDeviceId());
        // The first array holds the category keys passed to each CategoryFragment and the second
        // holds the tab titles, both in the same order.
        String[] exampleStrings = new String[2];
        exampleStrings[0] = "safety";
        exampleStrings[1] = "moment";
        String[] titleStrings = new String[2];
        titleStrings[0] = "校园安全";
        titleStrings[1] = "精彩瞬间";
        CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(getChildFragmentManager(), titleStrings);
        Fragment fragment1;
        Fragment fragment2;
        // On a first start both category fragments are created, and index 0 becomes the first tab.
        if (savedInstanceState == null) {
            fragment1 = CategoryFragment.newInstance(exampleStrings[0]);
            fragment2 = CategoryFragment.newInstance(exampleStrings[1]);
        } else {
            //恢复时按标签查找已有的Fragment
            fragment1 = getChildFragmentManager().findFragmentByTag(exampleStrings[0]);
            fragment2 = getChildFragmentManager().findFragmentByTag(exampleStrings[1]);
        }
        adapter.addFragment(fragment1);
        adapter.addFragment(fragment2);

        mIschoolViewPager.setAdapter(adapter);

        // setupWithViewPager creates one tab per adapter page and takes each tab's text from the
        // adapter's page titles.
        mIschoolTab.setupWithViewPager(mIschoolViewPager);
        RecentMessageActivity.updateMessageNewCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before init() has run.
        if(mMessageReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void setSwitchStatusSuccess() {
        // Success means the requested opposite state took effect, so the stored state is flipped.
        // For example, "on" becomes "off", the button shows the open icon, and the off toast
        // appears.
        if (TextUtils.equals(nowPushStatus, "on")) {
            nowPushStatus = "off";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_off));
        } else {
            nowPushStatus = "on";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_on));
        }
    }

    @Override
    public void getSwitchStatusSuccess(String status) {
        // Any value other than "on", including null, is treated as off.
        if ("on".equals(status)) {
            nowPushStatus = "on";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
        } else {
            nowPushStatus = "off";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        }
    }

    @Override
    public void updateNewMessageCount(int count) {
        if(mIschoolTitle != null) {
            // A count of 3 shows the badge with "3"; zero or a negative count resets the text to
            // "0" and hides the badge.
            if (count > 0) {
                mIschoolTitle.setLeftItemVisible(true);
                mIschoolTitle.setLeftNumText(String.valueOf(count));
            } else {
                mIschoolTitle.setLeftNumText(String.valueOf(0));
                mIschoolTitle.setLeftItemVisible(false);
            }
        }
    }

    /**
     * Visibility hooks required by FragmentBase; nothing to do here.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }
}
