/*
 * Shows paged search results for the term in the "search_string" extra, starting at the "page"
 * extra (default 1). searchProcess posts op "do" with kw and page, turns each item of data.data
 * into a SearchResultBean in results, and refreshes the RecyclerView adapter. When scrolling stops
 * on the last item, the scroll listener asks for page + 1. The loading flag is set before each
 * request and cleared in every callback, and it stops a second page request from starting while
 * one is pending. Tapping a result opens VideoDetailActivity with its id and poster.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.search.adapter.SearchResultAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.SearchResultBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {

    private TitleBar titleBar;
    RecyclerView resultList;
    SearchResultAdapter resultAdapter;
    List<SearchResultBean> results = new ArrayList<>();
    SearchResultBean currentBean;
    String keyword;
    /**
     * Last page loaded with ret 0. It is only advanced in onSuccess, so after a failed next-page
     * request the same page is asked for again on the next scroll.
     */
    int page;
    boolean loading;
    private TextView emptyText;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, android.graphics.Color.BLACK);
        setContentView(R.layout.activity_search_result);
        initView();
        // initData sends the first request, so initView must already have created the adapter and
        // the views the callbacks touch.
        initData();
        initEvent();
    }

    public void initView() {
        initTitleBar();
        resultList = (RecyclerView)findViewById(R.id.search_result_lv);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchResultAdapter(this,results);
        resultList.setAdapter(resultAdapter);
        emptyText = (TextView)findViewById(R.id.null_search);
        retryLayout = (LinearLayout)findViewById(R.id.ll_down);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        loadingText = (TextView)findViewById(R.id.loading);
    }

    public void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.search_titlebar);
        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("搜索");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void initData() {
        Intent intent = getIntent();
        keyword = intent.getStringExtra("search_string");
        page = intent.getIntExtra("page",1);
        searchProcess(keyword, page);
    }

    /**
     * The parameters are final so the callback can read them. This page parameter shadows the
     * field, which is why the field is written through SearchResultActivity.this.
     */
    public void searchProcess(final String keyword, final int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("op", "do");
        params.put("kw", keyword);
        params.put("page", "" + page);
        loading = true;
        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "http://api.mediabox.example/api/play/search", params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }

            @Override
            public void onSuccess(Response response, Object o) {
                loading = false;
                // 如果是第一页重新刷新了数据，那么就先清空掉
                if (page == 1) {
                    results.clear();
                }
                try {
                    JSONObject result = new JSONObject((String) o);
                    int ret = result.optInt("ret");
                    if (ret == 0) {
                        retryLayout.setVisibility(View.GONE);
                        // The field takes the requested page only after ret is 0. With page at 2,
                        // a successful request for page 3 moves it to 3, so the next scroll asks
                        // for 4.
                        SearchResultActivity.this.page = page;
                        JSONObject data = result.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("data");
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.optString("id");
                            String title = jsonObject.optString("title");
                            String poster = jsonObject.optString("poster");
                            String star = jsonObject.optString("star");
                            String quality = jsonObject.optString("quality");
                            currentBean = new SearchResultBean(id, title, poster, star, quality);
                            results.add(currentBean);
                        }

                        // Hides the empty-result text once page 1 brings items; nothing in this
                        // class shows it again.
                        if (page == 1 && results.size() != 0) {
                            emptyText.setVisibility(View.GONE);
                        }

                        resultAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }
        });

    }

    public void initEvent() {
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                // Retry restarts from page 1, so the clear in onSuccess drops any partly loaded
                // list.
                page = 1;
                searchProcess(keyword,page);
            }
        });

        resultAdapter.setItemClickListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void gotoInfo(SearchResultBean videoBean) {
                Intent intent = new Intent(SearchResultActivity.this, VideoDetailActivity.class);
                intent.putExtra("video_id",videoBean.getId());
                intent.putExtra("video_poster",videoBean.getPoster());
                startActivity(intent);
            }
        });

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only acts once scrolling has stopped, so one fling triggers at most one check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //获取最后一个可见的itemPosition
                    int lastItemPosition = layoutManager instanceof LinearLayoutManager
                            ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() : -1;
                    // Example: with 20 items, position 19 visible and no request pending, page + 1
                    // is requested. A layout manager other than LinearLayoutManager gives -1,
                    // which never equals itemCount - 1 while the list has items.
                    int itemCount = recyclerView.getLayoutManager().getItemCount();
                    // 判断是否滑动到了最后一个item
                    if (!loading && lastItemPosition == (itemCount - 1)) {
                        // 加载更多
                        searchProcess(keyword,page + 1);
                    }
                }
            }

        });
    }

}
