/*
 * Builds a pull-to-refresh list screen with two header views above it: an auto-turning banner and
 * a horizontal strip of collections, over a list of recommended video modules. On creation it
 * first fills these from three JSON strings cached in SharedPreferences. It then posts to the
 * banner, collection and recommendation endpoints. Each success callback parses the JSON into the
 * shared fields, refreshes the matching adapter and caches the raw response when items were
 * produced. Failures hide the progress bar and show a retry message on the error layout, and
 * clicking that layout reissues all three requests.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.news.adapter.NetworkLayoutHanderView;
import com.qualelio.vrplayerbox.modules.video.adapter.ChoiceVideoListAdapter;
import com.qualelio.vrplayerbox.modules.video.adapter.videoCompileAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoBean;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoListBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.service.UpdateService;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.SpaceItemHorDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceFragmentCopy extends Fragment {
    private PullRefreshLayout refreshLayout;


    private Activity activity;
    /**
     * Banner items, replaced by a new list on every parse with ret 0 and null before the first
     * one; the banner's page and click callbacks index into whichever list was last handed to
     * setupBanner.
     */
    private List<CaraouseBean> caraouseBeans;
    private ConvenientBanner banner;
    /**
     * Sized to the whole JSON array; entries of an unknown type leave their slot null because the
     * index follows the array, not caraouseBeans.
     */
    private String[] posters;
    private View headerView;
    private ListView listView;
    private TextView titleView;
    private LinearLayout downLayout;
    private RecyclerView recyclerView;
    private videoCompileAdapter compileAdapter;
    private CinemaCompile cinemaCompile;
    /**
     * Shared by reference with compileAdapter, so parseCompile clears and refills it in place
     * instead of replacing it.
     */
    private List<CinemaCompile> compileList = new ArrayList<>();
    private View compileHeaderView;
    private ProgressBar progressBar;
    private TextView loadingView;
    private ChoiceVideoListAdapter videoListAdapter;
    /**
     * Scratch fields that parseRecVideo overwrites for each item and module it builds.
     */
    private ChoiceVideoBean choiceVideoBean;
    private ChoiceVideoListBean choiceVideoListBean;
    /**
     * Same list instance handed to ChoiceVideoListAdapter in initViews; parseRecVideo clears and
     * refills it so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<ChoiceVideoListBean> videoListBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_title_news, container, false);
        // initViews must come first because restoreCache writes into the adapters and header views
        // it creates.
        initViews(view); //初始化控件
        restoreCache(); //导入缓存，更新界面数据
        // setupRefresh also starts the banner request, so together with the next two calls all
        // three endpoints are requested on creation.
        setupRefresh(); //下拉刷新布局设置
        setupListeners(); //设置监听事件

        loadCinemaCompile();
        loadCinemaRecVideo();

        return view;
    }

    /**
     * 界面控件初始化
     */
    private void initViews(View view) {

        //请求网络失败后的界面显示
        downLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        // Retry handler for the error layout: shows the progress bar again and repeats all three
        // requests, the same set a pull-to-refresh triggers.
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingView.setText("加载中。。。");
                loadCinemaCaraouse();
                loadCinemaCompile();
                loadCinemaRecVideo();

            }
        });

        // Assigned after the click listener above is registered; the listener reads them only when
        // clicked, by which time initViews has finished.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingView = (TextView) view.findViewById(R.id.loading);

        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh);
        listView = (ListView) view.findViewById(R.id.news_lv);

        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

        //listview头布局
        headerView = View.inflate(getActivity(), R.layout.view_news_list_head, null);
        banner = (ConvenientBanner) headerView.findViewById(R.id.conbanner);
        titleView = (TextView) headerView.findViewById(R.id.imagetitle_tv);

        // parseCaraouse updates this title's text, but nothing in this class makes it visible
        // again.
        titleView.setVisibility(View.GONE);

        // The banner header is added before the collection header so it sits on top; parseCaraouse
        // relies on a count of two headers meaning both are present.
        listView.addHeaderView(headerView);


        //影院合集头布局
        compileHeaderView = View.inflate(getActivity(), R.layout.fragment_cinema_compile, null);
        recyclerView = (RecyclerView) compileHeaderView.findViewById(R.id.recycle_view);
        // Uses the activity field, which onAttach sets before onCreateView runs.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置水平布局
        recyclerView.setLayoutManager(layoutManager);

        compileAdapter = new videoCompileAdapter(activity, compileList);
        recyclerView.setAdapter(compileAdapter);
        recyclerView.addItemDecoration(new SpaceItemHorDecoration(20));

        listView.addHeaderView(compileHeaderView);

        //影片合集
        videoListBeans = new ArrayList<>();
        // Set before any data arrives so restoreCache and parseRecVideo can fill videoListBeans
        // and only notify the adapter.
        videoListAdapter = new ChoiceVideoListAdapter(getActivity(), videoListBeans);
        listView.setAdapter(videoListAdapter);

    }

    /**
     * 恢复缓存数据
     */
    private void restoreCache() {
        // Each of the three caches is parsed on its own with its own catch, so a malformed entry
        // only skips that section; an empty string means nothing was cached.
        String strCaraouse = SharePreferenceUtil.getString(activity, "CinemaCaraouse", "");

        if (!strCaraouse.isEmpty()) {
            try {
                JSONObject json = new JSONObject(strCaraouse);
                parseCaraouse(json);
                if (caraouseBeans.size() > 0) {
                    setupBanner();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String strCinemaCompile = SharePreferenceUtil.getString(activity, "CinemaCompile", "");
        if (!strCinemaCompile.isEmpty()) {
            try {
                JSONObject json = new JSONObject(strCinemaCompile);
                parseCompile(json);
                if (compileList.size() > 0) {
                    initCinemaCompileData(compileList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String strCinemaVideo = SharePreferenceUtil.getString(activity, "CinemaVideo", "");
        if (!strCinemaVideo.isEmpty()) {
            try {
                JSONObject json = new JSONObject(strCinemaVideo);
                parseRecVideo(json);
                if (videoListBeans.size() > 0) {
                    videoListAdapter.notifyDataSetChanged();
                    downLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 下拉刷新，设置下拉刷新监听事件，并访问网络
     */
    private void setupRefresh() {
        //PullRefreshLayout 下拉刷新布局，设置监听事件
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            // A pull reloads all three sections; the spinner is stopped by parseRecVideo, by every
            // onFailure, and by the banner and recommendation onError callbacks.
            @Override
            public void onRefresh() {
                loadCinemaCaraouse();
                loadCinemaCompile();
                loadCinemaRecVideo();
            }
        });
        // The initial banner request lives here rather than in onCreateView.
        loadCinemaCaraouse();
    }

    /**
     * 设置监听事件
     */
    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // A collection tap opens VideoCompileActivity with the item's title and tag_id.
        compileAdapter.setItemClickListener(new videoCompileAdapter.ItemClickListener() {
            @Override
            public void gotoInfo(CinemaCompile cinemaCompile) {
                Intent intent = new Intent(getContext(), VideoCompileActivity.class);

                intent.putExtra("title", cinemaCompile.getTitle());
                intent.putExtra("tag_id", cinemaCompile.getTagId());
                startActivity(intent);
            }
        });
    }

    /**
     * 设置广告轮播的ui相关属性
     */
    private void setupBanner() {
        // Pages come from caraouseBeans with a two-drawable indicator (normal, selected) aligned
        // right; page positions map one-to-one onto that list.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new NetworkLayoutHanderView(itemView);
            }


            @Override
            public int getLayoutId() {
                return R.layout.item_adapter_lb;
            }
        }, caraouseBeans).setPageIndicator(new int[]{R.mipmap.norml_spot, R.mipmap.select_spot}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onPageSelected(int position) {
                //滚动显示title名字
                CaraouseBean caraouseBean = caraouseBeans.get(position);
                titleView.setText(caraouseBean.getTitle());
            }
        }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CaraouseBean caraouseBean = caraouseBeans.get(position);
                Intent intent = null;
                // The item type picks the target: video_info opens the detail screen with the id
                // read through getTag_id, video_list opens the collection screen, link opens a
                // page or a download.
                if (caraouseBean.getType().equals("video_info")) {
                    String video_id = caraouseBean.getTag_id();
                    intent = new Intent(getContext(), VideoDetailActivity.class);
                    intent.putExtra("video_id", video_id);
                    intent.putExtra("user_id", "2131");
                } else if (caraouseBean.getType().equals("video_list")) {
                    String tag_id = caraouseBean.getTag_id();
                    String title = caraouseBean.getTitle();
                    intent = new Intent(getContext(), VideoCompileActivity.class);
                    intent.putExtra("tag_id", tag_id);
                    intent.putExtra("title", title);
                } else if (caraouseBean.getType().equals("link")) {
                    // A link ending in .apk starts UpdateService with its url and title and
                    // returns, so no activity is started for it.
                    if (caraouseBean.getUrl().endsWith(".apk")) {
                        Intent startIntent = new Intent(getContext(), UpdateService.class);
                        startIntent.putExtra("url", caraouseBean.getUrl());
                        startIntent.putExtra("title", caraouseBean.getTitle());
                        getContext().startService(startIntent);
                        return;
                    } else {
                        intent = new Intent(getContext(), ActionActivity.class);
                        intent.putExtra("url", caraouseBean.getUrl());
                        intent.putExtra("title", caraouseBean.getTitle());
                    }
                }
                // parseCaraouse keeps only the three types tested above, so one branch has set an
                // intent or returned by this point.
                startActivity(intent);
            }
        });
    }

    /**
     * 广告轮播数据加载
     */
    public void loadCinemaCaraouse() {
        // All three loaders send the same Authorization header and a null body; with no token
        // stored the header is just "Bearer " with nothing after it.
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        String access_token = userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + (access_token == null ? "" : access_token));
        OkHttpHelper.getinstance().post(getContext(), "http://api.cinema-service.example/api/play/banner", null, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingView.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
                LogUtils.e("choiceFragment", "网络出错了");
            }

            @Override
            public void onSuccess(Response response, Object obj) {
                try {
                    // The callback hands the body over as obj, cast to String here; the cache is
                    // overwritten only when the parse left at least one banner item, so an empty
                    // list keeps the previous cached banner.
                    JSONObject json = new JSONObject((String) obj);
                    parseCaraouse(json);
                    if (caraouseBeans.size() > 0) {
                        SharePreferenceUtil.putString(activity, "CinemaCaraouse", json.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingView.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);
                LogUtils.e("choiceFragment", "网络出错了");

            }
        });
    }

    /**
     * 广告轮播数据解析
     *
     * @param json
     */
    private void parseCaraouse(JSONObject json) {
        // getInt throws when "ret" is missing, which the catch below absorbs; only ret 0 is
        // processed, any other value leaves the banner and headers untouched.
        try {
            int ret = json.getInt("ret");
            if (ret == 0) {
                //json解析
                JSONArray dataArray = json.getJSONArray("data");
                // A fresh list replaces the one the banner was built on, which is why setupBanner
                // is called again below with the new list.
                caraouseBeans = new ArrayList<>();
                posters = new String[dataArray.length()]; //保存广告的轮播图链接
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJson = dataArray.getJSONObject(i);
                    String title = dataJson.optString("title");
                    String type = dataJson.optString("type");
                    String poster = dataJson.optString("poster");

                    JSONObject type_info = dataJson.optJSONObject("type_info");

                    // type_info comes from optJSONObject and may be null; a known type without it
                    // throws here and the outer catch abandons the rest of the array, skipping the
                    // header and banner update below.
                    if (type.equals("link")) { //根据不同类型，做不同的解析
                        String url = type_info.optString("url");
                        caraouseBean = new CaraouseBean(title, type, poster, url);
                    } else if (type.equals("video_list")) {
                        String tag_id = type_info.optString("tag_id");
                        caraouseBean = new CaraouseBean(title, type, poster, tag_id);
                    } else if (type.equals("video_info")) {
                        String video_id = type_info.optString("video_id");
                        caraouseBean = new CaraouseBean(title, type, poster, video_id);
                    } else {
                        // Unknown types are skipped without creating a bean or a poster entry.
                        continue;
                    }
                    caraouseBeans.add(caraouseBean);
                    posters[i] = poster;
                    Log.d("ChoiceLog", "parseCinemaCaraouse: 解析Json成功");
                }

                // If the banner header was removed earlier the count is 1: the collection header
                // is taken out, the banner re-added, then the collection header put back, giving
                // banner first and collections second at a count of 2.
                if (caraouseBeans.size() > 0) {
                    if (listView.getHeaderViewsCount() < 2) {
                        listView.removeHeaderView(compileHeaderView);
                        listView.addHeaderView(headerView);
                        listView.addHeaderView(compileHeaderView);
                    }
                    // Shows the first item's title before any page-change event has fired.
                    this.titleView.setText(caraouseBeans.get(0).getTitle());
                    setupBanner();
                } else {
                    // An empty data array removes the banner header, leaving only the collection
                    // header.
                    listView.removeHeaderView(headerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 影院合集请求
     */
    public void loadCinemaCompile() {
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        String access_token = userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + (access_token == null ? "" : access_token));
        // Same header and callback pattern as the banner request, with compileList and the
        // "CinemaCompile" cache key.
        OkHttpHelper.getinstance().post(getContext(), "http://api.cinema-service.example/api/play/compile", null, headers, new OkHttpBaseCallBack() {


            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loadingView.setText("网络出错了\n点击重新加载");
            }

            @Override
            public void onSuccess(Response response, Object obj) {

                try {
                    JSONObject json = new JSONObject((String) obj);
                    parseCompile(json);
                    // parseCompile also writes this cache itself when it finds items; both write
                    // the same JSON string.
                    if (compileList.size() != 0) {
                        SharePreferenceUtil.putString(activity, "CinemaCompile", json.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Unlike onFailure, this path changes only the progress bar and message, not the
            // refresh spinner.
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingView.setText("网络出错了\n点击重新加载");
            }
        });
    }

    /**
     * 影院合集解析
     *
     * @param json
     */
    private void parseCompile(JSONObject json) {
        try {
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONArray dataArray = json.getJSONArray("data");
                // Cleared in place because compileAdapter holds this same list.
                compileList.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJson = dataArray.getJSONObject(i);
                    String title = dataJson.optString("title");
                    String type = dataJson.optString("type");
                    String video_num = dataJson.optString("video_num");
                    String poster = dataJson.optString("poster");
                    JSONObject type_info = dataJson.optJSONObject("type_info");
                    // Only video_list entries are kept; one without type_info throws and the catch
                    // keeps whatever was added before it.
                    if (type.equals("video_list")) {
                        String tag_id = type_info.optString("tag_id");
                        cinemaCompile = new CinemaCompile(title, type, video_num, poster, tag_id);
                    } else {
                        continue;
                    }
                    compileList.add(cinemaCompile);
                }

                // Notifying the adapter and caching happen only when at least one collection was
                // parsed.
                if (compileList.size() != 0) {
                    initCinemaCompileData(compileList);
                    SharePreferenceUtil.putString(activity, "CinemaCompile", json.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 影片合集（推荐视频）
     */
    public void loadCinemaRecVideo() {
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        String access_token = userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + (access_token == null ? "" : access_token));

        // Same header pattern; results land in videoListBeans and the "CinemaVideo" cache key.
        OkHttpHelper.getinstance().post(getContext(), "http://api.cinema-service.example/api/play/rec", null, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loadingView.setText("网络出错了\n点击重新加载");

            }

            @Override
            public void onSuccess(Response response, Object obj) {
                try {
                    JSONObject json = new JSONObject((String) obj);
                    parseRecVideo(json);
                    // The cache is written only when at least one module was parsed; any exception
                    // inside parseRecVideo is handled there, so this catch sees only an unparsable
                    // body.
                    if (videoListBeans.size() != 0) {
                        SharePreferenceUtil.putString(activity, "CinemaVideo", json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingView.setText("网络出错了\n点击重新加载");
                refreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * 影片合集（推荐视频）解析
     *
     * @param json
     */
    private void parseRecVideo(JSONObject json) {
        try {
            // optInt returns 0 when "ret" is absent, so a response without it is treated as
            // success here, unlike the banner and collection parsers, which use getInt.
            int ret = json.optInt("ret");

            if (ret == 0) {
                // Cleared before the loop, so a failure partway leaves only the modules built so
                // far; the catch still notifies the adapter with that partial list.
                videoListBeans.clear();
                JSONArray dataJson = json.getJSONArray("data");

                for (int i = 0; i < dataJson.length(); i++) {
                    JSONObject jsonObject = dataJson.getJSONObject(i);

                    String module_type = jsonObject.optString("module_type");
                    String module_name = jsonObject.optString("module_name");
                    String aspect_ratio = jsonObject.optString("aspect_ratio");
                    int module_size = jsonObject.optInt("module_size");
                    String tag_id = jsonObject.optString("tag_id");

                    // getJSONArray throws when module_head is missing and getJSONObject(0) throws
                    // when it is empty; either ends the parse at this module, e.g. a failure on
                    // module 3 leaves modules 1 and 2 shown.
                    JSONArray module_head = jsonObject.getJSONArray("module_head");
                    JSONObject jsonHead = module_head.getJSONObject(0);
                    String id = jsonHead.optString("id");
                    String head_title = jsonHead.optString("title");
                    String head_poster = jsonHead.optString("poster");
                    String head_quality = jsonHead.optString("quality");
                    // optDouble yields NaN when "star" is missing, so the string passed below is
                    // "NaN" in that case, or "4.5" for a star of 4.5.
                    double star = jsonHead.optDouble("star");
                    // Only the first module_head entry becomes the header bean; any further
                    // entries are ignored.
                    ChoiceVideoBean head = new ChoiceVideoBean(head_title, head_poster, star + "", head_quality, id);
                    String head_img_desc = jsonHead.optString("head_img_desc");
                    String desc = jsonHead.optString("desc");

                    JSONArray module_list = jsonObject.getJSONArray("module_list");

                    List<ChoiceVideoBean> choiceVideoBeans = new ArrayList<>();

                    for (int j = 0; j < module_list.length(); j++) {
                        JSONObject jsonList = module_list.getJSONObject(j);
                        String list_title = jsonList.optString("title");
                        String poster = jsonList.optString("poster");
                        // List items keep star as the raw string from the JSON, while the head
                        // bean converts a double.
                        String starList = jsonList.optString("star");
                        String quality = jsonList.optString("quality");
                        String id_list = jsonList.optString("id");
                        choiceVideoBean = new ChoiceVideoBean(list_title, poster, starList, quality, id_list);

                        choiceVideoBeans.add(choiceVideoBean);
                    }
                    // head_img_desc and desc come from the module_head entry, while tag_id comes
                    // from the module itself.
                    choiceVideoListBean = new ChoiceVideoListBean(module_type, module_name, aspect_ratio, module_size, choiceVideoBeans, head, desc, tag_id, head_img_desc);
                    videoListBeans.add(choiceVideoListBean);
                }
                if (videoListBeans.size() != 0) {
                    refreshLayout.setRefreshing(false);
                }
                // The spinner stops and the error layout is hidden whenever ret is 0, even if the
                // data array was empty.
                refreshLayout.setRefreshing(false);
                videoListAdapter.notifyDataSetChanged();
                downLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoListAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * Scratch field that parseCaraouse overwrites for each banner item before adding it to
     * caraouseBeans.
     */
    private CaraouseBean caraouseBean = null;


    /**
     * 刷新影院合集列表
     */
    public void initCinemaCompileData(List<CinemaCompile> list) {
        compileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        banner.startTurning(3000);
    }


    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        banner.stopTurning();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for SharedPreferences and adapter construction; it is set before onCreateView and
        // nulled again on detach.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
