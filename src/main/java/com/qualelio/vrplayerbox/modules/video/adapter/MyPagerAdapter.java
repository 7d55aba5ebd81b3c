/*
 * Pages through a fixed fragment array in order, one page per element, and reads each page's tab
 * title from its fragment's arguments.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public MyPagerAdapter(FragmentManager fm, Fragment[] fragments) {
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
        // Requires arguments on every fragment; the title is the string stored under "title".
        return fragments[position].getArguments().getString("title");
    }
}
