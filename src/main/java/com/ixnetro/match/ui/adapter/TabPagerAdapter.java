/*
 * Supplies a ViewPager with fragments from a list the caller owns and with tab titles from a
 * private copy of the titles array, matched by position.
 */
package com.ixnetro.match.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private ArrayList<Fragment> fragments;


    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        // The array is cloned so later changes by the caller don't alter the titles, while the
        // fragment list is kept by reference.
        this.titles = titles.clone();
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Assumes titles has at least as many entries as fragments; positions past its end throw.
        return titles[position];
    }
}
