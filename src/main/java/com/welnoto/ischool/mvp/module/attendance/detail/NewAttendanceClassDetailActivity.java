/*
 * Fills the two attendance tabs with detail fragments of types 1 and 2, new on first launch or
 * looked up by tab title after recreation, before the base init attaches the pager.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NewAttendanceClassDetailActivity extends NewAttendanceDetailBaseActivity {


    @Override
    protected void init(Bundle savedInstanceState) {


        Fragment f1;
        Fragment f2;
        if (savedInstanceState == null) {
            f1 = AttendanceDetailFragment.newInstance(1);
            f2 = AttendanceDetailFragment.newInstance(2);
        }else {
            f1 = getSupportFragmentManager().findFragmentByTag("校门考勤");
            f2 = getSupportFragmentManager().findFragmentByTag("宿舍考勤");
        }

        pagerAdapter.addFragment(f1);
        pagerAdapter.addFragment(f2);


        // super.init runs last so both fragments are already in the adapter when the ViewPager
        // receives it.
        super.init(savedInstanceState);
    }


}
