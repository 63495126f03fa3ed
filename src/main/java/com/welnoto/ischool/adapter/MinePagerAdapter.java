/*
 * Pages a list of fragments with titles for a user's profile screens. getItem gives the first
 * three pages a "type" argument (1, 3 and 4) plus the user id. Instead of letting the pager remove
 * fragments, the adapter shows a fragment when it is instantiated and hides it when it is
 * destroyed. The single-argument constructor leaves the list, titles and manager null, so getItem,
 * getCount and the page methods depend on the four-argument constructor.
 */
package com.welnoto.ischool.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * SUMMARY:    MinePagerAdapter 关于我的ViewPagerAdapter
 */
public class MinePagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fm;
    public ArrayList<Fragment> list;
    public String[] mTitles;
    /**
     * Stays -1 unless the four-argument constructor sets it.
     */
    private long mUID = -1;

    public MinePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MinePagerAdapter(FragmentManager fm,ArrayList<Fragment> list,String[] titles,long uid) {
        super(fm);
        this.fm=fm;
        this.list=list;
        this.mTitles=titles;
        this.mUID = uid;
    }


    @Override
    public Fragment getItem(int position) {
        // The same fragment instance from the list is returned, and its arguments are set to a new
        // bundle.
        Fragment f = list.get(position);
        Bundle args = new Bundle();

        // Positions above 2 get an empty bundle with neither type nor uid.
        switch (position){
            case 0:
                args.putInt("type", 1);
                args.putLong("uid",mUID);
                break;
            case 1:
                args.putInt("type", 3);
                args.putLong("uid",mUID);
                break;
            case 2:
                args.putInt("type", 4);
                args.putLong("uid",mUID);
                break;
        }

        f.setArguments(args);
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
//        always return the same pager item,so here we add fragment show, to ensure the item viewpager not destroy
        Fragment fg = (Fragment) super.instantiateItem(container, position);
        fm.beginTransaction().show(fg).commit();
        return fg;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
//        to avoid the viewpager destroy item from memory,we hide the fragment show but not remove it
        Fragment fg = list.get(position);
        fm.beginTransaction().hide(fg).commit();
    }

}
