/*
 * Shows a paged grid of recommended videos for the tag id passed in the launching intent, with
 * pull-to-refresh, load-more on scroll and tap-to-open detail. onCreate calls initView, initData
 * and initEvent in that order, because the views and the adapter over videoList must exist before
 * initData sends the first loadVideos request, whose callbacks use them. The page and loading
 * fields are shared by the scroll listener, the refresh and retry handlers and the request
 * callbacks. A reply for page 1 replaces videoList, and higher pages append to it.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.adapter.CompileVideoAdapter;
import com.qualelio.vrplayerbox.modules.video.adapter.SpacesItemDecoration;
import com.qualelio.vrplayerbox.modules.video.bean.CompileVideoBean;
import com.qualelio.vrplayerbox.modules.video.bean.ZhuantiItem;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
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

public class VideoRecommendActivity extends Activity{

    private static final int SPAN_COUNT = 3;     //合集中recyclerView一行显示的图片个数
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private List<ZhuantiItem> zhuantiItems;
    private CompileVideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private PullRefreshLayout refreshLayout;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * Read from the "tag_id" extra in initData and reused for every page request.
     */
    String tagId;
    /**
     * Next page to request; it starts at 1, and refresh and retry set it back to 1.
     */
    private int page = 1;
    /**
     * True from the start of loadVideos until one of its callbacks runs; only the scroll listener
     * checks it, to avoid stacking load-more requests.
     */
    private boolean loading;

    /**
     * Backing list shared with the adapter; the callbacks change it in place and then notify the
     * adapter.
     */
    List<CompileVideoBean> videoList = new ArrayList<>();

    /**
     * Holds the item parsed most recently.
     */
    CompileVideoBean currentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this,Color.BLACK);
        setContentView(R.layout.activity_video_collection);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.collection_titlebar);
        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setTextColor(Color.BLACK);

        String titleText = getIntent().getStringExtra("title");
        titleBar.getTitleText().setText(titleText);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        loadingLayout = (LinearLayout) findViewById(R.id.ll_down);
        // Tapping the loading area retries from page 1 and shows the spinner again after an error
        // callback has hidden it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                page = 1;
                loadVideos(tagId, page);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        recyclerView = (RecyclerView) findViewById(R.id.collect_rv);
        // The adapter wraps videoList directly, so later changes to the list show up after a
        // notify call.
        adapter = new CompileVideoAdapter(this, videoList);
        layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 5 dp converted to pixels for the screen's density.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 5));
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void initData() {
        tagId = getIntent().getStringExtra("tag_id");
        loadVideos(tagId, page);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes onSuccess clear videoList, so a refresh replaces the items
                // instead of appending to them.
                page = 1;
                loadVideos(tagId, page);
            }
        });
    }

    public void initEvent() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only once scrolling has settled, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
                    }
                    // Fires when the last adapter item is visible; with 30 items that means
                    // position 29. With an empty grid both sides are -1, so an idle scroll also
                    // requests the next page.
                    if (!loading && lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // The page number advances before the response arrives and is rolled
                        // back if the request fails or the page is empty.
                        page++;
                        loadVideos(tagId, page);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter.setItemCheckListener(new CompileVideoAdapter.ItemCheckListener() {
            @Override
            public void gotoInfo(CompileVideoBean bean) {
                Intent intent = new Intent(VideoRecommendActivity.this, VideoDetailActivity.class);
                // user_id is a fixed value here, not taken from LoginUserInfo.
                intent.putExtra("user_id", "111");
                intent.putExtra("video_poster", bean.getPoster());
                intent.putExtra("video_id", bean.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * The final page parameter is the page this request is for. The callbacks compare it with the
     * field, so a rollback happens only if no refresh or later scroll has changed the field in the
     * meantime. Example: page 3 fails while the field is still 3, so the field drops to 2; if a
     * refresh had already reset it to 1, it stays 1.
     */
    private void loadVideos(String tagId, final int page) {
        TreeMap<String,String> params = new TreeMap<>();
        loading = true;
        params.put("rec_id", tagId);
        params.put("page", page + "");

        LoginUserInfo info = LoginUserInfo.getInstance();
        HashMap<String, String> header = new HashMap<>();
        // Without an access token the header is still sent, as "Bearer " with nothing after it.
        header.put("Authorization", "Bearer " + ((info.getAccessToken() == null)? "" : info.getAccessToken()));

        OkHttpHelper.getinstance().post(this, "https://api.videoapp.example/api/play/rec", params, header, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                loading = false;
                // Page 1 is never rolled back, so the field cannot go below 1.
                if (page > 1 && VideoRecommendActivity.this.page == page) {
                    VideoRecommendActivity.this.page--;
                }
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
            }

            @Override
            public void onSuccess(Response response, Object o) {
                 loading = false;
                 // Page 1 clears the list before the body is parsed, so a page-1 reply that fails
                 // to parse leaves the grid empty.
                 if (page == 1) {
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                 }

                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    // optInt gives 0 when "ret" is absent, so such a reply takes the success
                    // branch; a missing "data" array then throws into the catch.
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Undoing an empty later page makes the next scroll to the end ask for the
                        // same page again.
                        if (data.length() == 0 && page > 1 && VideoRecommendActivity.this.page == page) {
                            VideoRecommendActivity.this.page--;
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            // optString gives empty strings for missing fields, so items with
                            // missing fields are still added.
                            String id = object.optString("id");
                            String title = object.optString("title");
                            String poster = object.optString("poster");
                            String star = object.optString("star");
                            String qu = object.optString("quality");
                            currentBean = new CompileVideoBean(id, title, poster, star, qu);
                            videoList.add(currentBean);

                        }
                        adapter.notifyDataSetChanged();
                        // The loading layout is hidden only when ret is 0. Every reply stops
                        // refreshing.
                        loadingLayout.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    // A parse error shows the same retry text as a network error, but page is left
                    // unchanged.
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("网络出错了\n点击重新加载");
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                // Handles the error callback the same way as onFailure: it clears loading, undoes
                // the page advance, stops refreshing and shows the retry text.
                loading = false;
                if (page > 1 && VideoRecommendActivity.this.page == page) {
                    VideoRecommendActivity.this.page--;
                }
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
            }
        });

    }
}
