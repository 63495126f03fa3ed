/*
 * Pages through a list of fragments and their titles in a ViewPager. Each fragment gets its
 * one-based page number under "type" and a user id under "uid". Pages leaving the window are
 * hidden rather than detached, and they are shown again when the pager asks for them.
 */
package com.welnoto.ischool.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

public class TagPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> list;
    public List<String> title;
    public FragmentManager fm;
    /**
     * Stays -1 when the single-argument constructor is used.
     */
    private long mUID = -1;
    public TagPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TagPagerAdapter(FragmentManager fm,List<Fragment> list,List<String> title,long uid) {
        super(fm);
        this.fm = fm;
        this.list = list;
        this.title = title;
        this.mUID = uid;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("TagPagerAdapter","getItem");
        Fragment fragment = list.get(position);
        Bundle data = new Bundle();
        // Page 0 gets type 1 and page 2 gets type 3.
        data.putInt("type",position + 1);
        data.putLong("uid",mUID);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Fragment instantiateItem(ViewGroup viewGroup,int pos) {
        Fragment fragment = (Fragment)super.instantiateItem(viewGroup,pos);
        // The base class reattaches a fragment already in the FragmentManager, so showing it here
        // undoes the hide done in destroyItem.
        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup,int pos,Object obj) {
        Fragment fragment = list.get(pos);
        // The base class is not called, so the fragment stays attached and keeps its state and is
        // only hidden.
        fm.beginTransaction().hide(fragment).commit();
    }

}
