/*
 * Hosts a title bar above a tab strip and a pager of five child pages, and keeps the title bar's
 * message badge and group title current. init registers two local broadcast receivers, both given
 * this fragment, then builds the title buttons, the parallel title and page lists, the pager and
 * the tabs. The title comes from the last selected group, or else from the first group of the
 * local database, with a network fallback. onStart registers with EventBus so a
 * SendTopicSuccessEvent can switch pages, and onDestroy undoes the registrations and clears the
 * shared static instance.
 */
package com.welnoto.ischool.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.adapter.MyPagerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.sendTopic.SendTopicMenuActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.CircularAnimUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班圈
 */

public class CircleFragment extends FragmentBase {

    private static final String TAG = "CircleFragment";
    /**
     * Single shared instance handed out by newInstance; onDestroy sets it back to null so the next
     * newInstance call builds a fresh fragment.
     */
    private static CircleFragment circleFragment;
    private List<Fragment> fragments;
    private List<String> mTitles;

    /**
     * Index of the selected page, written only by onPageSelected, so it stays within 0 to 4 for
     * the five pages.
     */
    private int mCurrentType = 0;
    /**
     * Margin in dip put on each side of every tab by setIndicator; at density 2.0 the 20 dip
     * becomes 40 px.
     */
    private static int TAB_MARGIN_DIP = 20;
    private MyPagerAdapter myPagerAdapter;
    private NewMessageReceiver mMessageReceiver;

