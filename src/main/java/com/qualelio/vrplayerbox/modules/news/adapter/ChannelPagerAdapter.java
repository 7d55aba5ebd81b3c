/*
 * Supplies channel fragments to a ViewPager through FragmentStatePagerAdapter. setFragments swaps
 * the whole list, and getItemPosition then lets the pager drop pages that are gone.
 */
package com.qualelio.vrplayerbox.modules.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per channel fragment; the tab title is the name of the ChannelItem in its arguments ("tag").
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public ChannelPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /** Replaces all pages (the channels were edited). */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Fragments missing from the new list report POSITION_NONE, so notifyDataSetChanged removes
     * them. Kept fragments report their new index and move there.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment needs arguments holding a ChannelItem under "tag"; otherwise this line
        // throws.
        return ((ChannelItem) fragments.get(position).getArguments().getSerializable("tag")).getName();
    }
}
