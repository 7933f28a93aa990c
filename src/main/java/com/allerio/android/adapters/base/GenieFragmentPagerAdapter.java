/*
 * Backs a view pager with two parallel lists, fragments and their titles, filled in pairs by add.
 * A position therefore picks matching entries from both.
 */
package com.allerio.android.adapters.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a pager: each a fragment with its title.
 */
public class GenieFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists always have the same length, because add is their only writer; getCount follows
     * mFragments.
     */
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private final List<String> mTitles = new ArrayList<String>();

    public GenieFragmentPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Pages added after the adapter is attached to a pager show only once notifyDataSetChanged is
     * called.
     */
    public void add(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
