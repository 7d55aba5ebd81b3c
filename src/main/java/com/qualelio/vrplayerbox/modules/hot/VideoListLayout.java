/*
 * Shows a pull-to-refresh list of video clips fetched page by page for one category, mixes native
 * ad views into it, and plays a chosen clip inline with one shared VideoPlayView that moves
 * between row frames, a bottom container and a full-screen container. Server results land in
 * videoList, the same list object the VideoADAdapter renders, so its indexes are adapter
 * positions. A row cover click calls onclick here, which starts the player, reports the play and
 * saves history; completion then loads one ad into that row. Rotation, EventBus events and window
 * attach or detach pause, stop, move or recreate the player, tracked through selectedPosition,
 * playedPosition and isFullScreen.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.Define;
import com.qualelio.vrplayerbox.MainActivity;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.hot.event.JumpStopVideoEvent;
import com.qualelio.vrplayerbox.modules.hot.event.NoScrollViewPagerEvent;
import com.qualelio.vrplayerbox.modules.hot.event.OnPause2StopVideo;
import com.qualelio.vrplayerbox.modules.hot.media.HotActivity;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickZanEvent;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClipVideoTitleEvent;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClipVideoTitleVisibleEvent;
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.FrescoUtils;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.Utils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 支持广告
 */
public class VideoListLayout extends RelativeLayout implements NativeExpressAD.NativeExpressADListener {
    /**
     * Adapter position of the row whose cover was last clicked, or -1 for none. It is set in
     * onclick and reset to -1 when that row scrolls out of view; the attach listener,
     * onConfigurationChanged and the completion listener all read it to find the row that owns the
     * player.
     */
    private int selectedPosition = -1;
    /**
     * Position whose clip was last started, or -1. onclick compares it with the clicked position
     * to decide whether to stop and release first; completion, detaching the selected row and
     * window detach paths reset or check it before restoring a row's cover.
     */
    private int playedPosition = -1;
    // 列表的当前页码
    private int page = 1;
    /**
     * The same list instance is handed to VideoADAdapter as its items, so ad views inserted by the
     * adapter live in this list too and an index here is an adapter position.
     */
    public List<ClipVideoBean> videoList = new ArrayList<>();
    /**
     * Sent as the "category" request parameter on every list request; set by init before the first
     * load.
     */
    public String category;
    private LinearLayoutManager layoutManager;
    /**
     * Offset sent with each list request. It is reset to 0 on pull-to-refresh, login and logout,
     * and copied from nextOffsetId by the scroll listener before it requests the next page.
     */
    private int offsetId = 0;
    private VideoADAdapter videoAdapter;
    private Context context;
    /**
     * offset_id from the last successful list response. The scroll listener only loads more when
     * this differs from offsetId, so a server that repeats the same offset stops further paging.
     */
    private int nextOffsetId;
    private RecyclerView recyclerView;
    /**
     * One player instance shared by every row; onDetachedFromWindow sets it to null and
     * onAttachedToWindow creates a new one.
     */
    private VideoPlayView videoPlayView;
    /**
     * Holds the player at display size while the device is in landscape; hidden and emptied on
     * return to portrait.
     */
    private FrameLayout fullScreenContainer;
    /**
     * Portrait parking place for the player when the selected row is not on screen after rotating
     * back; emptied when the selected row detaches.
     */
    private FrameLayout videoContainer;
    /**
     * The layout_video frame of the row last clicked; getPathRealUrlProcess adds the player to it,
     * so that method needs a prior click.
     */
    private FrameLayout itemVideoContainer;
    private TextView loadingText;
    private ProgressBar progressBar;
    private LinearLayout loadMoreLayout;
    /**
     * Set by the completion listener and consumed on the next return to portrait, where it
     * re-shows the selected row's cover.
     */
    private boolean videoCompleted;
    private OnClickHideListener hideListener;
    private OnClickShowListener showListener;
    /**
     * Its spinner is stopped in every response branch of clipVideoListProcess, success or failure.
     */
    private PullRefreshLayout refreshLayout;

    private static final String TAG = "VideoListLayout";

    /**
     * Container inside the row at adPosition that receives the single ad from adLoader; refreshAd
     * sets both fields, and onADLoaded, onRenderSuccess and onADClosed rely on them.
     */
    private ViewGroup adContainer;
    private int adPosition;
    /**
     * Ad currently shown in adContainer; destroyed before a new one replaces it and when a row
     * cover is clicked.
     */
    private NativeExpressADView adView;
    /**
     * Created lazily on the first refreshAd and reused afterwards, with this layout as its
     * listener.
     */
    private NativeExpressAD adLoader;
    /**
     * Loader for ads placed between list rows; loadMoreAds creates a new one on every call with an
     * anonymous listener.
     */
    private NativeExpressAD listAdLoader;
    /**
     * Every ad loaded by loadMoreAds is kept here, including ones that found no slot, so
     * destroyAds can reach them all.
     */
    private List<NativeExpressADView> adViews = new ArrayList<>();
    private static int AD_FIRST_INDEX = 3;//第一个广告资源在列表的index
    private static int AD_INTERVAL = 8;//广告间隔
    private int previousItemCount;//刷新之前,列表项的总数
    /**
     * Maps each placed list ad to its adapter position; loadMoreAds writes it on insertion and
     * onBindViewHolder overwrites it on each bind.
     */
    private HashMap<NativeExpressADView, Integer> adPositionMap = new HashMap<>();
    /**
     * True while the player sits in the full-screen container; pauseStopVideo branches on it.
     */
    boolean isFullScreen;


