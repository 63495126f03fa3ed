/*
 * Shows a user's question-and-answer activity as three swipeable tabs in a ViewPager linked to a
 * SlidingTabLayout. init reads the uid from the launch argument, creates one QAPagerFragment per
 * tab with a type code and that uid, and passes the fragments and mTitles to both the pager
 * adapter and the tab layout. The fragment list is released in onDestroy.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.MinePagerAdapter;
import com.welnoto.ischool.fragment.QAPagerFragment;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;

public class MyQAActivity extends ActivityBase {
    @BindView(R.id.viewPager_qa)
    ViewPager viewPagerQa;
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.tabLayout_qa)
    SlidingTabLayout tabLayoutQa;

    /**
     * Remains -1 when the activity is started without a "command_argument" extra; the fragments
     * still receive that value.
     */
    private long mUID = -1;
    /**
     * Tab titles are matched to fragments by index, so this order must follow the order of the
     * fragments added in init.
     */
    private final String[] mTitles = {
            "发起", "关注", "回答"
    };
    private ArrayList<Fragment> fragments;
    private MinePagerAdapter adapter;


    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.school_qa_my);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CommandArgument bundle = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (bundle != null){
            mUID = bundle.getArg("uid",-1);
        }
        fragments = new ArrayList<>();
        // Type codes 1, 3 and 4 pair with the "发起", "关注" and "回答" titles in that order.
        fragments.add(QAPagerFragment.newInstance(1, mUID));
        fragments.add(QAPagerFragment.newInstance(3, mUID));
        fragments.add(QAPagerFragment.newInstance(4, mUID));
        adapter = new MinePagerAdapter(getSupportFragmentManager(), fragments, mTitles, mUID);
        viewPagerQa.setAdapter(adapter);
        // The tab layout receives the same title array and fragment list as the adapter so that
        // tabs and pages stay aligned.
        tabLayoutQa.setViewPager(viewPagerQa, mTitles, this, fragments);
        viewPagerQa.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_question;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this activity's list reference is cleared; the pager adapter was given the same
        // list when it was built.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

}
