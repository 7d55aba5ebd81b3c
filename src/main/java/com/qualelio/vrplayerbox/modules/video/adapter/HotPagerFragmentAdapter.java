/*
 * Serves a fixed array of fragments to a ViewPager, one page per element in array order, and takes
 * each tab title from the fragment's arguments.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HotPagerFragmentAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public HotPagerFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment needs an arguments bundle; a missing "title" key gives a null title.
        return fragments[position].getArguments().getString("title");
    }

}