    @BindView(R.id.circle_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.circle_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.circle_viewPager)
    ViewPager mViewPager;
    @BindView(R.id.circle_title)
    TitleView mTitleView;
    /**
     * Receives the class-switch broadcast and retitles this fragment; registered in init and
     * unregistered in onDestroy.
     */
    private SwitchTitleReceiver switchTitleReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_circle;
    }

    /**
     * A positive count shows the badge with that number, for example 3 shows "3"; zero or a
     * negative count writes "0" before hiding the badge, so a later single increment starts again
     * from 0.
     */
    @Override
    public void updateNewMessageCount(int count) {
        if (mTitleView != null) {
            if (count > 0) {
                mTitleView.setLeftItemVisible(true);
                mTitleView.setLeftNumText(String.valueOf(count));
            } else {
                mTitleView.setLeftNumText(String.valueOf(0));
                mTitleView.setLeftItemVisible(false);
            }
        }
    }

    /**
     * Adds one to whatever number the badge holds and always shows it, so a badge at 4 becomes 5.
     */
    @Override
    public void updateNewMessageCount() {
        if (mTitleView != null) {
            int count = mTitleView.getLeftNum();
            this.mTitleView.setLeftNumText(String.valueOf(count + 1));
            mTitleView.setLeftItemVisible(true);
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    /**
     * Returns the same object on every call until onDestroy clears the static field.
     */
    public static CircleFragment newInstance() {
        if (circleFragment == null) {
            circleFragment = new CircleFragment();
        }
        return circleFragment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both receivers go to the local broadcast manager here and are removed only in onDestroy,
        // so they stay registered for the whole fragment lifetime.
        mMessageReceiver = new NewMessageReceiver(this);
        switchTitleReceiver=new SwitchTitleReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        filter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mMessageReceiver, filter);
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(switchTitleReceiver, new IntentFilter("com.welnoto.ischool.action.switch_class_succeed"));
        // The title view is given the status bar height only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusHeight = ScreenUtil.getStatusBarHeight(getActivity());
            mTitleView.setStatusBarHeight(statusHeight);
        }
        setTitleName();
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_main_message));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });
        // The right button shows a different icon for the parent build, but both builds route its
        // click through goToSendTopic.
        if (ProjectVersion.isParent()) {
            mTitleView.setRightButtonText(getResourceString(R.string.icon_main_send));
        } else {
            mTitleView.setRightButtonText(getResourceString(R.string.icon_add_teacher));
        }
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSendTopic();
            }
        });
        // Titles and pages are parallel lists: the title at index i labels the page at index i, so
        // the two lists must stay the same length and order.
        fragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        mTitles.add("班圈");
        mTitles.add("作业");
        mTitles.add("通知");
        mTitles.add("成绩");
        mTitles.add("签到");

        fragments.add(CirclePagerFragment.newInstance(0));
        fragments.add(CirclePagerFragment.newInstance(1));
        fragments.add(CirclePagerFragment.newInstance(2));
        // The fourth page is a separate fragment class, unlike the other four pages, which share
        // CirclePagerFragment with different arguments.
        fragments.add(CircleScoreFragment.newInstance());
        fragments.add(CirclePagerFragment.newInstance(12));

        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), mTitles, fragments));
        // A limit of 5 exceeds the four neighbours any page can have, so all five pages stay alive
        // and switching tabs never recreates them.
        mViewPager.setOffscreenPageLimit(5);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.a("position:" + position);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentType = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted so the tab margins are adjusted after the TabLayout has created its tab views
        // from the pager.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(getActivity(), mTabLayout, TAB_MARGIN_DIP, TAB_MARGIN_DIP);
            }
        });
        //更新未读消息数
        RecentMessageActivity.updateMessageNewCount();
    }

    /**
     * Uses the last selected group's nickName when one is set; otherwise the title is filled in
     * later by the group lookup.
     */
    private void setTitleName() {
        Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastSelectedGroup == null) {
            //获取群组列表
            UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
            getGroupList();
        } else {
            mTitleView.setTitle(lastSelectedGroup.nickName);
        }
    }

    /**
     * Tries the local database first; the network request runs only when there is no database
     * service or the database call fails. An empty local list leaves the title unchanged and does
     * not fall back to the network.
     */
    private void getGroupList() {
        UserDbService currentUserInstance = UserDbService.getCurrentUserInstance();
        if (currentUserInstance != null) {
            currentUserInstance.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                    getGroupListAsync();
                }

                @Override
                public void onComplete(List<Group> groups) {
                    if (groups != null && groups.size() != 0) {
                        Group group = groups.get(0);
                        mTitleView.setTitle(group.nickName);
                    }
                }
            });
        } else {
            getGroupListAsync();
        }
    }

    /**
     * Network fallback for the title; errors are ignored, so the title keeps its previous text.
     */
    private void getGroupListAsync() {
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> apiDataResult) {
                super.onComplete(apiDataResult);
                // A null result, null data or an empty list leaves the title as it was; otherwise
                // the first group's nickName is used.
                if (apiDataResult != null && apiDataResult.data != null && apiDataResult.data.size() != 0) {
                    Group group = apiDataResult.data.get(0);
                    mTitleView.setTitle(group.nickName);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Reaches the TabLayout's private mTabStrip by reflection and returns without changes if that
     * field is absent. Each tab view loses its padding and gets width 0 with weight 1, so all tabs
     * share the strip's width equally, plus left and right margins converted from dip.
     */
    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The dip-to-pixel conversion truncates toward zero; at density 1.5, 20 dip gives 30 px.
        int left = (int) (getDisplayMetrics(context).density * leftDip);
        int right = (int) (getDisplayMetrics(context).density * rightDip);
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity, as setIndicator does with
     * getActivity().
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * Without a selected group it only shows an error toast. The parent build opens
     * SendCircleActivity directly; other builds open SendTopicMenuActivity with a circular reveal
     * from the title's right text view in the menu background colour.
     */
    private void goToSendTopic() {
        Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastSelectedGroup == null) {
            ToastyUtil.showError(getString(R.string.toast_no_group));
            return;
        }

        if (ProjectVersion.isParent()) {
            IntentUtil.newIntent(getActivity(), SendCircleActivity.class);
        } else {
            Intent intent = new Intent(getActivity(), SendTopicMenuActivity.class);
            CircularAnimUtil.startActivity(getActivity(), intent, mTitleView.getRightTextView(), R.color.send_menu_bg);
        }
    }

    /**
     * Undoes the work of init and onStart: unregisters from EventBus and both receivers, empties
     * the page and title lists, and clears the shared instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (mTitles != null) {
            mTitles.clear();
            mTitles = null;
        }
        if (circleFragment != null) {
            circleFragment = null;
        }
        if (mMessageReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mMessageReceiver);
        }
        if(switchTitleReceiver!=null){
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(switchTitleReceiver);
        }
    }

    /**
     * MAIN thread mode keeps the pager call on the UI thread; the event's circle type is used
     * directly as the page index, and ViewPager clamps it to the valid range of 0 to 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendTopicSuccessEvent msg) {
        Log.e(TAG, "通知收到:");
        if (msg != null) {
            mViewPager.setCurrentItem(msg.getCircleType());
        }
    }

    /**
     * The isRegistered check stops a repeated onStart from registering a second time, since
     * unregistering happens only in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 切换班级成功，修改标题
     */
    private static class SwitchTitleReceiver extends BroadcastReceiver {
        /**
         * Holds the fragment so onReceive can reach its title view.
         */
        private CircleFragment mFragment;

        SwitchTitleReceiver(CircleFragment fragment) {
            mFragment = fragment;
        }

        /**
         * The new title is read from RuntimeConfig rather than from the intent; nothing changes
         * when the intent is null or no group is selected.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
            if (intent != null) {
                if (group != null) {
                    mFragment.mTitleView.setTitle(group.nickName);
                }
            }
        }
    }
}
