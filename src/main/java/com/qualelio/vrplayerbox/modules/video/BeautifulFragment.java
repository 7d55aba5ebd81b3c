/*
 * Shows a tab bar over a swipeable pager of pages, one page per tag passed in through the
 * arguments. onCreateView inflates the layout, reads the tag list and a height, finds the views in
 * initViews, then builds the pages and the adapter in setupViewPager. initViews must run first,
 * since setupViewPager uses the tab bar and pager it assigns. Each page is a BeautiItemFragment
 * that gets its own tag as an argument. onResume and onPause report page start and end to
 * analytics under one fixed page name.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.adapter.TitlePagerAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.ItemTagBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BeautifulFragment extends Fragment {
    public boolean isReady;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<ItemTagBean> tags;
    private int height;
    private LinearLayout linearLayout;
    private ImageView imageView;
    private TextView textView;
    private ImageView secondImageView;
    private GridView gridView;
    private GridView secondGridView;
    public boolean isPaused = false;
    ObjectAnimator animator = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beautiful, container, false);

        Bundle args = this.getArguments();
        // Needs arguments holding a serialized tag list under "tags", since tags is used without a
        // null check. The cast is unchecked, so a wrong element type only fails when an element is
        // read.
        tags = (List<ItemTagBean>) args.getSerializable("tags");
        // getInt returns 0 when "height" was never put in the arguments.
        height = args.getInt("height");

        initViews(view);

        setupViewPager();
        return view;
    }

    private void initViews(View view){
        tabLayout = (TabLayout)view.findViewById(R.id.tab_bar);
        // Scroll the tabs when there are too many to fit
        if (tags.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Colors the selected-tab underline orange, RGB 254, 126, 0.
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(254, 126, 0));

        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
    }

    private void setupViewPager() {
        createPageFragments(tags);

        // Child fragment manager, so the pages belong to this fragment and not to the activity.
        TitlePagerAdapter titleAdapter = new TitlePagerAdapter(getChildFragmentManager(), pages);

        viewPager.setAdapter(titleAdapter);

        // Builds the tabs from the adapter's pages, so the tab count always equals the number of
        // tags.
        tabLayout.setupWithViewPager(viewPager);
    }

    private Fragment[] pages;
    private void createPageFragments(List<ItemTagBean> tags) {

        // One slot per tag. An empty list gives zero pages and an empty tab bar.
        pages = new Fragment[tags.size()];

        for (int i = 0; i < tags.size(); i++) {
            pages[i] = new BeautiItemFragment();
            ItemTagBean tag = tags.get(i);
            Bundle bundle = new Bundle();
            // Each page gets its own tag under the key "tag".
            bundle.putSerializable("tag", tag);
            pages[i].setArguments(bundle);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the onPageStart call in onResume and use the same page name.
        MobclickAgent.onPageEnd("BeautifulFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BeautifulFragment");
    }
}
