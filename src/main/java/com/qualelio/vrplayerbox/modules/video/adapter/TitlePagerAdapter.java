/*
 * Serves a fixed array of fragments to a ViewPager. FragmentPagerAdapter keeps the fragments it
 * has created in memory, and the array cannot change after construction.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualelio.vrplayerbox.modules.video.bean.CategoryBean;

/**
 * 标签页的 pager：每页的参数 "tag" 是一个标签，页标题是标签名。
 */
public class TitlePagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;

    public TitlePagerAdapter(FragmentManager fm, Fragment[] fragments) {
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
        // The title comes from the CategoryBean stored under "tag"; an ItemTagBean also passes the
        // cast because it extends CategoryBean.
        return ((CategoryBean) fragments[position].getArguments().getSerializable("tag")).getCategory();
    }
}
