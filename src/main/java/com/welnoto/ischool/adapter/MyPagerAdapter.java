/*
 * Builds a pager adapter from parallel lists, where the title at index i labels the fragment at
 * index i.
 */
package com.welnoto.ischool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welnoto.ischool.mvp.base.adapter.CommonViewPagerAdapter;

import java.util.List;

/**
 * 标题与页面按下标一一对应的ViewPager适配器
 */
public class MyPagerAdapter extends CommonViewPagerAdapter {

    public MyPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        // Titles are passed first and fragments added in list order, so both lists need the same
        // length and order.
        super(fm, titles.toArray(new String[0]));
        for (Fragment fragment : fragments) {
            addFragment(fragment);
        }
    }
}