    /**
     * Each constructor runs initView and then initListeners; the order is required because
     * initListeners uses the player, adapter and RecyclerView that initView creates.
     */
    public VideoListLayout(Context context) {
        super(context);
        initView(context);
        initListeners();
    }

    public VideoListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListeners();
    }

    public VideoListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListeners();
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(21)
    public VideoListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        initListeners();
    }

    /**
     * Registers with EventBus, inflates the layout into this view, finds the child views, builds
     * the adapter over videoList and sets up pull-to-refresh. The player is created here but is
     * not attached to any container until a row is clicked.
     */
    private void initView(final Context context) {
        EventBus.getDefault().register(this);
        LayoutInflater.from(context).inflate(R.layout.layout_video_list, this, true);
        this.context = context;
        loadMoreLayout = (LinearLayout) findViewById(R.id.ll_down);
        // The load-more layout doubles as a retry button after a network error: it shows the
        // spinner and a loading message and requests page 1, so a successful reply clears the list
        // before refilling it.
        loadMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(VISIBLE);
                loadingText.setText("正在加载中。。。");
                initData(1);
            }
        });
        // These views are assigned after the click listener above, which is fine because the
        // listener only reads them when clicked.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
        layoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) findViewById(R.id.video_list);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives videoList itself, not a copy, so appending here and inserting ads
        // there change the same list.
        videoAdapter = new VideoADAdapter(context, videoList);
        recyclerView.setAdapter(videoAdapter);
        fullScreenContainer = (FrameLayout) findViewById(R.id.full_screen);
        videoContainer = (FrameLayout) findViewById(R.id.layout_video);
        videoPlayView = new VideoPlayView(context);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // A pull-down resets paging to page 1 with offset 0 and stops and releases the player, so
        // no clip keeps playing while the list is rebuilt.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新时使前一次的offsetId 为0，。
                offsetId = 0;
                if (videoPlayView != null) {
                    videoPlayView.stop();
                    videoPlayView.release();
                }
                page = 1;
                initData(page);
            }
        });
    }

    /**
     * The category must be set before initData, since the request reads it; index is used as the
     * page number.
     */
    public void init(int index, String category) {
        this.category = category;
        initData(index);
    }


    /**
     * Thin wrapper so callers and listeners can load a page without knowing the request details.
     */
    public void initData(int page) {
        clipVideoListProcess(page);
    }

    /**
     * 获得微视列表
     */
    public void clipVideoListProcess(final int page) {
        // Parameters go in a TreeMap, so they are kept in key order when the helper reads them.
        TreeMap<String, String> params = new TreeMap<>();
        System.out.printf(page + "==page;", category);
        params.put("page", "" + page);
        params.put("offset_id", "" + offsetId);
        params.put("category", category);

        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        // Sends "Bearer " followed by the access token, or just "Bearer " with an empty token when
        // the user is not logged in.
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        OkHttpHelper
                .getinstance()
                .post(context, "https://api.videoapp.example/api/clip/list", params, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                        LogUtils.d("what is happend??");
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // onFailure and onError handle the failure the same way, leaving the list
                        // contents untouched.
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                    }

                    @Override
                    public void onSuccess(Response response, Object result) {
                        // The list is cleared before parsing, so a page-1 reply whose ret is not
                        // 0, or whose JSON fails to parse, leaves an empty list once the adapter
                        // is notified.
                        if (page == 1) {
                            videoList.clear();
                        }
                        try {
                            JSONObject json = new JSONObject((String) result);
                            if (json.optInt("ret") == 0) {
                                refreshLayout.setRefreshing(false);
                                JSONObject dataObj = json.getJSONObject("data");
                                // Stored for the scroll listener, which compares it with offsetId
                                // to decide whether another page exists.
                                nextOffsetId = dataObj.optInt("offset_id");
                                JSONArray videoArray = dataObj.getJSONArray("data");
                                // Item count before this page is appended, ads included;
                                // loadMoreAds uses it to place new ads after the old rows.
                                previousItemCount = videoAdapter.getItemCount();
                                for (int i = 0; i < videoArray.length(); i++) {
                                    JSONObject jsonObject = videoArray.getJSONObject(i);
                                    jsonObject.optInt("show_type");
                                    String id = jsonObject.optString("id");
                                    String title = jsonObject.optString("title");
                                    String poster = jsonObject.optString("poster");
                                    // optLong yields 0 when duration is missing, so such a clip
                                    // shows a zero duration.
                                    Long duration = jsonObject.optLong("duration");
                                    String likeNum = jsonObject.optString("like_num");
                                    String commentNum = jsonObject.optString("comment_num");
                                    String link = jsonObject.optString("link");
                                    int isLike = jsonObject.optInt("is_like");
                                    // Missing numeric fields all fall back to 0 through optInt;
                                    // uploader_id 0 later keeps the uploader page from opening.
                                    int isFavorite = jsonObject.optInt("is_favorite");
                                    //ad_show 1表示显示广告，0则不显示广告
                                    int adShow = jsonObject.optInt("ad_show");
                                    int uploaderId = jsonObject.optInt("uploader_id");
                                    String uploaderPoster = jsonObject.optString("uploader_poster");
                                    String uploaderName = jsonObject.optString("uploader_name");
                                    int playNum = jsonObject.optInt("play_num");

                                    ClipVideoBean videoBean = new ClipVideoBean(adShow, id, title, poster, duration, likeNum, commentNum, link, isLike,
                                            isFavorite, uploaderId, uploaderPoster, uploaderName, playNum);

                                    videoList.add(videoBean);
                                }
                                // A full refresh is used because page 1 may have replaced every
                                // row, not just appended some.
                                videoAdapter.notifyDataSetChanged();
                                // Hiding the load-more layout here removes the retry prompt once
                                // any page loads.
                                loadMoreLayout.setVisibility(GONE);
                            } else {
                                refreshLayout.setRefreshing(false);
                                // A non-zero ret still notifies the adapter, so a page-1 clear
                                // becomes visible.
                                videoAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            videoAdapter.notifyDataSetChanged();
                            // A parse error shows the same retry message as a network failure.
                            progressBar.setVisibility(GONE);
                            loadingText.setText("网络出错了\n点击重新加载");
                        }

                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                    }
                });
    }

    /**
     * Kept in a field so onAttachedToWindow can hand it to a newly created player. On completion
     * it loads one ad into the selected row and sets playedPosition to -1, so clicking that row
     * again stops and releases the player before replaying.
     */
    private final VideoPlayView.CompletionListener completionListener = new VideoPlayView.CompletionListener() {

        @Override
        public void completion(IMediaPlayer player) {
            /**视频播放完成时刷新广告结果*/
            videoCompleted = true;
            refreshAd(selectedPosition);
            playedPosition = -1;
        }
    };

    /**
     * Wires the adapter callbacks, the player listeners, and the RecyclerView attach and scroll
     * listeners; all of them act on the shared player and the selection fields.
     */
    private void initListeners() {
        videoPlayView.setCompletionListener(completionListener);

        // Closing an ad from a row reuses onADClosed to empty the ad container, then releases the
        // player, empties the player's frame and shows that row's cover again so the clip can be
        // started anew.
        videoAdapter.setClickCloseAd(new onCloseAd() {
            @Override
            public void onCloseAd() {
                /**之前加载的广告将会移除*/
                onADClosed(adView);
                // The cast holds because the player is only ever added to FrameLayouts in this
                // class.
                FrameLayout parent = (FrameLayout) videoPlayView.getParent();
                videoPlayView.release();
                if (parent != null && parent.getChildCount() > 0) {
                    parent.removeAllViews();
                    View par = (View) parent.getParent();
                    if (par != null) {
                        RelativeLayout showview = (RelativeLayout) par.findViewById(R.id.showview);
                        showview.setVisibility(VISIBLE);
                    }
                }
            }
        });

        // 处理点赞请求
        videoAdapter.setClickZan(new ClickZan() {
            @Override
            public void onClickZan(int position, View view) {
                clickZanProcess(videoList.get(position), "add_like", view);
            }
        });
        videoPlayView.setPreparedListener(new VideoPlayView.PreparedListener() {

            @Override
            public void prepared(IMediaPlayer player) {
            }
        });

        // The main play path: for a video row it records the selection, hides the close-ad layout,
        // stops the old clip when another row is chosen, removes any ad, detaches the player from
        // its previous row and restores that row's cover, then moves the player into this row's
        // frame and starts the clip link.
        videoAdapter.setClick(new onClick() {
            @Override
            public void onclick(int position, RelativeLayout coverView) {
                // Ad rows have no clip, so clicks on them are ignored.
                if (videoAdapter.getItemViewType(position) != VideoADAdapter.TYPE_AD) {
                    selectedPosition = position;
                    // The holder can be null when the row is not laid out; the close-ad layout is
                    // then left as is.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        View closeView = holder.itemView.findViewById(R.id.close_ll);
                        closeView.setVisibility(GONE);
                    }
                    // Clicking the row that is already playing skips the stop and release, and the
                    // clip is started again from its link below.
                    if (position != playedPosition) {
                        videoPlayView.stop();
                        videoPlayView.release();
                    }
                    /**点击列表项时，关闭广告*/
                    if (adView != null) {
                        adView.destroy();
                    }
                    // A view can have only one parent, so the player is pulled out of its old
                    // frame before being added to the new one; that old row's cover is shown again
                    // and the controller hidden.
                    ViewGroup curParent = (ViewGroup) videoPlayView.getParent();
                    if (curParent != null) {
                        curParent.removeAllViews();
                        View par = (View) curParent.getParent();
                        videoPlayView.setShowContoller(false);
                        if (par != null) {
                            RelativeLayout showview = (RelativeLayout) par.findViewById(R.id.showview);
                            showview.setVisibility(VISIBLE);
                        }
                    }

                    if (videoPlayView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) videoPlayView.getParent();
                        parent.removeAllViews();
                    }
                    // The clicked row is on screen, so its holder exists here; selectedPosition
                    // was just set to position.
                    View view = recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView;
                    itemVideoContainer = (FrameLayout) view.findViewById(R.id.layout_video);
                    itemVideoContainer.removeAllViews();
                    itemVideoContainer.addView(videoPlayView);
                    // Progress updates and the controller are switched on before start so they
                    // cover the new clip from its beginning.
                    videoPlayView.startProgress();
                    videoPlayView.setShowContoller(true);
                    videoPlayView.start(videoList.get(position).getLink());
                    // The title is broadcast so other screens can show what is playing; a play
                    // report goes to the server next.
                    EventBus.getDefault().post(new ClipVideoTitleEvent(videoList.get(position).getTitle()));
                    videoReportProcess(videoList.get(position).getId());
                    playedPosition = position;
                    // Any history entry for this video_id is deleted before a new one is saved, so
                    // each clip has one history record, holding the latest title, poster and link
                    // with video type 1.
                    DataSupport.deleteAll(HistoryInfo.class
                            , "video_id=?", videoList.get(position).getId());
                    ClipVideoBean bean = videoList.get(position);
                    HistoryInfo info = new HistoryInfo();
                    info.setName(bean.getTitle());
                    info.setPoster(bean.getPoster());
                    info.setVideoId(bean.getId());
                    info.setVideoType(1);
                    info.setVideoUrl(bean.getLink());
                    info.save();
                }
            }

        });
        // Every video row that comes on screen gets its cover reset to visible. Only the selected
        // row may hide it again, when the player is playing or VideoStatus() is PAUSED. Only
        // when paused is the player moved back into the row.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                int itemViewType = videoAdapter.getItemViewType(position);
                if (itemViewType != VideoADAdapter.TYPE_AD) {
                    RelativeLayout coverView = (RelativeLayout) view.findViewById(R.id.showview);
                    coverView.setVisibility(VISIBLE);
                    if (position == selectedPosition) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_video);
                        // The row's video frame is emptied first so a recycled row never shows a
                        // player left from another position.
                        fl.removeAllViews();
                        if (videoPlayView != null
                                && (videoPlayView.isPlay() || videoPlayView.VideoStatus() == VideoPlayView.PAUSED)) {
                            coverView.setVisibility(GONE);
                        }

                        // Before addView the player is detached from whatever holds it, since
                        // adding a view that still has a parent throws IllegalStateException.
                        if (videoPlayView.VideoStatus() == VideoPlayView.PAUSED) {
                            if (videoPlayView.getParent() != null) {
                                ViewGroup temp = (ViewGroup) videoPlayView.getParent();
                                temp.removeAllViews();
                            }
                            if (fl.getChildCount() > 0) {
                                fl.removeAllViews();
                            }
                            fl.addView(videoPlayView);
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                // -1 means the view no longer maps to an adapter item, for example after a data
                // change, so there is nothing to clean up.
                if (position == -1) {
                    return;
                }
                if (position == selectedPosition) {
                    FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_video);
                    fl.removeAllViews();
                    if (videoPlayView != null) {
                        // Stop and release run here on the main thread.
                        videoPlayView.stop();
                        videoPlayView.release();
                        // The selection is cleared so a row attached later is not treated as
                        // selected.
                        selectedPosition = -1;
                        playedPosition = -1;
                        // videoContainer is emptied too, in case the player was parked there after
                        // rotating back to portrait.
                        videoContainer.removeAllViews();
                    }
                }
            }
        });
        // Paging: when scrolling stops with the last item visible, the next page is requested.
        // Example: 10 items and last visible index 9 equals 10 - 1, so if nextOffsetId differs
        // from offsetId, offsetId takes it, page goes from 1 to 2 and page 2 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Stays -1 for a layout manager that is not linear, which never matches the
                    // last index of a non-empty list.
                    int lastVisibleItem = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // Equal offsets mean the last response gave no new offset, so no request
                        // is made; offsetId and page stay unchanged.
                        if (offsetId == nextOffsetId) {
                        } else {
                            offsetId = nextOffsetId;
                            page++;
                            initData(page);
                        }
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
     * 重新加载广告
     */
    public void refreshAd(int position) {
        // Saves the row position and its ad container for the ad callbacks, creates the loader
        // once with full width and automatic height, and requests one ad, which arrives in
        // onADLoaded. The row must be on screen, since its holder is looked up directly.
        adPosition = position;
        adContainer = (ViewGroup) recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container);
        if (adLoader == null) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            adLoader = new NativeExpressAD(VRApplication.getContext(), adSize, Define.AD_APP_ID,
                    Define.AD_POS_ID, this);
        }
        adLoader.loadAD(1);
    }

    /**
     * 加载更多广告内容
     * @param count 广告数量
     */
    private void loadMoreAds(int count) {
        // Requests count ads with a fresh loader and inserts them among the rows appended since
        // previousItemCount. Each ad's slot is previousItemCount - 1 + AD_FIRST_INDEX plus
        // AD_INTERVAL per earlier ad, and is used only while it lies inside the current list.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        listAdLoader = new NativeExpressAD(VRApplication.getContext(), adSize, Define.AD_APP_ID, Define.AD_POS_ID,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // All loaded ads are kept for destroyAds, even those that find no slot
                        // below.
                        adViews.addAll(list);
                        for (int i = 0; i < list.size(); i++) {
                            //第一个广告与列表的距离
                            int adFirstIndex = previousItemCount - 1 + AD_FIRST_INDEX;
                            // Example: previousItemCount 10 and 20 items after the page: the first
                            // ad goes to 12 and the count becomes 21, the second to 20 and the
                            // count becomes 22, and the third would need 28, which is not below
                            // 22, so it is skipped.
                            int position = adFirstIndex + i * AD_INTERVAL;
                            if (position < videoAdapter.getItemCount()) {
                                adPositionMap.put(list.get(i), position);
                                videoAdapter.addADViewToPosition(position, list.get(i));
                            }
                        }
                        // addADViewToPosition does not notify, so one full refresh after the loop
                        // shows every inserted ad.
                        videoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView rd) {
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView rd) {
                    }

                    @Override
                    public void onADExposure(NativeExpressADView rd) {
                    }

                    @Override
                    public void onADClicked(NativeExpressADView rd) {
                    }

                    @Override
                    public void onADClosed(NativeExpressADView rd) {
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView rd) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView rd) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView rd) {
                        LogUtils.i(TAG, "onADCloseOverlay");

                    }
                });


        listAdLoader.loadAD(count);
    }


    /**
     * 广告加载成功，取第一个广告放入当前列表项的广告容器
     * @param list
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtils.i(TAG, "onADLoaded: " + list.size());

        // 释放前一个广告视图
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer.getVisibility() != VISIBLE) {
            adContainer.setVisibility(VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }

        adView = list.get(0);
        adView.render();
        adContainer.addView(adView);
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    /***
     * 渲染失败
     * @param rd
     */
    @Override
    public void onRenderFail(NativeExpressADView rd) {
        LogUtils.d(TAG, "onRenderFail");
    }

    /**
     * 渲染成功
     * @param rd
     */
    @Override
    public void onRenderSuccess(NativeExpressADView rd) {
        View adCloseView = recyclerView.findViewHolderForAdapterPosition(adPosition).itemView.findViewById(R.id.close_ll);
        adCloseView.setVisibility(VISIBLE);
        RelativeLayout coverView = (RelativeLayout) recyclerView.findViewHolderForAdapterPosition(adPosition).itemView.findViewById(R.id.showview);
        coverView.setVisibility(GONE);
        LogUtils.d(TAG, "onRenderSuccess");
    }

    /***
     * 曝光
     * @param rd
     */
    @Override
    public void onADExposure(NativeExpressADView rd) {
        LogUtils.d(TAG, "onADExposure");
    }

    /***
     * 点击
     * @param rd
     */
    @Override
    public void onADClicked(NativeExpressADView rd) {
        LogUtils.d(TAG, "onADClicked");
    }

    /***
     * 关闭了广告时
     * @param rd
     */
    @Override
    public void onADClosed(NativeExpressADView rd) {

        if (adContainer != null) {
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
                adContainer.setVisibility(GONE);
            }
        }

        View adCloseView = recyclerView.findViewHolderForAdapterPosition(adPosition).itemView.findViewById(R.id.close_ll);
        adCloseView.setVisibility(GONE);
        // Making the row's cover (showview) visible brings the play cover back once the ad is gone.
        RelativeLayout coverView = (RelativeLayout) recyclerView.findViewHolderForAdapterPosition(adPosition).itemView.findViewById(R.id.showview);
        coverView.setVisibility(VISIBLE);
        LogUtils.d(TAG, "onADClosed");


    }

    /***
     * 当广告点击以后即将离开当前.
     * 应用时回调(广告跳转到了外部浏览器)
     * @param rd
     */
    @Override
    public void onADLeftApplication(NativeExpressADView rd) {
        LogUtils.d(TAG, "onADLeftApplication");
    }

    /***
     * 移动视频页广告打开回调.
     * @param rd
     */
    @Override
    public void onADOpenOverlay(NativeExpressADView rd) {
        LogUtils.d(TAG, "onADOpenOverlay");
    }

    /***
     * 移动视频页广告关闭回调.
     * @param rd
     */
    @Override
    public void onADCloseOverlay(NativeExpressADView rd) {
        LogUtils.i(TAG, "onADCloseOverlay");
    }


    public interface onClick {
        void onclick(int position, RelativeLayout coverView);
    }

    public interface onCloseAd {
        /**
         * 关闭广告
         */
        public void onCloseAd();
    }


    public void onStart() {

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {

    }

    /**
     * 销毁广告视图
     */
    protected void destroyAds() {
        // Destroys every list ad loaded so far; the entries themselves stay in adViews.
        if (adViews != null) {
            for (NativeExpressADView adView : adViews) {
                adView.destroy();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoPlayView != null) {
            videoPlayView.onChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullScreen = false;
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // NoScrollViewPagerEvent(true) lets the surrounding pager swipe again; the
                // landscape branch posts false to block it.
                EventBus.getDefault().post(new NoScrollViewPagerEvent(true));
                fullScreenContainer.setVisibility(GONE);
                fullScreenContainer.removeAllViews();
                recyclerView.setVisibility(VISIBLE);
                //selectedposion不是-1且在屏幕范围里
                if (selectedPosition != -1
                        && selectedPosition <= layoutManager.findLastVisibleItemPosition()
                        && selectedPosition >= layoutManager.findFirstVisibleItemPosition()) {
                    View view = recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView;
                    FrameLayout fl = (FrameLayout) view.findViewById(R.id.layout_video);
                    fl.removeAllViews();
                    fl.addView(videoPlayView);
                    videoPlayView.setShowContoller(true);
                    if (videoCompleted) {
                        // The player's parent is the frame just filled, and that frame's parent is
                        // the row view holding the cover.
                        View par = (View) ((FrameLayout) videoPlayView.getParent()).getParent();
                        RelativeLayout showview = (RelativeLayout) par.findViewById(R.id.showview);
                        showview.setVisibility(VISIBLE);
                        videoCompleted = false;
                    }
                } else {
                    videoContainer.removeAllViews();
                    videoContainer.addView(videoPlayView);
                    videoPlayView.setShowContoller(false);
                }
                // Called in both portrait cases, after the player has reached its new container.
                videoPlayView.setContorllerVisiable();
                /**显示tablayout*/
                ((MainActivity) context).showTabBar();
                if (showListener != null) {
                    showListener.OnClickShow();
                }
            } else {
                isFullScreen = true;
                EventBus.getDefault().post(new NoScrollViewPagerEvent(false));
                // When the player has no parent, because nothing has been played, nothing moves,
                // yet isFullScreen is still set and pager swipes are blocked.
                ViewGroup viewGroup = (ViewGroup) videoPlayView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                    ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    WindowManager windowManager = ((Activity) context).getWindowManager();
                    // The display size is read after the full-screen flag is set, and the player
                    // is given exactly that width and height.
                    int width = windowManager.getDefaultDisplay().getWidth();
                    int height = windowManager.getDefaultDisplay().getHeight();
                    fullScreenContainer.addView(videoPlayView, new FrameLayout.LayoutParams(width, height));
                    recyclerView.setVisibility(GONE);
                    fullScreenContainer.setVisibility(VISIBLE);
                    ((MainActivity) context).hideTabBar();
                    if (hideListener != null) {
                        hideListener.OnClickHide();
                    }
                }
            }
        } else {
            isFullScreen = false;
            // With no player there is nothing to move, so the list is just redrawn and shown.
            videoAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(VISIBLE);
            fullScreenContainer.setVisibility(GONE);
        }
    }

    /**
     * Callbacks for the host, fired after the player enters full screen (hide) or returns to
     * portrait (show).
     */
    public interface OnClickHideListener {
        void OnClickHide();
    }

    public interface OnClickShowListener {
        void OnClickShow();
    }

    /**
     * 获得短视频真实播放地址进度
     */
    public void getPathRealUrlProcess(String id) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_id", id);
        params.put("part", "1");
        params.put("type", "1");
        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        OkHttpHelper
                .getinstance()
                .post(context, "https://api.videoapp.example/api/play/realurl", params, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                    }

                    @Override
                    public void onSuccess(Response response, Object result) {
                        try {
                            JSONObject json = new JSONObject((String) result);
                            if (json.optInt("ret") == 0) {
                                JSONObject dataObj = json.getJSONObject("data");
                                videoPlayView.start(dataObj.optString("url"));
                                itemVideoContainer.addView(videoPlayView);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                    }

                });
    }

    /**
     * 点击列表项后的视频播放上报
     */
    public void videoReportProcess(String id) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_type", "1");
        params.put("video_id", id + "");
        params.put("device_id", VRApplication.getApp().getDeviceUuid());
        params.put("device_type", "1");
        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        OkHttpHelper
                .getinstance()
                .post(getContext(), "https://api.videoapp.example/api/play/report", params, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                    }

                    @Override
                    public void onSuccess(Response response, Object result) {
                        try {
                            new JSONObject((String) result).optInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                    }

                });
    }

    /**
     * position is the adapter position of the row; view is the clicked like layout, whose children
     * are updated after a successful request.
     */
    public interface ClickZan {
        void onClickZan(int position, View view);
    }

    /***
     * 点赞
     * @param type add_like
     */
    public void clickZanProcess(final ClipVideoBean videoBean, String type, final View view) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("clip_id", videoBean.getId());
        params.put("op", type);
        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        OkHttpHelper
                .getinstance()
                .post(context, "https://api.videoapp.example/api/clip/op", params, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                    }

                    @Override
                    public void onSuccess(Response response, Object result) {

                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            if (jsonObject.optInt("ret") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                int isLike = data.optInt("is_like");
                                String likeNum = data.optString("like_num");
                                videoBean.setIsLike(isLike);
                                videoBean.setLikeNum(likeNum);
                                // The lookup searches within the clicked layout, so the icon and
                                // count must be its descendants.
                                ImageView zanIcon = (ImageView) view.findViewById(R.id.af_img_feeds_zan);
                                TextView zanCount = (TextView) view.findViewById(R.id.af_tv_feeds_zan_num);
                                // The icon is set to the liked state whatever is_like the reply
                                // carried.
                                zanIcon.setImageResource(R.drawable.thumbup_select);
                                zanCount.setText(likeNum);
                                zanCount.setTextColor(context.getResources().getColor(R.color.orange_color));
                            } else if (jsonObject.optInt("ret") == -2) {
                                //没有登录成功
                                ToastUtil.showLongToast(getContext(), "请先登录");
                                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                    }

                });
    }

    /**
     * The host sets this to react when the player enters full screen; it may stay null.
     */
    public void setHideListener(OnClickHideListener listener) {
        hideListener = listener;
    }

    public void setShowListener(OnClickShowListener listener) {
        showListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (videoPlayView == null) {
            videoPlayView = new VideoPlayView(context);
            videoPlayView.setCompletionListener(completionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        if (videoContainer != null) {
            if (selectedPosition != -1) {
                ViewGroup viewGroup = (ViewGroup) videoPlayView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
            }
            videoPlayView.stop();
            videoPlayView.release();
            videoPlayView.onDestroy();
            videoPlayView = null;
        }
    }

    /**
     * Reloads page 1 after login, with the Authorization header built from the current token.
     * As with pull-to-refresh, offsetId is reset to 0 here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginedRefresh(LoginRefreshEvent event) {
        offsetId = 0;
        if (videoPlayView != null) {
            videoPlayView.stop();
            videoPlayView.release();
        }
        page = 1;
        initData(page);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutRefreshEvent(LogoutRefreshEvent event) {
        offsetId = 0;
        if (videoPlayView != null) {
            videoPlayView.stop();
            videoPlayView.release();
        }
        page = 1;
        initData(page);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(ClickZanEvent event) {
        int position = getVideoIndexById(event.clipVideo.getId());
        if (position >= 0) {
            videoList.remove(position);
            videoList.add(position, event.clipVideo);
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpStopVideo(JumpStopVideoEvent event) {
        videoPlayView.stop();
        videoPlayView.release();
        if (playedPosition != -1) {
            ViewGroup viewGroup = (ViewGroup) videoPlayView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
                View view = (View) viewGroup.getParent();
                if (view != null) {
                    RelativeLayout showview = (RelativeLayout) view.findViewById(R.id.showview);
                    showview.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseStopVideo(OnPause2StopVideo event) {
        // Branch order matters: LOADING is tested before isPlay() in each mode. Outside full
        // screen, LOADING stops the player and re-shows the row cover. A playing player is only
        // paused, in either mode. In full screen, LOADING also restores the list and forces
        // portrait.
        if ((videoPlayView.VideoStatus() == VideoPlayView.LOADING) && !isFullScreen) {
            videoPlayView.stop();
            videoPlayView.release();
            if (playedPosition != -1) {
                ViewGroup viewGroup = (ViewGroup) videoPlayView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                    View view = (View) viewGroup.getParent();
                    if (view != null) {
                        RelativeLayout showview = (RelativeLayout) view.findViewById(R.id.showview);
                        showview.setVisibility(VISIBLE);
                    }
                }
            }
        } else if (videoPlayView.isPlay() && !isFullScreen) {
            videoPlayView.mediaPlayer.pause();
        } else if (videoPlayView.isPlay() && isFullScreen) {
            videoPlayView.mediaPlayer.pause();
        } else if ((videoPlayView.VideoStatus() == VideoPlayView.LOADING) && isFullScreen) {
            videoPlayView.stop();
            videoPlayView.release();
            recyclerView.setVisibility(VISIBLE);
            fullScreenContainer.setVisibility(GONE);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /***
     * 根据视频id获得在列表的视频位置
     * @param id VideoBean对象的id
     * @return
     */
    private int getVideoIndexById(String id) {
        int position = -1;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getId().equals(id)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /***
     * Description 微视广告适配器
     */

    public class VideoADAdapter extends RecyclerView.Adapter<VideoADAdapter.VideoViewHolder> {
        static final int TYPE_VIDEO = 0;
        static final int TYPE_AD = 1;

        /**
         * Set by initListeners through the setters below; every use checks for null first.
         */
        private onClick clickListener;
        private ClickZan clickZanListener;
        private Context context;
        private List<Object> items;
        private onCloseAd closeAdListener;


        public VideoADAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoViewHolder videoViewHolder = null;
            if (viewType == TYPE_AD) {
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ad, null);
                videoViewHolder = new VideoViewHolder(adView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null);
                itemView.setTag(new VideoViewHolder(itemView));
                videoViewHolder = new VideoViewHolder(itemView);
            }
            return videoViewHolder;
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_AD) {
                if (holder.adContainer.getVisibility() != VISIBLE) {
                    holder.adContainer.setVisibility(VISIBLE);
                }

                NativeExpressADView adView = (NativeExpressADView) items.get(position);
                // Recorded on every bind, so the map follows an ad after positions shift.
                adPositionMap.put(adView, position);
                if (holder.adContainer.getChildCount() > 0
                        && holder.adContainer.getChildAt(0) == adView) {
                } else {
                    if (holder.adContainer.getChildCount() > 0) {
                        holder.adContainer.removeAllViews();
                    }
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    holder.adContainer.addView(adView);
                    adView.render();
                }
            } else if (itemViewType == TYPE_VIDEO) {
                holder.update(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof NativeExpressADView) {
                return TYPE_AD;
            }
            return TYPE_VIDEO;
        }

        /**
         * 增加特定位置一个ad view
         */

        public void addADViewToPosition(int position, NativeExpressADView adView) {
            if (position >= 0 && position < items.size() && adView != null) {
                items.add(position, adView);
            }
        }

        /**
         * 移除一个ad view
         * @param position 要移除ad view的位置
         * @param adView
         */
        public void removeADView(int position, NativeExpressADView adView) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, items.size() - 1);
        }

        public void setClickZan(ClickZan clickZan) {
            this.clickZanListener = clickZan;
        }

        public void setClick(onClick click) {
            this.clickListener = click;
        }

        public void setClickCloseAd(onCloseAd closeAd) {
            this.closeAdListener = closeAd;
        }

        /**
         * One holder class serves both row types; findViewById returns null for ids missing from a
         * layout, so ad rows only use adContainer here.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            FrameLayout videoContainer;
            RelativeLayout messageLayout;
            TextView titleText, durationText;
            SimpleDraweeView uploaderAvatar;
            TextView uploaderName;
            LinearLayout zanLayout, commentLayout;
            LinearLayout uploaderLayout;
            RelativeLayout coverView;
            SimpleDraweeView coverImage;
            TextView zanCountText, commentCountText;
            ImageView zanIcon;
            private ViewGroup adContainer;
            private RelativeLayout closeAdLayout;
            private ImageView closeAdButton;
            private int boundPosition;

            public VideoViewHolder(View itemView) {
                super(itemView);
                videoContainer = (FrameLayout) itemView.findViewById(R.id.layout_video);
                coverView = (RelativeLayout) itemView.findViewById(R.id.showview);
                titleText = (TextView) itemView.findViewById(R.id.video_title);
                coverImage = (SimpleDraweeView) itemView.findViewById(R.id.image_bg);
                durationText = (TextView) itemView.findViewById(R.id.tv_video_duration);
                messageLayout = (RelativeLayout) itemView.findViewById(R.id.msg_layout);
                commentLayout = (LinearLayout) itemView.findViewById(R.id.af_layout_comment);
                zanLayout = (LinearLayout) itemView.findViewById(R.id.af_layout_zan);
                zanIcon = (ImageView) itemView.findViewById(R.id.af_img_feeds_zan);
                zanCountText = (TextView) itemView.findViewById(R.id.af_tv_feeds_zan_num);
                commentCountText = (TextView) itemView.findViewById(R.id.af_tv_feeds_comment_num);
                adContainer = (ViewGroup) itemView.findViewById(R.id.container);
                closeAdButton = (ImageView) itemView.findViewById(R.id.real_close_ad);
                uploaderAvatar = (SimpleDraweeView) itemView.findViewById(R.id.img_user);
                uploaderName = (TextView) itemView.findViewById(R.id.user_name);
                uploaderLayout = (LinearLayout) itemView.findViewById(R.id.ll_upload);
                closeAdLayout = (RelativeLayout) itemView.findViewById(R.id.close_ll);
            }

            /**
             * Binds the clip at position and installs listeners that capture this position and
             * bean at bind time. Each bind also posts a title-visible event, formats the duration,
             * loads the avatar as a circle and sizes the cover image to the screen width.
             */
            public void update(final int position) {
                boundPosition = position;
                final ClipVideoBean bean = (ClipVideoBean) items.get(position);
                titleText.setText(bean.getTitle());

                EventBus.getDefault().post(new ClipVideoTitleVisibleEvent(true));
                durationText.setText(Utils.timeParse(bean.getDuration().longValue()));
                zanCountText.setText(bean.getLikeNum());
                commentCountText.setText(bean.getCommentNum());
                uploaderName.setText(bean.getUploader_name());
                uploaderAvatar.setHierarchy(FrescoUtils.createCircleImage(getResources(), R.mipmap.image_null));
                uploaderAvatar.setImageURI(Uri.parse(bean.getUploader_poster()));

                String thumb = bean.getPoster();
                Uri uri = Uri.parse(thumb);
                int displayWith = DensityUtil.getScreenWidthAndHeight(context).x;
                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                params.width = displayWith;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                coverImage.setLayoutParams(params);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                // Passing the old controller lets Fresco reuse it when the row is recycled instead
                // of building a fresh one.
                AbstractDraweeController controller = controllerBuilder.setOldController(coverImage.getController()).setImageRequest(request).build();
                coverImage.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());


                coverImage.setController(controller);
                coverView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("CXL", "onClick: " + v.getVisibility());
                        // The cover is hidden before the callback, which puts the player into this
                        // row's frame.
                        coverView.setVisibility(GONE);
                        if (clickListener != null) {
                            clickListener.onclick(position, coverView);
                        }
                    }
                });
                messageLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // JumpStopVideoEvent is posted first so jumpStopVideo stops the player
                        // before the detail screen opens with this bean under the "clipVideoBean"
                        // key.
                        EventBus.getDefault().post(new JumpStopVideoEvent());
                        Intent intent = new Intent(context, HotActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("clipVideoBean", bean);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                commentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new JumpStopVideoEvent());
                        Intent intent = new Intent(context, HotActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("clipVideoBean", bean);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // is_like 1 shows the selected thumb in orange; any other value shows the default
                // icon and color.
                if (bean.getIsLike() == 1) {
                    zanIcon.setImageResource(R.drawable.thumbup_select);
                    zanCountText.setTextColor(context.getResources().getColor(R.color.orange_color));
                } else {
                    zanIcon.setImageResource(R.drawable.thumbup_defult);
                    zanCountText.setTextColor(context.getResources().getColor(R.color.text_level_2));
                }
                zanLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only unliked clips send a request; the outer handler always sends
                        // add_like, so a liked clip cannot be unliked from the list.
                        if (clickZanListener != null && bean.getIsLike() != 1) {
                            clickZanListener.onClickZan(position, v);
                        }
                    }
                });

                /**
                 * 关闭广告按钮
                 */
                closeAdButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeAdListener != null) {
                            View adCloseView = itemView.findViewById(R.id.close_ll);
                            // The close-ad layout is hidden before onCloseAd removes the ad and
                            // restores the row's cover.
                            adCloseView.setVisibility(GONE);
                            closeAdListener.onCloseAd();
                        }
                    }
                });
                /**
                 * 上传者头像
                 */
                uploaderLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // uploader_id is 0 when the server sent none, and then no uploader page
                        // opens.
                        if (bean.getUploader_id() != 0) {
                            Intent intent = new Intent(context, UploaderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("clipVideoBean", bean);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * 防止重复点击
         */
        public abstract class NoDoubleClickListener implements View.OnClickListener {

            public static final int CLICK_INTERVAL_MS = 300;

            /**
             * Starts at 0, so the first click always passes given any current wall-clock time.
             */
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long current = Calendar.getInstance().getTimeInMillis();
                LogUtils.d("CXL", "current = " + current);
                LogUtils.d(current);
                if (current - lastClickTime > CLICK_INTERVAL_MS) {
                    lastClickTime = current;
                    onSafeClick(v);
                }
            }

            protected abstract void onSafeClick(View v);
        }

    }


}
