/*
 * Builds the hot-clips tab. It posts a category request, fills the shared categories list from the
 * reply, then gives the pager a fresh adapter whose pages each show one category's clip list; the
 * tabs take their labels from the page titles. On failure at any stage the retry area stays up
 * with an error message, and tapping it repeats the request. The fragment is registered on
 * EventBus from onCreateView to onDestroyView and uses orientation events to show or hide the
 * tabs. It posts OnPause2StopVideo whenever it pauses or is hidden.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.bean.HotCategoryBean;
import com.qualelio.vrplayerbox.modules.hot.event.NoScrollViewPagerEvent;
import com.qualelio.vrplayerbox.modules.hot.event.OnPause2StopVideo;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 热点（短视频）标签页：分类标签，每个分类一个 VideoListLayout；暂停或隐藏时通知列表停止播放。
 */
public class HotFragment extends Fragment {
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private View retryLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    /**
     * Owned by the fragment and read by the adapter for the page count, titles and ids. It is
     * cleared and refilled on every successful load, so a retry never duplicates categories.
     */
    private final List<HotCategoryBean> categories = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.hot_tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(254, 126, 0));
        viewPager = (NoScrollViewPager) view.findViewById(R.id.hot_viewpager);
        retryLayout = view.findViewById(R.id.ll_down);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);
        // The retry area stays visible after an error, so a tap turns the spinner back on and
        // restarts the request. If that fails again, showError hides the spinner once more.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                getCategories();
            }
        });
        // Registration lasts until onDestroyView, matching the view's lifetime, so onPagerScroll
        // only touches tabLayout while its view exists.
        EventBus.getDefault().register(this);
        getCategories();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted on every pause. onHiddenChanged covers the case where the fragment is hidden by a
        // transaction without pausing.
        EventBus.getDefault().post(new OnPause2StopVideo());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            EventBus.getDefault().post(new OnPause2StopVideo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /** 横屏全屏播放时隐藏分类标签，竖屏时显示 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPagerScroll(NoScrollViewPagerEvent event) {
        tabLayout.setVisibility(event.canScroll ? View.VISIBLE : View.GONE);
    }

    private void getCategories() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("op", "clip");
        String token = LoginUserInfo.getInstance().getAccessToken();
        HashMap<String, String> headers = new HashMap<>();
        // A null token is replaced by an empty string so the concatenation never produces the text
        // null.
        headers.put("Authorization", "Bearer " + (token == null ? "" : token));
        OkHttpHelper.getinstance().post(getContext(), "http://api.video.example/api/news/category", params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onFailure(Request request, Exception e) {
                showError();
            }

            @Override
            public void onSuccess(Response response, Object obj) {
                try {
                    JSONObject json = new JSONObject((String) obj);
                    // A non-zero ret is treated like a network error: the previous categories and
                    // adapter stay as they were and the retry text is shown.
                    if (json.optInt("ret") != 0) {
                        showError();
                        return;
                    }
                    JSONArray array = json.getJSONArray("data");
                    // Clearing before refilling keeps the list equal to the latest reply.
                    // optString returns a default for a missing field instead of throwing.
                    categories.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        categories.add(new HotCategoryBean(item.optString("category_id"), item.optString("category_name")));
                    }
                    // A new adapter is set rather than notifying the old one, so every page is
                    // rebuilt from the new list. setupWithViewPager then recreates the tabs from
                    // getPageTitle.
                    viewPager.setAdapter(new FeedPagerAdapter());
                    tabLayout.setupWithViewPager(viewPager);
                    // Only reached on success. The error paths keep this area visible as the retry
                    // target.
                    retryLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    showError();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                showError();
            }
        });
    }

    /**
     * Leaves retryLayout visible so the user can tap it to retry.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        loadingText.setText("网络出错了\n点击重新加载");
    }

    /** 每个分类一页 VideoListLayout，建页时加载第 1 页 */
    private class FeedPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count follows categories, which is only refilled right before a fresh adapter is
            // set, so this adapter never sees the list change under it.
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new list view, initialised with 1 and this position's category id.
            // Pages that ViewPager destroys are rebuilt this way when revisited.
            VideoListLayout feed = new VideoListLayout(getActivity());
            container.addView(feed);
            feed.init(1, categories.get(position).getId());
            return feed;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Nothing is cached; removing the view drops the page, which matches instantiateItem
            // building a new one each time.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab labels that setupWithViewPager reads.
            return categories.get(position).getCategory();
        }
    }
}
