/*
 * Feeds a fixed array of fragments and tab titles to a ViewPager; the constructor copies both
 * arrays, so later slot changes in the caller's arrays don't affect paging.
 */
package com.bridavo.xjz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    Fragment[] fragments;
    String[] titles;

    public TabPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments.clone();
        this.titles = titles.clone();
    }

    /**
     * Stores the array without copying; getPageTitle indexes it by position, so it needs at least
     * getCount entries.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }


    /**
     * Leaving this empty skips the base class's removal and state saving, so a fragment stays
     * attached once it has been created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面
    }
}
