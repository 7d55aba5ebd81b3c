/*
 * Shows a three-column grid of videos for the tag id passed in the intent, loaded page by page
 * from an authenticated POST, and opens VideoDetailActivity when an item is tapped. initData loads
 * page 1 first; pull-to-refresh and the retry row reload page 1, and when scrolling settles on the
 * last grid item the next page is requested. The loading flag stops the scroll trigger from
 * starting a second request while one is running. page records the last page that returned rows,
 * and every failure path goes through showLoadError. The adapter holds the videos list itself,
 * which is cleared only when a page-1 response arrives and is appended to otherwise.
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
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCompileActivity extends Activity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private List<ZhuantiItem> zhuantiItems;
    private CompileVideoAdapter adapter;
    GridLayoutManager layoutManager;

    //每行展示的Item的数量
    private static final int SPAN_COUNT=3;

    private PullRefreshLayout refreshLayout;

    private LinearLayout downLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    /**
     * Starts at 1. Refresh and retry reset it to 1, and a later page that returns rows advances
     * it.
     */
    private int page=1;
    /**
     * Set true when a request starts, and cleared on every callback path: success, failure, error
     * and parse failure. Only the scroll trigger reads it.
     */
    private boolean loading;
    /**
     * This list is handed to the adapter, and this class only changes it in place, so the adapter
     * sees every change after a notify.
     */
    List<CompileVideoBean> videos=new ArrayList<CompileVideoBean>();
    /**
     * Each loop iteration overwrites this field, so after a parse it holds the last video of that
     * page.
     */
    CompileVideoBean currentBean;
    String tagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉应用程序标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏颜色
        StatusBarCompat.compat(this, Color.BLACK);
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
        String titleString = getIntent().getStringExtra("title");
        titleBar.getTitleText().setText(titleString);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        downLayout = (LinearLayout) findViewById(R.id.ll_down);
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                // Retry restarts from page 1, and that response clears videos before the grid is
                // refilled.
                page=1;
                loadVideos(tagId,page);
            }
        });
        // These are assigned after the retry listener is created, but the listener runs only on a
        // later click, so both are set by then.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

        // 展示视频的RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.collect_rv);
        // 创建适配器
        adapter = new CompileVideoAdapter(this, videos);

        // 创建GridLayoutManager
        layoutManager=new GridLayoutManager(this, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);

        // 为RecyclerView设置适配器
        recyclerView.setAdapter(adapter);

        // The 5 dp spacing is converted to pixels for this screen's density before it is handed to
        // the decoration.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 5.0F));
        recyclerView.addItemDecoration(decoration);
    }

    public void initData() {
        tagId = getIntent().getStringExtra("tag_id");
        // page still holds its initial 1 here, so the first request is for page 1.
        loadVideos(tagId,page);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                loadVideos(tagId,page);
            }
        });

    }

    public void initEvent() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling stops, so one fling to the bottom gives a
                // single check rather than one per scrolled frame.
                if(newState==RecyclerView.SCROLL_STATE_IDLE ){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    int lastVisibleItem = -1;
                    if(layoutManager instanceof GridLayoutManager) {
                        lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    // Example: with 24 items and position 23 as the last visible one, 23 equals 24
                    // - 1, so page+1 is requested if no request is running. With an empty grid,
                    // findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1), which also
                    // equals 0 - 1.
                    if(!loading && lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1){

                        // page itself is not advanced here. It moves only when the response brings
                        // at least one row.
                        loadVideos(tagId,page+1);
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
                Intent intent = new Intent(VideoCompileActivity.this, VideoDetailActivity.class);
                intent.putExtra("user_id", "111");
                intent.putExtra("video_id", bean.getId());
                intent.putExtra("video_poster", bean.getPoster());
                startActivity(intent);
            }
        });
    }

    /**
     * pagei is final so the callbacks can compare it with 1 and store it into page after the
     * response.
     */
    private void loadVideos(String tagid, final int pagei) {
        loading=true;
        TreeMap<String,String> params=new TreeMap<>();
        params.put("tag_id", tagid);
        params.put("page", pagei+"");

        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        //封装请求头
        Map<String,String> headers = new HashMap<String,String>();
        String accessToken=userInfo.getAccessToken();
        // When there is no access token, the header is still sent, as "Bearer " with nothing after
        // it.
        String token="Bearer "+(accessToken==null ? "" : accessToken);
        headers.put("Authorization",token);

        OkHttpHelper.getinstance().post(this,"https://api.example/api/play/vlist", params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                showLoadError();
                LogUtils.e("meinv","网络出错了");
            }

            @Override
            public void onSuccess(Response response, Object msg) {
                loading=false;
                // Only a page-1 response clears the grid, and it does so before parsing. If ret is
                // non-zero or parsing fails, the list stays empty and the notify in showLoadError
                // displays that empty grid.
                if (pagei == 1) {
                    videos.clear();
                }
                try {
                    JSONObject videolist=new JSONObject((String)msg);
                    // optInt yields 0 when "ret" is missing or not numeric, so such a body is
                    // parsed as a success.
                    if(videolist.optInt("ret")==0){
                        JSONObject json=videolist.getJSONObject("data");
                        JSONArray array=json.getJSONArray("vlist");
                        for (int i=0; i<array.length(); i++){
                            //对每个视频分别解析
                            JSONObject object=array.getJSONObject(i);
                            String id= object.optString("id");
                            String title=object.optString("title");
                            String poster=  object.optString("poster");
                            String star=object.optString("star");
                            String quality=object.optString("quality");

                            currentBean=new CompileVideoBean(id,title,poster,star,quality);
                            videos.add(currentBean);
                        }
                        // Example: page is 1 and page 2 is requested. If 9 rows come back, page
                        // becomes 2. If 0 rows come back, page stays 1, and the next settle at the
                        // end asks for page 2 again.
                        if (array.length() > 0) {
                            page = pagei;
                        }
                        // On ret 0 the grid is updated and the loading row hidden. Otherwise the
                        // row becomes a retry prompt.
                        adapter.notifyDataSetChanged();
                        downLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    } else {
                        showLoadError();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                }


            }

            @Override
            public void onError(Response response, int code, Exception e) {
                showLoadError();
                LogUtils.e("meinv","网络出错了");
            }
        });
    }

    /**
     * Every failure path shares this method. It clears loading so the scroll trigger can fire
     * again, stops the refresh spinner, and shows the bottom row with a message whose tap reloads
     * page 1.
     */
    private void showLoadError() {
        loading=false;
        // Notifying here makes any page-1 clear that was already applied show up in the grid.
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        loadingText.setText("网络出错了\n点击重新加载");
        downLayout.setVisibility(View.VISIBLE);
    }

}
