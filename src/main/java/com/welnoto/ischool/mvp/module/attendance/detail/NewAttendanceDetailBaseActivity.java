/*
 * Hosts a two-tab ViewPager of attendance detail pages under a title bar. beforeInit builds the
 * pager adapter with the tab names, so a subclass can add fragments in its init before calling
 * super.init. super.init then wires the title buttons, the pager and the tabs.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.event.SelectDateEvent;
import com.welnoto.ischool.mvp.base.adapter.CommonViewPagerAdapter;
import com.welnoto.ischool.view.TitleView;

import org.greenrobot.eventbus.EventBus;

public class NewAttendanceDetailBaseActivity  extends ActivityBase{

    @BindView(R.id.attendance_detail_title)
    TitleView mTitleView;
    @BindView(R.id.attendance_detail_tab)
    TabLayout mTabLayout;
    @BindView(R.id.attendance_detail_viewPager)
    ViewPager mViewPager;

    protected CommonViewPagerAdapter pagerAdapter;
    /**
     * Tab titles, in page order; subclasses look up restored fragments by these same strings.
     */
    protected String[] names = {"校门考勤","宿舍考勤"};
    @Override
    protected void beforeInit() {
        super.beforeInit();
        pagerAdapter = new CommonViewPagerAdapter(getSupportFragmentManager(),names);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_attendance_detail;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getResourceString(R.string.icon_homeworkfinished));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title button posts a SelectDateEvent to the subscribers registered at
                // that moment, such as a detail fragment that registers while visible.
                EventBus.getDefault().post(new SelectDateEvent());
            }
        });

        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit of 2 keeps both tabs resident, so switching tabs does not destroy the other
        // page's fragment view.
        mViewPager.setOffscreenPageLimit(2);
    }
}
