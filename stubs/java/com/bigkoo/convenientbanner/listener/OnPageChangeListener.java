/*
 * Stand-in for ConvenientBanner 2.1.x's page listener (com.bigkoo:convenientbanner, not served). The stand-in
 * banner pages with a ViewPager, so only onPageSelected is reported.
 */
package com.bigkoo.convenientbanner.listener;

import android.support.v7.widget.RecyclerView;

public interface OnPageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int index);
}
