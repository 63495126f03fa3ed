/*
 * Adds the type-1 and type-2 detail fragments to the base pager, new on first launch or found by
 * tab title after a restore, then hands off to the base setup.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NewAttendanceDetailActivity extends NewAttendanceDetailBaseActivity {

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
        // Order matters: the first fragment added fills the first tab title.
        pagerAdapter.addFragment(f2);


        super.init(savedInstanceState);
    }


}
