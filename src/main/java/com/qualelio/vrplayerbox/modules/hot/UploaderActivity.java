/*
 * Shows one uploader's videos in a pull-to-refresh list, headed by the uploader's avatar and name,
 * taken from the ClipVideoBean passed in the launching intent. Every load goes through
 * requestUploaderVideos, which posts the uploader id and a page number. On success it parses the
 * reply into videoList, the list the adapter shares, and refreshes the adapter. Page 1 clears
 * videoList first, so pull-to-refresh and the footer retry replace the list, while the scroll
 * listener raises pageIndex to append the next page. On a failed request the footer stays visible
 * and becomes a tap-to-retry control.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.adapter.UploaderAdapter;
import com.qualelio.vrplayerbox.modules.hot.media.HotActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.FrescoUtils;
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

public class UploaderActivity extends Activity{

     PullRefreshLayout refreshLayout;
     RecyclerView recyclerView;
     LinearLayout bottomLayout;
     ProgressBar progressBar;
     TextView loadingText;

     UploaderAdapter adapter;
    View headerView;
    /**
     * Last page requested: starts at 1, is reset to 1 by refresh and retry, and is raised by the
     * scroll listener just before it requests the next page.
     */
    int pageIndex = 1;
    /**
     * Backing list shared with the adapter and changed in place by onSuccess, so each change must
     * be followed by an adapter notify.
     */
    List<ClipVideoBean> videoList = new ArrayList<>();
    /**
     * Item whose uploader this screen shows; onCreate must set it before initViews and the first
     * request, because both read its uploader fields.
     */
    ClipVideoBean currentVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.activity_uploader);

        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras with a ClipVideoBean under "clipVideoBean";
        // the later getters assume both are present.
        currentVideo = (ClipVideoBean) bundle.get("clipVideoBean");

        initViews();
        // pageIndex is still 1 here, so the first load clears and fills the list.
        loadVideos();

    }

    private void loadVideos() {
        requestUploaderVideos(currentVideo.getUploader_id(),pageIndex);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);

        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);

        titleBar.getTitleText().setText("");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);


        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);

        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploaderActivity.this.finish();
            }
        });



        refreshLayout= (PullRefreshLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        bottomLayout= (LinearLayout) findViewById(R.id.ll_down);
        progressBar= (ProgressBar) findViewById(R.id.progress);
        loadingText= (TextView) findViewById(R.id.loading);
        adapter = new UploaderAdapter(this, videoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Inflated with the list as layout parent but not attached, so the adapter can place it as
        // its header row.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_uploader_head, recyclerView, false);
        SimpleDraweeView headImg = (SimpleDraweeView)headerView.findViewById(R.id.img_head);
        TextView upName= (TextView) headerView.findViewById(R.id.name_head);
        upName.setText(currentVideo.getUploader_name());

        // The circular hierarchy with its placeholder is set before the URI so the avatar shows as
        // a circle while it loads.
        headImg.setHierarchy(FrescoUtils.createCircleImage(getResources(), R.mipmap.image_null));
        headImg.setImageURI(Uri.parse(currentVideo.getUploader_poster()));
        adapter.setHeaderView(headerView);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex=1;
                requestUploaderVideos(currentVideo.getUploader_id(),pageIndex);
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1, which clears the list on success, rather than asking
                // again for the page that failed.
                pageIndex=1;
                // Restores the loading state that the failure handlers replaced with the retry
                // text.
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                requestUploaderVideos(currentVideo.getUploader_id(),pageIndex);
            }
        });
        adapter.setItemCheckListener(new UploaderAdapter.ItemCheckListener() {
            @Override
            public void gotoInfo(ClipVideoBean clipVideoBean) {
                Intent intent = new Intent(UploaderActivity.this, HotActivity.class);
                // HotActivity receives both the id on its own and the whole bean.
                intent.putExtra("video_id",clipVideoBean.getId());
                intent.putExtra("clipVideoBean",clipVideoBean);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    int lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    int childCount = linearLayoutManager.getChildCount();
                    int itemCount = linearLayoutManager.getItemCount();
                    int currentScrollState = recyclerView.getScrollState();
                    // Triggers only when the final adapter position is on screen.
                    if ((childCount > 0)
                            && (lastVisibleItem == (itemCount - 1))
                            && (currentScrollState == RecyclerView.SCROLL_STATE_IDLE)
                            ) {
                            // 20 items per page; a short page means there is nothing more to load
                            if (pageIndex * 20 > itemCount)
                                return;
                            // Example: with itemCount 21, 1 * 20 > 21 is false, so pageIndex
                            // becomes 2 and page 2 is requested; with itemCount 16, 20 > 16
                            // returns and nothing is requested.
                            pageIndex++;
                            requestUploaderVideos(currentVideo.getUploader_id(), pageIndex);
                        }
                    }

                }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * page is final, so each callback checks the page it asked for rather than pageIndex, which
     * may change before the reply arrives.
     */
    private void requestUploaderVideos(int uploader_id, final int page) {
        TreeMap<String, String> params=new TreeMap<>();
        params.put("uploader_id", uploader_id + "");
        // The page number is sent as offset_id.
        params.put("offset_id", page+ "");

        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<String, String>();
        String token = loginUserInfo.getAccessToken();
        // A null token is sent as "Bearer " with an empty value, never as the text null.
        headers.put("Authorization", "Bearer " + (token == null ? "" : token));
        OkHttpHelper.getinstance().post(this, "https://api.host.example/api/play/uploaderinfo", params,headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Hides the spinner, puts the retry text on the footer and stops the refresh
                // animation; the footer stays visible so it can be tapped.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onSuccess(Response response, Object o) {
                // Only page 1 clears the list, so a refresh replaces the contents while later
                // pages append.
                if (page == 1){
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                }

                try {
                    // The cast assumes the callback delivers the body as a String; a body that is
                    // not a JSON object lands in the catch block.
                    JSONObject jsonObject = new JSONObject((String) o);
                    int ret = jsonObject.optInt("ret");
                    // Only ret == 0 refreshes the adapter and hides the footer; the spinner stops
                    // on any value.
                    if (ret == 0) {
                        // getJSONArray throws when "data" is missing, which goes to the catch
                        // block; the item fields use opt getters, so a missing field becomes 0 or
                        // an empty string.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jb = data.getJSONObject(i);
                            jb.optInt("show_type");
                            String id = jb.optString("id");
                            String title = jb.optString("title");
                            String poster = jb.optString("poster");
                            Long duration = jb.optLong("duration");
                            String like_num = jb.optString("like_num");
                            String comment_num = jb.optString("comment_num");
                            String link = jb.optString("link");
                            int is_like = jb.optInt("is_like");
                            int is_favorite = jb.optInt("is_favorite");
                            int ad_show = jb.optInt("ad_show");
                            int uploader_id = jb.optInt("uploader_id");
                            String uploader_poster = jb.optString("uploader_poster");
                            String uploader_name = jb.optString("uploader_name");
                            int play_num = jb.optInt("play_num");
                            ClipVideoBean clipVideoBean = new ClipVideoBean(ad_show, id, title, poster, duration, like_num, comment_num, link, is_like, is_favorite, uploader_id, uploader_poster, uploader_name, play_num);
                            videoList.add(clipVideoBean);
                        }

                        adapter.notifyDataSetChanged();
                        // The footer is hidden only after a successful parse; after any error it
                        // stays shown as the retry control.
                        bottomLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                    } else {
                        // For a non-zero ret on page 1 the list has already been cleared, and the
                        // footer keeps whatever it showed before.
                        refreshLayout.setRefreshing(false);
                    }

                } catch (JSONException e) {
                    // A parse failure gives the same retry state as a network failure.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("网络出错了\n点击重新加载");
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // Same UI reset as onFailure, here for a reply the helper reports as an error
                // code.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
                refreshLayout.setRefreshing(false);


            }
        });
    }

}
