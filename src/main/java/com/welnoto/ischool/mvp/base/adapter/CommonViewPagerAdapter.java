/*
 * Serves fragments to a ViewPager in the order they are added. Each page's title is taken from the
 * array given at construction, at the same index as the fragment.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of added fragments, titled in order by the titles given.
 */
public class CommonViewPagerAdapter extends FragmentPagerAdapter {

    private final String[] mTitles;
    private final List<Fragment> mFragments = new ArrayList<>();

    public CommonViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
    }

    /**
     * Each add notifies the pager right away, so adding fragments one by one refreshes the pager
     * once per fragment.
     */
    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Titles are matched by index, so the array needs at least as many entries as there are
     * fragments, or an ArrayIndexOutOfBoundsException is thrown here.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
