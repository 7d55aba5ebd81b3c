/*
 * Loads news categories and shows one swipe page per category, each a MsgChildFragment, with a
 * scrollable tab bar above the pager. Category data comes from a POST to the category endpoint
 * when the device is online, or from the last successful response stored under the preference key
 * "MsgCategory" when it is not. The categories list is shared state: it is filled first by the
 * defaults, then cleared and refilled from parsed JSON, and setupTabs then builds childFragments
 * and the adapter from it index by index. A retry area stays visible until tabs are built, and
 * tapping it repeats the request.
 */
package com.qualelio.vrplayerbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.modules.hot.NoScrollViewPager;
import com.qualelio.vrplayerbox.modules.hot.bean.HotCategoryBean;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.adapter.HotPagerFragmentAdapter;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.NetWorkUtil;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFragment extends Fragment {

    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index i of this list becomes childFragments[i] and tab i; every refill clears it first, so
     * entries never pile up across requests or cache loads.
     */
    private List<HotCategoryBean> categories = new ArrayList<>();
    /**
     * Replaced with a fresh array on every setupTabs call, sized to the category count at that
     * moment.
     */
    private Fragment[] childFragments;
    /**
     * Holds the progress bar and loading text; it is hidden only after tabs are built, so while it
     * shows, a tap retries the fetch.
     */
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private TextView loadingText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);

        // Runs before initView so the list already holds eight entries; they are dropped as soon
        // as server or cached JSON with ret 0 is parsed.
        addDefaultCategories();
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.msg_tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(254, 126, 0));

        viewPager = (NoScrollViewPager) view.findViewById(R.id.msg_viewpager);

        retryLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);

        // The click resets the spinner and loading text before calling getChannel again, because
        // every failure path hides the spinner.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                getChannel();
            }
        });

        // When offline, the cached response is used only if it is non-empty; otherwise the spinner
        // is hidden and the failure text is shown, since no request can be made.
        if (NetWorkUtil.isNetworkConnected(getContext())) {
            getChannel();
        } else {
            String retStr = SharePreferenceUtil.getString(getActivity(), "MsgCategory", "");
            if (retStr.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            } else {
                loadCategoriesFromCache();
            }
        }
    }

    /**
     * Posts op=clip with a bearer token, and on ret 0 rebuilds categories from the "data" array,
     * builds the tabs and caches the whole response. A non-zero ret, a transport failure or a JSON
     * error all end with the spinner hidden and the failure text shown.
     */
    public void getChannel() {
        String url = "http://api.video.example/api/news/category";

        TreeMap<String, String> params = new TreeMap<>();
        params.put("op", "clip");

        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        // A null token is sent as an empty string, so the header always reads "Bearer " followed
        // by the token or nothing.
        headers.put("Authorization", "Bearer " + (userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken()));

        OkHttpHelper.getinstance().post(getContext(), url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onFailure(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }

            @Override
            public void onSuccess(Response response, Object obj) {
                // Skips all work once the fragment has no activity, because the preference write
                // below needs one.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) obj);
                    if (json.optInt("ret") == 0) {
                        categories.clear();
                        JSONArray jsonArray = json.getJSONArray("data");
                        // Missing "category_id" or "category_name" fields become empty strings
                        // through optString, so such entries still produce a tab.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objTag = jsonArray.getJSONObject(i);
                            String category_id = objTag.optString("category_id");
                            String category_name = objTag.optString("category_name");
                            HotCategoryBean tag = new HotCategoryBean(category_id, category_name);
                            categories.add(tag);
                        }

                        // Tabs are rebuilt even for an empty "data" array, which leaves a pager
                        // with zero pages.
                        setupTabs();
                        retryLayout.setVisibility(View.GONE);

                        // Only a non-empty list is cached, so an empty response never overwrites a
                        // usable stored copy.
                        if (categories.size() > 0) {
                            // The entire response is stored, not just the array, so
                            // loadCategoriesFromCache can parse it with the same ret/data checks.
                            String retStr = json.toString();
                            SharePreferenceUtil.putString(getActivity(), "MsgCategory", retStr);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("网络出错了\n点击重新加载");
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }
        });
    }

    /**
     * Must run after categories is final, because the child fragments and adapter are built from
     * its current contents; setTabsFromPagerAdapter then redraws the tabs from the same adapter.
     */
    private void setupTabs() {
        createChildFragments();

        HotPagerFragmentAdapter fragmentAdapter = new HotPagerFragmentAdapter(getChildFragmentManager(), childFragments);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
    }

    private void createChildFragments() {
        // With eight categories this creates eight MsgChildFragment instances, each given its bean
        // as "msgTag", its name as "title" and the tab bar's current height.
        childFragments = new Fragment[categories.size()];
        for (int i=0; i<categories.size(); i++) {
            childFragments[i] = new MsgChildFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("msgTag", categories.get(i));
            bundle.putString("title", categories.get(i).getCategory());
            bundle.putInt("height", tabLayout.getHeight());
            childFragments[i].setArguments(bundle);
        }
    }

    /**
     * The first argument of each entry is a category id and the second its display name; the order
     * here is the tab order.
     */
    private void addDefaultCategories(){
        categories.add(new HotCategoryBean("98", "推荐"));
        categories.add(new HotCategoryBean("20001", "视频"));
        categories.add(new HotCategoryBean("100", "时事"));
        categories.add(new HotCategoryBean("103", "军事"));
        categories.add(new HotCategoryBean("104", "财经"));
        categories.add(new HotCategoryBean("105", "汽车"));
        categories.add(new HotCategoryBean("106", "体育"));
        categories.add(new HotCategoryBean("107", "娱乐"));
    }

    /**
     * Runs the same ret/data parsing as getChannel against the stored response and builds tabs
     * only when ret is 0.
     */
    private void loadCategoriesFromCache(){
        String retStr = SharePreferenceUtil.getString(getActivity(), "MsgCategory", "");

        if (!retStr.isEmpty()) {
            try {
                JSONObject json = new JSONObject(retStr);

                if (json.optInt("ret") == 0) {
                    categories.clear();
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objTag = jsonArray.getJSONObject(i);
                        String category_id = objTag.optString("category_id");
                        String category_name = objTag.optString("category_name");
                        HotCategoryBean tag = new HotCategoryBean(category_id, category_name);
                        categories.add(tag);
                    }

                    setupTabs();
                    retryLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
