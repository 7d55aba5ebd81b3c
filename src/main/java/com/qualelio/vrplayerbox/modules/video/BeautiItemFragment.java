/*
 * Shows the videos of one category in a three-column grid and pages through them from the server.
 * The category comes from the tag argument, and loadVideoData posts its tag_id with a page number.
 * On success, page 1 replaces videoList while later pages append to it, and the adapter is then
 * refreshed. Pull-to-refresh and a tap on the retry panel restart at page 1, and an idle scroll
 * that reaches the last item asks for the next page. These paths share the page and isLoading
 * fields, and onLoadFailed rolls page back when a request fails.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.main.bean.UserInfo;
import com.qualelio.vrplayerbox.modules.video.adapter.CategoryVideoAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.CategoryBean;
import com.qualelio.vrplayerbox.modules.video.bean.CompileVideoBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妹子列表页fragment
 */
public class BeautiItemFragment extends Fragment {
    private PullRefreshLayout refreshLayout;
    private CategoryBean category;
    private CategoryVideoAdapter videoAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout loadMoreLayout;
    private TextView loadingText;
    private ProgressBar progressBar;
    CompileVideoBean lastVideo;
    private String userId = SharePreferenceUtil.getString(com.qualelio.vrplayerbox.VRApplication.getApp(), UserInfo.KEY_USER_ID, "0");
    /**
     * Highest page requested so far. It is raised before a scroll-triggered request and lowered
     * again by onLoadFailed, so after a failure the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * Stays set while a request is running; only the scroll-triggered load checks it, so refresh
     * and the retry tap can start a request while another is in flight.
     */
    private boolean isLoading;
    private static final int SPAN_COUNT = 3;
    /**
     * This same list object is handed to CategoryVideoAdapter, and onSuccess edits it in place
     * before calling notifyDataSetChanged.
     */
    List<CompileVideoBean> videoList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // The tag argument must be a CategoryBean parcel, and it is read before loadVideoData,
        // which uses its id at once. The views are bound before the first request because its
        // callbacks update them.
        category = getArguments().getParcelable("tag");
        bindViews(view);
        loadVideoData(1);
        setupRefresh();
        setupListeners();
        return view;
    }

    private void bindViews(View view) {
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        // Tapping the panel shown after a network error restarts from page 1 and shows the loading
        // state again; a later success hides the panel.
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                page = 1;
                loadVideoData(page);

            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);

        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.video_rv);
        recyclerView.setLayoutManager(gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT));
        videoAdapter = new CategoryVideoAdapter(getActivity(), videoList);
        videoAdapter.removeHeader();
        recyclerView.setAdapter(videoAdapter);
    }


    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadVideoData(page);
            }
        });
    }

    private int selectedPosition = -1;

    private void setupListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checks when scrolling comes to rest, so one fling to the bottom triggers at
                // most one request per stop.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = -1;
                    // GridLayoutManager is a LinearLayoutManager, so this first branch handles the
                    // grid set in bindViews; the other branches only matter if the layout manager
                    // is swapped.
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
                        int[] lastPositions = new int[spanCount];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMaxPosition(lastPositions);
                    }
                    // 判断是否滚动到底部
                    if (!isLoading && lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // Example: with 30 items loaded, the last index is 29; when position 29 is
                        // visible and no request is running, page goes from 1 to 2 and page 2 is
                        // requested.
                        page += 1;
                        loadVideoData(page);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 最后一个子View
                if (recyclerView.getLayoutManager().getChildCount() == 0) {
                    return;
                }
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                int lastBottom = lastView.getBottom();
                int reycleViewBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastView);

                if (lastBottom == reycleViewBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                }
            }
        });

        videoAdapter.setItemCheckListener(new CategoryVideoAdapter.ItemCheckListener() {
            @Override
            public void gotoInfo(CompileVideoBean bean) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("video_id", bean.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * Clears the loading state and stops the refresh spinner. Example: page 3 fails while page is
     * still 3, so page drops to 2 and the next scroll requests page 3 again. If page has since
     * changed (for instance a refresh reset it to 1), or the failed page was 1, page is left as it
     * is.
     */
    private void onLoadFailed(int failedPage) {
        isLoading = false;
        if (failedPage > 1 && page == failedPage) {
            page = failedPage - 1;
        }
        refreshLayout.setRefreshing(false);
    }

    private int findMaxPosition(int[] positions) {
        // Expects at least one entry, which holds because the array is sized by the span count;
        // returns the largest last-visible position across the spans.
        int maxPosition = positions[0];
        for (int position : positions) {
            maxPosition = position > maxPosition ? position : maxPosition;
        }
        return maxPosition;
    }

    /**
     * The page parameter shadows the field, so each callback works with the page this request was
     * made for, even if the field changes before the response arrives.
     */
    public void loadVideoData(final int page) {
        isLoading = true;
        TreeMap treeMap = new TreeMap();
        treeMap.put("tag_id", category.getId());
        treeMap.put("page", page + "");
        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        HashMap headers = new HashMap();
        // Without an access token, the header carries only the Bearer prefix.
        headers.put("Authorization", "Bearer " + (loginUserInfo.getAccessToken() == null ? "" : loginUserInfo.getAccessToken()));
        OkHttpHelper.getinstance().post(getContext(), "https://api.videoapp.example/api/play/vlist", treeMap, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                onLoadFailed(page);
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
            }

            @Override
            public void onSuccess(Response response, Object o) {
                isLoading = false;
                // Page 1 starts a fresh list, so refresh and retry replace the items rather than
                // appending to them.
                if (page == 1) {
                    videoList.clear();
                }
                try {
                    JSONObject json = new JSONObject((String) o);
                    // optInt yields 0 when ret is missing, so a response without ret is treated as
                    // success; a missing data array then throws and is handled as a failure below.
                    if (json.optInt("ret") == 0) {
                        JSONArray jsonArray = json.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // optString yields an empty string for any missing field instead of
                            // throwing, so one incomplete item does not abort the page.
                            String id = obj.optString("id");
                            String title = obj.optString("title");
                            String poster = obj.optString("poster");
                            String starCount = obj.optString("star");
                            String quality = obj.optString("quality");
                            lastVideo = new CompileVideoBean(id, title, poster, starCount, quality);
                            videoList.add(lastVideo);
                        }
                        videoAdapter.notifyDataSetChanged();
                        loadMoreLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    } else {
                        // A non-zero ret rolls the page back but leaves the progress text
                        // unchanged.
                        onLoadFailed(page);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadFailed(page);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText("网络出错了\n点击重新加载");
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                onLoadFailed(page);
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls use the same page name, so the analytics agent times the screen
        // between resume and pause.
        MobclickAgent.onPageStart("BeautiItemFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BeautiItemFragment");
    }
}
