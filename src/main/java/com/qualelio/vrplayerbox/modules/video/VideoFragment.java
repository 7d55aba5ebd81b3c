/*
 * Builds the video section's tab pager from a list of subscribed categories fetched from the
 * server. onCreateView inflates the tab bar and pager and starts getTitle. The POST callback in
 * getTitle parses the reply into titleBeans and titles and only then calls setupPager, which runs
 * createFragments and binds the adapter and tabs. titles holds one fixed leading entry, so
 * titles[i] pairs with titleBeans[i-1]. Until a reply with code 0 parses, the pager has no
 * adapter.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.UserInfo;
import com.qualelio.vrplayerbox.modules.video.adapter.PagerFragmentAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.ItemTagBean;
import com.qualelio.vrplayerbox.modules.video.bean.TitleBean;
import com.qualelio.vrplayerbox.net.BaseCallBack;
import com.qualelio.vrplayerbox.net.HttpUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.VersionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab labels: index 0 is the fixed first tab, and the rest are category names in titleBeans
     * order.
     */
    private String[] titles;
    private List<TitleBean> titleBeans;
    /**
     * One page per entry of titles, built by createFragments.
     */
    private Fragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_bar);
        // Scrollable mode lets a server-defined number of tabs grow wider than the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(Color.BLACK, Color.WHITE);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The request is asynchronous, so the view is returned before any tabs exist and
        // setupPager runs later from the callback.
        getTitle();

        return view;
    }

    /**
     * Must run only after titles and titleBeans are filled, because createFragments reads both;
     * the adapter is set on the pager before the tabs are linked to it.
     */
    private void setupPager() {
        createFragments();
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Index 0 always gets ChoiceFragmentCopy; every other index gets FilmFragment when its label
     * equals "大片" and BeautifulFragment otherwise.
     */
    private void createFragments() {
        fragments = new Fragment[titles.length];
        for (int i = 0; i < titles.length; i++) {
            if (i == 0) fragments[i] = new ChoiceFragmentCopy();
            if (i != 0) {
                if (titles[i].equals("大片")) {
                    fragments[i] = new FilmFragment();
                } else {
                    fragments[i] = new BeautifulFragment();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("title", titles[i]);
            // The height is read when the reply arrives, so it is whatever the tab bar measures at
            // that moment.
            bundle.putInt("height", tabLayout.getHeight());
            // Uses i-1 because titles has one more entry than titleBeans; with 4 titles, tab 3
            // gets the tags of titleBeans[2].
            if (i != 0) {
                bundle.putSerializable("tags", (Serializable) titleBeans.get(i-1).getListItemTag());
            }
            fragments[i].setArguments(bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoFragment");
    }

    public void getTitle() {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("_tk", "xxx");
            // Falls back to user id "0" when none is stored.
            params.put("uid", SharePreferenceUtil.getString(getActivity(), UserInfo.KEY_USER_ID, "0"));
            params.put("_vs", VersionUtils.getVersionName(getActivity()));
            params.put("_os", "android");
            params.put("appName", "VideoBoxApp");
            HttpUtil.doHttpReqeust(HttpUtil.POST_METHOD, "http://svr.videoapp.example/home/tag/subscribed_cates", params, new BaseCallBack() {
                @Override
                public void success(Object o) {
                    // The reply can arrive after the fragment is detached; with no activity the
                    // result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject((String) o);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            titleBeans = new ArrayList<>();
                            // Starts at 1, so the first data entry never becomes a tab; with 5
                            // entries there are 4 beans and 5 titles.
                            for (int i = 1; i < data.length(); i++) {
                                JSONObject titleJSON = data.getJSONObject(i);
                                int id = titleJSON.getInt("id");
                                String tagname = titleJSON.getString("tagname");
                                String cateImg = titleJSON.getString("cate_img");
                                JSONObject tag = titleJSON.getJSONObject("tags");
                                // Each category's tag list holds its show tags first, then its
                                // normal tags, each group in reply order.
                                List<ItemTagBean> listItemTag = new ArrayList<>();
                                JSONArray show = tag.getJSONArray("show");
                                for (int j = 0; j < show.length(); j++) {
                                    JSONObject showJson = show.getJSONObject(j);
                                    String showId = showJson.getString("id");
                                    String showName = showJson.getString("tagname");
                                    ItemTagBean itemTagBean = new ItemTagBean(showId, showName);
                                    listItemTag.add(itemTagBean);
                                }
                                JSONArray normal = tag.getJSONArray("normal");
                                for (int j = 0; j < normal.length(); j++) {
                                    JSONObject normalJson = normal.getJSONObject(j);
                                    String normalId = normalJson.getString("id");
                                    String normalName = normalJson.getString("tagname");
                                    ItemTagBean itemTagBean = new ItemTagBean(normalId, normalName);
                                    listItemTag.add(itemTagBean);
                                }
                                TitleBean titleBean = new TitleBean(id, tagname, cateImg, listItemTag);
                                titleBeans.add(titleBean);
                            }
                            // One slot more than titleBeans, for the fixed first label at index 0.
                            titles = new String[titleBeans.size() + 1];
                            titles[0] = "精选";
                            for (int i = 0; i < titleBeans.size(); i++) {
                                titles[i+1] = titleBeans.get(i).getTagname();
                            }
                            setupPager();

                        }
                    } catch (JSONException e) {
                        // A missing key or a wrong type in any entry aborts the whole parse, so no
                        // tabs are built.
                        LogUtils.e("tag","解析错误");
                    }

                }

                // A failure and a non-zero code both leave the pager empty, and nothing retries.
                @Override
                public void failed(int i, Object o) {

                }
            });

    }


}
