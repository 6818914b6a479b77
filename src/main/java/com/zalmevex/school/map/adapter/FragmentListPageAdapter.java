/*
 * Feeds a pager from a fixed list of fragments, page index equal to list index.
 */
package com.zalmevex.school.map.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the given fragments in order.
 */
public class FragmentListPageAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, not copied, so changes to the caller's list change the count and pages,
     * which the pager picks up after notifyDataSetChanged.
     */
    private final List<Fragment> fragments;

    public FragmentListPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie from 0 to size minus 1.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
