/*
 * A fragment that shows one channel's news: a banner carousel in the list header and a paged news
 * list, both fetched by POST for the tag id passed under "tag". onCreateView builds the views,
 * registers pull-to-refresh, loads the banners, sets the listeners and then loads the first news
 * page. Pull-to-refresh reloads page 1 and the banners, scrolling to the last row loads the next
 * page, and the load-more row retries both requests. hasHeaderView records whether the banner
 * header is in the list, which shifts list positions by one. The banner turns on its own every 3
 * seconds while the fragment is resumed.
 */
package com.qualelio.vrplayerbox.modules.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelItem;
import com.qualelio.vrplayerbox.modules.news.adapter.BannerHolder;
import com.qualelio.vrplayerbox.modules.news.adapter.NewsListAdapter;
import com.qualelio.vrplayerbox.modules.news.bean.Lbbean;
import com.qualelio.vrplayerbox.modules.search.NewsActivity;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.AppUtils;
import com.qualelio.vrplayerbox.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleNewsFragment extends Fragment {

    private ConvenientBanner banner;

    private TextView bannerTitleView;

    private LinearLayout loadMoreLayout;

    private ProgressBar progressBar;

    private TextView loadingText;

    private ListView newsListView;

    private PullRefreshLayout refreshLayout;

    /**
     * Replaced as a whole on each successful banner load and null before the first one; the banner
     * click and page listeners index into it.
     */
    private List<Lbbean> bannerNewsList;

    private List<Lbbean> newsList;

    private NewsListAdapter newsAdapter;

    private View headerView;

    /**
     * Starts true because initViews always adds the header; each banner load adds or removes the
     * header and keeps this flag in step.
     */
    private boolean hasHeaderView = true;

    /**
     * The 1-based news page last requested: scrolling increments it, refresh resets it and a
     * failed later page rolls it back.
     */
    private int pageNumber = 1;

    /**
     * Set while a news request is in flight, so the scroll listener does not request another page
     * meanwhile.
     */
    private boolean loadingNews;

    private String tagId;

    private String[] bannerUrls;

    /**
     * Read once when the fragment is created; "0" is used when no user id is stored.
     */
    private String userId = PreferenceUtil.getString(com.qualelio.vrplayerbox.VRApplication.getContext(), PreferenceKeys.USER_ID, "0");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData reads the tag id that both loaders send, and setListeners
        // needs the banner and list that initViews finds.
        View contentView = inflater.inflate(R.layout.title_news_fragment, container, false);
        initViews(contentView);
        initData();
        setListeners();
        loadNewsList();
        return contentView;
    }

    private void initViews(View view) {
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        // Shows the progress bar and loading text, then retries both the news page and the
        // banners.
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("加载中。。。");
                loadNewsList();
                loadBannerList();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh);
        newsListView = (ListView) view.findViewById(R.id.news_lv);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

        headerView = View.inflate(getActivity(), R.layout.news_list_head, null);
        banner = (ConvenientBanner) headerView.findViewById(R.id.conbanner);
        bannerTitleView = (TextView) headerView.findViewById(R.id.imagetitle_tv);

        // The header is added before the adapter is set, which older Android versions require.
        newsListView.addHeaderView(headerView);

        newsList = new ArrayList<>();
        newsAdapter = new NewsListAdapter(getActivity(), newsList);
        newsListView.setAdapter(newsAdapter);
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                loadNewsList();
                loadBannerList();
            }
        });
        // The fragment needs a ChannelItem under "tag" in its arguments; its tag id is sent with
        // every request.
        tagId = ((ChannelItem) getArguments().getSerializable("tag")).getTagId();
        loadBannerList();
    }

    private void setListeners() {
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Lbbean item = bannerNewsList.get(position);
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("tilte", item.getTitle());
                intent.putExtra("icon", item.getListimages().get(0));
                intent.putExtra("url", item.getH5_link());
                startActivity(intent);
            }
        });
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Lbbean item;
                // ListView positions include the header, so while the banner is shown position 1
                // is the first news item.
                if (hasHeaderView) {
                    item = newsList.get(position - 1);
                } else {
                    item = newsList.get(position);
                }
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("tilte", item.getTitle());
                intent.putExtra("icon", item.getListimages().get(0));
                intent.putExtra("url", item.getH5_link());
                startActivity(intent);
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Carousel pages follow bannerNewsList order, so the page index picks the title to
                // show.
                Lbbean item = bannerNewsList.get(position);
                bannerTitleView.setText(item.getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The last list position is shifted by one when the banner header is shown
                int lastPosition = hasHeaderView ? newsList.size() : newsList.size() - 1;
                // A next page loads only when scrolling stops on the last row, the list has
                // children and no request is in flight; with 20 items and the header, the last row
                // is position 20.
                if (scrollState == SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == lastPosition) && newsListView.getChildCount() > 0 && !loadingNews) {
                    pageNumber++;
                    loadNewsList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * A TreeMap keeps the request parameters sorted by key. The page is captured in a final local
     * so the callback knows which page it answered, since pageNumber may change before the reply
     * arrives.
     */
    private void loadNewsList() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("_tk", "xxx");
        map.put("uid", userId);
        map.put("_vs", "0");
        map.put("_os", "android");
        map.put("appName", "DemoClient");
        map.put("tag_id", tagId);
        map.put("p", "" + pageNumber);
        final int page = pageNumber;
        loadingNews = true;
        HttpClient.doHttpReqeust(HttpClient.POST, "http://api.example/home/vr/zx_list", map, new HttpCallback() {
            @Override
            public void success(Object result) {
                loadingNews = false;
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.getInt("code") == 0) {
                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1) {
                            newsList.clear();
                        }
                        // Any successful page hides the load-more row.
                        loadMoreLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            String title = object.getString("title");
                            String src = object.getString("src");
                            String desc = object.getString("desc");
                            String pub_time = object.getString("pub_time");
                            String show_type = object.getString("show_type");
                            String h5_link = object.getString("h5_link");
                            JSONArray images = object.getJSONArray("images");
                            List<String> imageList = new ArrayList<>();
                            for (int j = 0; j < images.length(); j++) {
                                imageList.add(images.get(j).toString());
                            }
                            Lbbean item = new Lbbean(id, title, src, desc, pub_time, show_type, h5_link, imageList);
                            newsList.add(item);
                        }
                        // The refresh indicator is cleared once the page has been parsed.
                        refreshLayout.setRefreshing(false);
                        newsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply still stops the refresh indicator and redraws whatever was
                    // already added to the list.
                    refreshLayout.setRefreshing(false);
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failed(int code, Object msg) {
                loadingNews = false;
                // The rollback happens only if no newer request moved pageNumber: a failed page 3
                // with pageNumber still 3 goes back to 2, so the next scroll asks for 3 again.
                // Page 1 is never rolled back.
                if (page > 1 && page == pageNumber) {
                    pageNumber--;
                }
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // Hides the progress bar and shows the error text with a hint to tap the load-more
                // row to retry.
                loadingText.setText("网络错误\n点击重试");
            }
        });
    }

    /**
     * Sends the same parameters as the news request, but with the app version and no page. Results
     * go into a new list and a new array that replace the fields only after every item has parsed,
     * so a malformed reply leaves the current banner in place.
     */
    private void loadBannerList() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("_tk", "xxx");
        map.put("uid", userId);
        map.put("_vs", AppUtils.getVersionName(getActivity()));
        map.put("_os", "android");
        map.put("appName", "DemoClient");
        map.put("tag_id", tagId);
        HttpClient.doHttpReqeust(HttpClient.POST, "http://api.example/home/vr/lb", map, new HttpCallback() {
            @Override
            public void success(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<Lbbean> newBannerList = new ArrayList<>();
                        String[] newBannerUrls = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            String title = object.getString("title");
                            String src = object.getString("src");
                            String desc = object.getString("desc");
                            String pub_time = object.getString("pub_time");
                            String show_type = object.getString("show_type");
                            String h5_link = object.getString("h5_link");
                            JSONArray imageArray = object.getJSONArray("images");
                            List<String> imageList = new ArrayList<>();
                            for (int j = 0; j < imageArray.length(); j++) {
                                String imageName = imageArray.get(j).toString();
                                imageList.add(imageName);
                                // Each slot ends up holding the item's last image; an item with no
                                // images leaves its slot null.
                                newBannerUrls[i] = imageName;
                            }
                            Lbbean item = new Lbbean(id, title, src, desc, pub_time, show_type, h5_link, imageList);
                            newBannerList.add(item);
                        }
                        bannerNewsList = newBannerList;
                        bannerUrls = newBannerUrls;

                        if (bannerNewsList.size() > 0) {
                            if (!hasHeaderView) {
                                // The adapter is detached while the header is added back and then
                                // set again, so the header is added before the adapter, as in the
                                // first setup.
                                newsListView.setAdapter(null);
                                newsListView.addHeaderView(headerView);
                                newsListView.setAdapter(newsAdapter);
                                hasHeaderView = true;
                            }
                            bannerTitleView.setText(bannerNewsList.get(0).getTitle());
                            setBannerPages();
                        } else {
                            // With no banners the header is removed and the flag cleared, so the
                            // click and scroll position maths drop the one-row offset.
                            newsListView.removeHeaderView(headerView);
                            hasHeaderView = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, Object msg) {

            }
        });
    }

    /**
     * Builds one carousel page per URL in bannerUrls, each with a BannerHolder, and adds
     * right-aligned indicator dots; it must run after bannerUrls is replaced.
     */
    private void setBannerPages() {
        banner.setPages(new CBViewHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, Arrays.asList(bannerUrls))
                .setPageIndicator(new int[]{R.mipmap.norml_spot, R.mipmap.select_spot})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel turns every 3000 ms while the fragment is resumed and stops in onPause.
        banner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
    }

}
