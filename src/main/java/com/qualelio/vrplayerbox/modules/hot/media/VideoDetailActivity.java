/*
 * Shows the detail page for one video whose id and optional poster URL arrive as intent extras. It
 * loads the video's data from a server info call, then fills the header, rating, metadata,
 * synopsis, three recommendation tiles and, for a series, a paged episode picker. Play, episode
 * and download actions each post the video id and a part number to a real-URL endpoint with a
 * bearer token. The reply then starts the player and logs a history row, or saves a LitePal
 * download record and opens the downloads screen. State is shared with the player through static
 * fields on the player activities and through SharedPreferences keys. EventBus login, logout and
 * ad events rerun the info load or load an interstitial ad.
 */
package com.qualelio.vrplayerbox.modules.hot.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.BaseActivity;
import com.qualelio.vrplayerbox.Define;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.hot.MyScrollView;
import com.qualelio.vrplayerbox.modules.hot.media.event.VideoDetailClickZanEvent;
import com.qualelio.vrplayerbox.modules.main.DownloadVideoInfo;
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.main.downloadActivity;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.httpserver.utils.DialogHelper;
import com.qualelio.vrplayerbox.modules.video.PlayerActivity;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoBean;
import com.qualelio.vrplayerbox.modules.video.down.dao.SqliteDao;
import com.qualelio.vrplayerbox.modules.video.down.entity.DownloadFile;
import com.qualelio.vrplayerbox.modules.video.down.service.DownloadService;
import com.qualelio.vrplayerbox.modules.video.event.GdtIntersitialEvent;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DataCleanManager;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.ExpandableTextView;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.Utils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Implements the custom scroll view's listener so that onScrollChanged can fade the top bar from
 * transparent to solid black as the page scrolls.
 */
public class VideoDetailActivity extends BaseActivity implements MyScrollView.ScrollViewListener {

    /**
     * Id text taken from the "video_id" extra. It is sent as-is to every real-URL, report and
     * history call, and a part number is appended to it to key per-episode download records.
     */
    String videoId;
    String posterUrl;
    private String videoTitle;
    private TextView titleView;
    private TextView ratingText;
    private TextView yearText;
    private TextView durationText;
    private TextView areaText;
    private TextView typeText;
    private TextView sizeText;
    private TextView actorText;
    private ExpandableTextView introText;
    private SimpleDraweeView posterImage;
    private LinearLayout playLayout;

    private ImageView playImage;
    private TextView playText;
    private SimpleDraweeView firstImage;
    private TextView firstName;
    private TextView firstQuality;
    private TextView firstStar;
    private SimpleDraweeView secondImage;
    private TextView secondName;
    private TextView secondQuality;
    private TextView secondStar;
    private SimpleDraweeView thirdImage;
    private TextView thirdName;
    private TextView thirdQuality;
    private TextView thirdStar;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private String realUrl;
    private RatingBar ratingBar;
    private List<ChoiceVideoBean> recommendList = new ArrayList<>();
    private ChoiceVideoBean currentChoice;
    private LinearLayout recommendLayout;
    private String linkUrl;
    /**
     * Size parsed from the info response's "size" field. It is 0 when the field is empty, and 0
     * also hides the size label.
     */
    private int videoSize;
    private DownloadFile pendingDownload;
    private LinearLayout ratingLayout;
    private ImageView downloadImage;
    private int videoFormat;
    /**
     * Sent as "video_type" in the play report and stored as the type on history and download
     * records. The real-URL calls send the literal "2" instead of reading this constant.
     */
    static public final int VIDEO_TYPE = 2;
    private RelativeLayout firstContainer;
    private RelativeLayout secondContainer;
    private RelativeLayout thirdContainer;
    private LinearLayout commentLayout;
    /**
     * Numeric id from the info response. Only the favorite call uses it; every other request sends
     * the intent's text id.
     */
    private int remoteVideoId;
    private Bitmap coverBitmap;
    private RelativeLayout titleBar;
    private LinearLayout backLayout;
    private TextView headTitle;
    /**
     * Raw "for_download" value. 1 keeps the download icon visible. The value is also stored as the
     * MP4 marker on download records, and it picks the .mp4 or .ts name for episode downloads.
     */
    private int downloadFlag;
    private boolean canDownload;
    /**
     * 1 marks a series. It turns on the episode picker, makes the download icon open the
     * multi-select dialog, and makes the play button write the episode preferences.
     */
    int tvFlag;
    /**
     * Episode count from "parts_num". It sizes both the paged episode picker and the list in the
     * download dialog.
     */
    int partsCount;
    private LinearLayout tabLayout;
    private ViewPager detailPager;
    private ImageView actionImage;
    private LinearLayout adLayout;
    private ViewGroup bannerContainer;
    private BannerView bannerView;

    /**
     * One map per episode, whose key "image" holds the episode number as text, from "1" up to
     * partsCount. buildEpisodePages slices it ten at a time.
     */
    private List<Map<String, Object>> episodeItems = new ArrayList<>();
    private int episodeOffset = 0;
    /**
     * One GridView per page of ten episodes, replaced by a new list on each rebuild. Its length
     * equals episodeRanges' length for any positive count, so a tab index and a page index point
     * to the same range.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Zero-based positions ticked in the download dialog; the dialog adds one to turn each into a
     * part number. downloadPart compares its count of finished replies with this list's size, so
     * the list must stay intact until every part request has replied.
     */
    private List<Integer> selectedParts = new ArrayList<>();
    private XuanJiPageAdapter pageAdapter;
    private RelativeLayout topTitleLayout;
    /**
     * Pixel height of the top bar, measured after the first layout. Scroll offsets from 0 up to
     * this value fade the bar in.
     */
    private int titleBarHeight;
    private MyScrollView scrollView;
    private ImageView collectImage;
    /**
     * 1 when the server reports the video as a favorite. toggleFavorite sends the opposite
     * operation and then stores whatever state the server returns.
     */
    private int favoriteState;
    private LinearLayout scrollLayout;
    private ViewPager episodePager;
    private HorizontalScrollView tabScroll;
    private String[] tabTitles = null;
    private TextView[] tabViews = null;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    private GridView gridView;
    private boolean isLoaded = false;
    private ImageView iconImage;
    private Handler handler = new Handler();
    /**
     * Counts episode download replies with ret 0 during one batch. It is reset to 0 when it
     * reaches the selection size.
     */
    private int pendingCount = 0;
    MyGridViewAdapter gridAdapter;
    private LinearLayout episodeLayout;
    /**
     * Created in the field initializer with this activity as its context, which happens before
     * onCreate runs.
     */
    SqliteDao sqliteDao = new SqliteDao(this);
    /**
     * Tab labels such as "1-10", "11-20" and "21-25", one per page of the episode pager.
     */
    List<String> episodeRanges = new ArrayList<>();
    String currentPoster;
    /**
     * Set true by the download icon and false by the play button. requestPlayUrl branches on it.
     */
    boolean downloadMode;
    InterstitialAD interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.activity_video_detail);
        // Registered here and unregistered in onDestroy, so the login, logout and interstitial
        // subscribers only fire while this page exists.
        EventBus.getDefault().register(this);
        //广告条
        initBanner();
        //视频详情
        initViews();
        // Order matters here. initViews must fill every view field before loadVideoInfo, because
        // both the poster step and the response callback write into those views. bindListeners
        // then attaches clicks to the same views.
        loadVideoInfo();
        bindListeners();
        setupScrollListener();
    }

    //视频详情
    private void initViews() {
        retryLayout = (LinearLayout) findViewById(R.id.ll_down);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
        LinearLayout videoDetailBack = (LinearLayout) findViewById(R.id.head_back);
        videoDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        collectImage = (ImageView) findViewById(R.id.collect);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        topTitleLayout = (RelativeLayout) findViewById(R.id.top_title_lay);

        //选集
        episodeLayout = (LinearLayout) findViewById(R.id.videodetail_xuanji_lay);
        // Looked up inside the episode section, so the pager used for episode pages is the one in
        // that included layout.
        episodePager = (ViewPager) episodeLayout.findViewById(R.id.videodetail_viewPager);
        scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
        posterImage = (SimpleDraweeView) findViewById(R.id.video_detail_image);
        titleView = (TextView) findViewById(R.id.video_detail_title);
        ratingLayout = (LinearLayout) findViewById(R.id.pingfen_lay);
        ratingBar = (RatingBar) findViewById(R.id.video_ratingbar);
        ratingText = (TextView) findViewById(R.id.video_detail_pingfen);
        sizeText = (TextView) findViewById(R.id.video_size);
        playLayout = (LinearLayout) findViewById(R.id.video_detail_play);

        playImage = (ImageView) findViewById(R.id.video_detail_play_image);
        playText = (TextView) findViewById(R.id.video_detail_play_text);
        commentLayout = (LinearLayout) findViewById(R.id.comment_num_lay);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);

        detailPager = (ViewPager) findViewById(R.id.videodetail_viewPager);
        yearText = (TextView) findViewById(R.id.video_year);
        durationText = (TextView) findViewById(R.id.video_during);
        areaText = (TextView) findViewById(R.id.video_area);
        typeText = (TextView) findViewById(R.id.video_type);
        actorText = (TextView) findViewById(R.id.video_actor);

        introText = (ExpandableTextView) findViewById(R.id.video_detail_intro);
        recommendLayout = (LinearLayout) findViewById(R.id.recommend_lay);
        //推荐
        LinearLayout thirdInc = (LinearLayout) findViewById(R.id.thrid_video_detail_layout);
        firstLayout = (LinearLayout) thirdInc.findViewById(R.id.first_layout);
        firstContainer = (RelativeLayout) thirdInc.findViewById(R.id.video_first);
        firstImage = (SimpleDraweeView) thirdInc.findViewById(R.id.first_video_image);
        firstQuality = (TextView) thirdInc.findViewById(R.id.first_video_quality);
        firstStar = (TextView) thirdInc.findViewById(R.id.first_video_star);
        firstName = (TextView) thirdInc.findViewById(R.id.first_video_name);

        secondLayout = (LinearLayout) thirdInc.findViewById(R.id.second_layout);
        secondContainer = (RelativeLayout) thirdInc.findViewById(R.id.video_second);
        secondImage = (SimpleDraweeView) thirdInc.findViewById(R.id.second_video_image);
        secondQuality = (TextView) thirdInc.findViewById(R.id.second_video_quality);
        secondStar = (TextView) thirdInc.findViewById(R.id.second_video_star);
        secondName = (TextView) thirdInc.findViewById(R.id.second_video_name);
        thirdLayout = (LinearLayout) thirdInc.findViewById(R.id.thrid_layout);
        thirdContainer = (RelativeLayout) thirdInc.findViewById(R.id.video_thrid);
        thirdImage = (SimpleDraweeView) thirdInc.findViewById(R.id.thrid_video_image);
        thirdQuality = (TextView) thirdInc.findViewById(R.id.thrid_video_quality);
        thirdStar = (TextView) thirdInc.findViewById(R.id.thrid_video_star);
        thirdName = (TextView) thirdInc.findViewById(R.id.thrid_video_name);
        iconImage = (ImageView) findViewById(R.id.icon_iv);

        titleBar = (RelativeLayout) findViewById(R.id.top_title_lay);
        backLayout = (LinearLayout) findViewById(R.id.head_back);
        headTitle = (TextView) findViewById(R.id.head_title);
        downloadImage = (ImageView) findViewById(R.id.download);

    }

    //广告条
    private void initBanner() {
        // The banner view is added to its container at once, but only onADReceiv makes the
        // container visible. onNoAD only logs the error code and message, and a click calls
        // clickAdReport.
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        this.bannerView = new BannerView(this, ADSize.BANNER, Define.GDT_APP_ID, Define.GDT_BANNER_POS_ID);
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                LogUtils.i("AD_DEMO", "ONBannerReceive");
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                clickAdReport();
            }

        });
        bannerContainer.addView(bannerView);
        bannerView.loadAD();
    }

    //请求视频详情的服务器连接
    private void loadVideoInfo() {
        // Extras are read on every call, so a reload triggered by login, logout or the retry tap
        // asks for the same video id again.
        Intent intent = getIntent();
        videoId = intent.getStringExtra("video_id");
        posterUrl = intent.getStringExtra("video_poster");
        // With a poster extra, the cover and the blurred background are drawn from it before the
        // network reply arrives. The success branch later redraws both from the server's poster.
        // setOldController hands Fresco the view's current controller so it can be reused.
        if (posterUrl != null) {
            //显示视频封面图片
            Uri uri = Uri.parse(posterUrl);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setOldController(posterImage.getController());
            AbstractDraweeController controller = builder.setImageRequest(request).build();
            posterImage.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());
            posterImage.setController(controller);

            ImageLoader.loadImageBlur((RelativeLayout) findViewById(R.id.rl_bg), posterUrl);

        }
        TreeMap<String, String> params = new TreeMap<>();
        final String url = "https://api.videobox.example/api/play/vinfo";
        params.put("id", videoId);
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        // A missing token becomes an empty string, so a signed-out request carries "Bearer " with
        // nothing after it. Every request below builds its header the same way.
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // On a transport failure the spinner is hidden and the text turns into a retry
                // prompt. The retry layout stays on screen, and tapping it reruns this method.
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }

            @Override
            public void onSuccess(Response response, Object result) {

                try {
                    // Only ret 0 fills the page; any other ret leaves the loading layout as it
                    // was. Any exception, such as a missing "data" or "rec_list" or a non-numeric
                    // star or size, jumps to the catch. The catch hides the loading layout and
                    // keeps whatever fields were filled before the throw.
                    JSONObject jsonResult = new JSONObject((String) result);
                    int ret = jsonResult.optInt("ret");
                    if (ret == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        //收藏
                        favoriteState = data.optInt("is_favorite");
                        collectImage.setSelected(favoriteState == 1);
                        remoteVideoId = data.optInt("id");
                        String title = data.optString("title");
                        videoTitle = data.optString("title");
                        titleView.setText(title);
                        // These static fields are read by the player screens. onResume later
                        // copies this page's title back into the name field.
                        PlayerActivity.currentVideoName = title;  //全局 功能 名称
                        videoFormat = data.optInt("format");   //视频格式
                        VideoPlayerActivity.videoFormat = videoFormat;   //播放器中的 全局功能
                        currentPoster = data.optString("poster");
                        //图片路径
                        Uri uri = Uri.parse(currentPoster);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                .setOldController(posterImage.getController());
                        AbstractDraweeController controller = builder.setImageRequest(request).build();
                        //图片设置
                        posterImage.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());
                        posterImage.setController(controller);
                        ImageLoader.loadImageBlur((RelativeLayout) findViewById(R.id.rl_bg), currentPoster);

                        String ratingStr = data.optString("star");  //评分
                        // The star text is halved for the rating bar, so "8.6" shows as 4.3 and an
                        // empty value shows as 0. A value that is not a number throws into the
                        // catch below.
                        ratingBar.setRating(ratingStr.isEmpty() ? 0 : Float.parseFloat(ratingStr) / 2);
                        ratingText.setText(ratingStr);
                        String actorStr = data.optString("actor");   //演员信息
                        if (actorStr != null) {
                            actorText.setText(actorStr);
                        } else {
                            actorText.setVisibility(View.GONE);
                        }
                        String year = data.optString("year");
                        if (year != null) {
                            yearText.setText(year);
                        } else {
                            yearText.setVisibility(View.GONE);   //年份
                        }
                        String area = data.optString("area");   //地区
                        if (area != null) {
                            areaText.setText(area);
                        } else {
                            areaText.setVisibility(View.GONE);
                        }
                        String durationStr = data.optString("duration");   //时长
                        if (durationStr != null) {
                            durationText.setText(durationStr + "分钟");
                        }
                        String categoryName = data.optString("category_name");   //分类
                        if (categoryName != null) {
                            typeText.setText(categoryName);
                        }
                        String sizeStr = data.optString("size");
                        if (sizeStr != null && !sizeStr.isEmpty()) {
                            // The size text is parsed as an int twice, once for the formatted
                            // label and once for videoSize. A non-integer string throws into the
                            // catch.
                            String fileSize = DataCleanManager.getFormatSizeM(Integer.parseInt(sizeStr));
                            sizeText.setText("大小：" + fileSize);  //显示文件大小
                            videoSize = Integer.parseInt(sizeStr);
                        } else {
                            sizeText.setText("");
                            videoSize = 0;
                        }
                        // Downloads are allowed only for a value of exactly 1. Any other value
                        // hides the download icon for this page.
                        downloadFlag = data.optInt("for_download");
                        if (downloadFlag == 1) {
                            canDownload = true;
                        } else {
                            canDownload = false;
                            downloadImage.setVisibility(View.GONE);    //隐藏下载
                        }
                        if (videoSize == 0) {
                            sizeText.setVisibility(View.GONE);
                        }
                        tvFlag = data.optInt("is_tv");
                        // Stored under "isTV" as the decimal text of the flag, for example "1" for
                        // a series.
                        SharePreferenceUtil.putString(VideoDetailActivity.this, "isTV", tvFlag + "");  //是一个连续剧 还是一个单纯的视频
                        partsCount = data.optInt("parts_num");
                        // Runs during parsing, so the episode picker is built from this response's
                        // flag and count. For a non-series it hides the episode section.
                        setupParts(tvFlag, partsCount);
                        linkUrl = data.optString("link");
                        // The synopsis is wrapped in font tags and rendered with Html.fromHtml,
                        // giving a grey label followed by dark text.
                        String desc = "<font color='#7f7f7f'>影片简介：</font><font color='#222222'>" + data.optString("desc") + "</font>";
                        introText.setText(Html.fromHtml(desc));
                        videoFormat = data.optInt("format");
                        JSONArray recommendArray = data.getJSONArray("rec_list");
                        // Each rec_list entry becomes a ChoiceVideoBean appended to recommendList.
                        // bindRecommend uses only list indices 0 to 2, so any entries after the
                        // third are not displayed.
                        for (int i = 0; i < recommendArray.length(); i++) {
                            JSONObject recommendObj = recommendArray.getJSONObject(i);
                            String recommendName = recommendObj.optString("title");
                            String posterStr = recommendObj.optString("poster");
                            String starNum = recommendObj.optString("star");
                            String qualityStr = recommendObj.optString("quality");
                            String videoId = recommendObj.optString("id");
                            currentChoice = new ChoiceVideoBean(recommendName, posterStr, starNum, qualityStr, videoId);
                            recommendList.add(currentChoice);
                        }
                        bindRecommend(recommendList);
                        retryLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    retryLayout.setVisibility(View.GONE);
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
     * Copies the trimmed title shown on this page back into the player's static name. onResume
     * calls it, so returning here from another detail page restores this video's name; before the
     * info reply it copies an empty title.
     */
    public void getVideoDetailTitle() {
        if (titleView != null)
            PlayerActivity.currentVideoName = titleView.getText().toString().trim();
    }

    /**
     * Loops over the list but acts only on indices 0, 1 and 2, filling the matching tile with
     * poster, title, quality and star. The quality label is hidden when its text is empty. A list
     * shorter than three leaves the remaining tiles untouched.
     */
    private void bindRecommend(final List<ChoiceVideoBean> recommendList) {
        for (int i = 0; i < recommendList.size(); i++) {
            if (i == 0) {
                Uri uri = Uri.parse(recommendList.get(i).getPoster());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setOldController(firstImage.getController());
                AbstractDraweeController controller = builder.setImageRequest(request).build();
                firstImage.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());
                firstImage.setController(controller);
                firstName.setText(recommendList.get(i).getTitle());
                firstQuality.setText(recommendList.get(i).getQuality());
                int qualityVisibility = recommendList.get(i).getQuality().isEmpty() ? View.GONE : View.VISIBLE;
                firstQuality.setVisibility(qualityVisibility);
                firstStar.setText(recommendList.get(i).getStar());
                // A final copy of the loop index lets the click listener read the list entry at
                // click time.
                final int position = i;
                //click1
                firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent infoIntent = new Intent(getApplicationContext(), VideoDetailActivity.class);
                        infoIntent.putExtra("video_id", recommendList.get(position).getVideoId());
                        infoIntent.putExtra("video_poster", recommendList.get(position).getPoster());
                        // The detail page is started through the application context, and Android
                        // only allows that with FLAG_ACTIVITY_NEW_TASK. Each tap opens a new
                        // detail page for the recommended id and poster on top of this one.
                        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(infoIntent);
                    }
                });
            } else if (i == 1) {
                Uri uri = Uri.parse(recommendList.get(i).getPoster());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setOldController(secondImage.getController());
                AbstractDraweeController controller = builder.setImageRequest(request).build();
                secondImage.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());
                secondImage.setController(controller);
                secondName.setText(recommendList.get(i).getTitle());
                secondQuality.setText(recommendList.get(i).getQuality());
                int qualityVisibility = recommendList.get(i).getQuality().isEmpty() ? View.GONE : View.VISIBLE;
                secondQuality.setVisibility(qualityVisibility);
                secondStar.setText(recommendList.get(i).getStar());
                final int position = i;
                //click2
                secondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent infoIntent = new Intent(getApplicationContext(), VideoDetailActivity.class);
                        infoIntent.putExtra("video_id", recommendList.get(position).getVideoId());
                        infoIntent.putExtra("video_poster", recommendList.get(position).getPoster());
                        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(infoIntent);
                    }
                });
            } else if (i == 2) {
                Uri uri = Uri.parse(recommendList.get(i).getPoster());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setOldController(thirdImage.getController());
                AbstractDraweeController controller = builder.setImageRequest(request).build();
                thirdImage.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());
                thirdImage.setController(controller);
                thirdName.setText(recommendList.get(i).getTitle());
                thirdQuality.setText(recommendList.get(i).getQuality());
                int qualityVisibility = recommendList.get(i).getQuality().isEmpty() ? View.GONE : View.VISIBLE;
                thirdQuality.setVisibility(qualityVisibility);
                thirdStar.setText(recommendList.get(i).getStar());
                final int position = i;
                // click3
                thirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent infoIntent = new Intent(getApplicationContext(), VideoDetailActivity.class);
                        infoIntent.putExtra("video_id", recommendList.get(position).getVideoId());
                        infoIntent.putExtra("video_poster", recommendList.get(position).getPoster());
                        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(infoIntent);
                    }
                });
            }
        }
    }

    private void bindListeners() {
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The spinner and loading text are restored before the reload, because a failed
                // load hid the spinner and replaced the text.
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");

                loadVideoInfo();
            }
        });

        collectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        ImageView download = (ImageView) findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            /**
             * 下载影片，剧集按分集下载
             */
            @Override
            public void onClick(View v) {
                // A series goes to the multi-select episode dialog. A single video goes straight
                // to requestDownloadUrl, which saves one download record.
                downloadMode = true;   //下载处理事项标记
                if (tvFlag == 1) {
                    showDownloadDialog();
                } else {
                    requestDownloadUrl();
                }
            }
        });
        LinearLayout play = (LinearLayout) findViewById(R.id.video_detail_play);
        // The base class drops taps that come within two seconds of the last accepted tap, so
        // quick repeats do not start two real-URL requests.
        play.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSafeClick(View v) {
                downloadMode = false;
                if (tvFlag == 1) {  //如果是电视剧
                    // For a series, play always starts from episode 1. The episode total, the
                    // current episode "1" and the video id are saved in preferences before the
                    // request.
                    SharePreferenceUtil.putString(VideoDetailActivity.this, "totalPath", partsCount + "");
                    SharePreferenceUtil.putString(VideoDetailActivity.this, "path", 1 + "");
                    SharePreferenceUtil.putString(VideoDetailActivity.this, "video_id", videoId);
                }
                requestPlayUrl();   //获取实时播放的网址
            }
        });

    }

    /***
     * 友盟统计
     **/
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking and session resume for the analytics library, paired with the calls in
        // onPause.
        MobclickAgent.onPageStart("VideoDetailActivity");
        MobclickAgent.onResume(this);
        getVideoDetailTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoDetailActivity");
        MobclickAgent.onPause(this);
    }

    //收藏视频
    private void toggleFavorite() {
        // Flips the known state: a stored 1 gives newState 0 and op "del", any other value gives
        // newState 1 and op "add".
        int newState = favoriteState == 1 ? 0 : 1;
        String url = "https://api.videobox.example/api/play/favorite";
        String op = newState == 1 ? "add" : "del";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_id", "" + remoteVideoId);  //视频Id
        params.put("op", op);  //操作
        LoginUserInfo userInfo = LoginUserInfo.getInstance();  //得到用户id的信息
        Map<String, String> headers = new HashMap<>();
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    int ret = jsonResult.optInt("ret");
                    if (ret == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        // The server's reply decides the icon state rather than the locally
                        // computed newState. A VideoDetailClickZanEvent carrying the title is
                        // posted afterwards.
                        int favorite_state = data.optInt("is_favorite");   //是否收藏
                        favoriteState = favorite_state;
                        collectImage.setSelected(favorite_state == 1);
                        EventBus.getDefault().post(new VideoDetailClickZanEvent(videoTitle));
                    } else if (ret == -2) {
                        ToastUtil.showLongToast(VideoDetailActivity.this, "请先登录");
                        startActivity(new Intent(VideoDetailActivity.this, LoginActivity.class));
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
     * 播放影片前面的请求
     */
    final void requestPlayUrl() {
        // The play button always asks for part 1 with type "2", even for a series.
        final String url = "https://api.videobox.example/api/play/realurl";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_id", videoId);
        params.put("part", "1");
        params.put("type", "2");
        LoginUserInfo userInfo = LoginUserInfo.getInstance();  //创建单例模式
        Map<String, String> headers = new HashMap<>();
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);   //将用户授权后的accessToken 放在请求头里面
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object result) {

                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    int ret = jsonResult.optInt("ret");  //返回代码
                    if (ret == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        realUrl = data.optString("url");
                        int size = data.optInt("size");   //获取播放文件的大小
                        if (downloadMode) {
                            if (!sqliteDao.isHasDownloadInfos(realUrl)) {
                                sqliteDao.deleteFileState(realUrl); //清除数据
                                DialogHelper.showConfirmDialog(VideoDetailActivity.this, new DialogHelper.DialogOperationDone() {
                                    @Override
                                    public void ok() {
                                        Intent intent = new Intent(VideoDetailActivity.this, downloadActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void cancle() {
                                    }
                                }, "您已下载此视频", "去查看我的下载");

                            } else {
                                pendingDownload = new DownloadFile(videoTitle + getFileSuffix(realUrl), realUrl, currentPoster, videoFormat, size);
                                Intent intent = new Intent();//启动下载服务
                                intent.setClass(VideoDetailActivity.this, DownloadService.class);
                                intent.putExtra("downloadUrl", pendingDownload.getPath());
                                intent.putExtra("name", pendingDownload.getName());
                                intent.putExtra("img_path", pendingDownload.getImg_path());
                                intent.putExtra("vr_format", pendingDownload.getVr_format());
                                intent.putExtra("video_size", pendingDownload.getVideoSize());
                                intent.putExtra("flag", "startDownload");//下载开始
                                LogUtils.e("go", pendingDownload.getName() + ">>>>>" + pendingDownload.getPath());
                                startService(intent);
                                DialogHelper.showConfirmDialog(VideoDetailActivity.this, new DialogHelper.DialogOperationDone() {
                                    @Override
                                    public void ok() {
                                        Intent intent = new Intent(VideoDetailActivity.this, downloadActivity.class);  //跳转下载界面
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void cancle() {

                                    }
                                }, "正在解析下载地址", "去查看我的下载");
                            }
                        } else {
                            // Every history row for this id is deleted before the new one is
                            // saved, so each video keeps one row, holding its latest title, poster
                            // and URL.
                            DataSupport.deleteAll(HistoryInfo.class, "video_id=?", videoId);
                            HistoryInfo info = new HistoryInfo();
                            info.setName(videoTitle);    //写入到数据库中的视频
                            info.setVideoId(videoId);
                            info.setPoster(currentPoster);
                            info.setVideoType(VIDEO_TYPE);
                            info.setVideoUrl(realUrl);
                            info.save();
                            // The player starts before the two reports are sent. Their replies are
                            // only parsed, and reportPlayCount sends nothing unless a user id is
                            // present.
                            PlayerActivity.startVideo(VideoDetailActivity.this, Uri.parse(realUrl), videoId);
                            reportPlay();   //播放上报
                            //播放记数上报
                            reportPlayCount();

                        }
                    }
                } catch (Exception e) {
                    // Any exception in this block, including a failure while starting the player,
                    // shows the "play failed" toast.
                    ToastUtil.showLongToast(VideoDetailActivity.this, "播放失败，请稍后重试");
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    /**
     * 下载的 请求
     */
    private void requestDownloadUrl() {
        // Single-video download path. It asks for part 1 and reads the format and size from the
        // reply.
        final String url = "https://api.videobox.example/api/play/realurl";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_id", videoId);
        params.put("part", "1");
        params.put("type", "2");
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    int ret = jsonResult.optInt("ret");
                    if (ret == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        realUrl = data.optString("url");
                        videoFormat = data.optInt("format");
                        int size = data.optInt("size");     //文件下载大小
                        // A saved record keyed by the plain video id means this video is already
                        // queued. The dialog then offers the downloads screen and nothing new is
                        // saved.
                        if (DataSupport.where("video_id=?", videoId).find(DownloadVideoInfo.class).size() > 0) {   //如果数据库查询到此条记录 则提示
                            DialogHelper.showConfirmDialog(VideoDetailActivity.this, new DialogHelper.DialogOperationDone() {
                                @Override
                                public void ok() {
                                    Intent intent = new Intent(VideoDetailActivity.this, downloadActivity.class);//跳转下载界面
                                    startActivity(intent);
                                }

                                @Override
                                public void cancle() {

                                }
                            }, "您已下载此视频", "去查看我的下载");
                        } else {
                            // The size is treated as megabytes and converted with long arithmetic.
                            // For example, 3000 gives 3,145,728,000 bytes, which is past int's
                            // 2,147,483,647, so the L suffix keeps the comparison against free
                            // storage correct.
                            if (size * 1024L * 1024 < Utils.getStorageAvailableSize()) {
                                DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
                                downloadVideoInfo.setVideoId(videoId);
                                // The record stores "dl_link" rather than the play "url" as its
                                // video URL, and the name is always the title plus ".mp4".
                                String dl_link = data.optString("dl_link");
                                if (dl_link != null) {
                                    downloadVideoInfo.setName(videoTitle + ".mp4");
                                    downloadVideoInfo.setVideoUrl(dl_link);
                                }
                                downloadVideoInfo.setPoster(currentPoster);
                                downloadVideoInfo.setVideoFormat(videoFormat);
                                downloadVideoInfo.setVideoType(VIDEO_TYPE);
                                downloadVideoInfo.setIsMP4(downloadFlag);
                                downloadVideoInfo.setSize(size);
                                downloadVideoInfo.save();
                                // After saving, the downloads screen opens. When storage is short
                                // a toast is shown and no record is saved.
                                Intent intent = new Intent(VideoDetailActivity.this, downloadActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtil.showLongToast(VideoDetailActivity.this, "手机存储空间不足");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    /**
     * Sends one real-URL request per ticked episode, all issued together by the dialog, so replies
     * can arrive in any order. The batch ends when the number of ret 0 replies equals
     * selectedParts.size().
     */
    private void downloadPart(final String part) {
        final String url = "https://api.videobox.example/api/play/realurl";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_id", videoId);
        params.put("part", part);
        params.put("type", "2");
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object result) {

                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    int ret = jsonResult.optInt("ret");
                    if (ret == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        String playUrl = data.optString("url");
                        videoFormat = data.optInt("format");

                        int size = data.optInt("size");
                        // The record id is the video id text with the part number appended, so
                        // video "57", part "3" gives "573". When a record with that id exists,
                        // nothing is saved, but the reply still counts toward the batch.
                        if (DataSupport.where("video_id=?", videoId + part).find(DownloadVideoInfo.class).size() <= 0) {
                            if (size * 1024L * 1024 < Utils.getStorageAvailableSize()) {
                                DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
                                downloadVideoInfo.setVideoId(videoId + part);
                                // downloadFlag 1 names the file with ".mp4" and 0 with ".ts". Any
                                // other value leaves the name unset.
                                if (downloadFlag == 1) {
                                    downloadVideoInfo.setName(videoTitle + "-" + part + ".mp4");
                                } else if (downloadFlag == 0) {
                                    downloadVideoInfo.setName(videoTitle + "-" + part + ".ts");
                                }
                                downloadVideoInfo.setPoster(currentPoster);
                                downloadVideoInfo.setVideoUrl(playUrl);
                                downloadVideoInfo.setVideoFormat(videoFormat);
                                downloadVideoInfo.setVideoType(VIDEO_TYPE);
                                downloadVideoInfo.setIsMP4(downloadFlag);
                                downloadVideoInfo.setSize(size);
                                downloadVideoInfo.save();
                            } else {
                                ToastUtil.showLongToast(VideoDetailActivity.this, "手机存储空间不足");
                            }
                        }
                        // Every ret 0 reply counts, including parts skipped as duplicates or for
                        // lack of space, so those parts do not hold back the batch. The selection
                        // is cleared and the downloads screen opened once all have answered.
                        pendingCount++;
                        if (pendingCount == selectedParts.size()) {
                            selectedParts.clear();
                            pendingCount = 0;
                            Intent intent = new Intent(VideoDetailActivity.this, downloadActivity.class);//跳转下载界面
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    /**
     * 播放上报
     */
    private void reportPlay() {
        // Reports a play with this device's UUID and device type "1". The reply is parsed, but its
        // ret value is not used.
        final String url = "https://api.videobox.example/api/play/report";
        TreeMap<String, String> params = new TreeMap<>();  //参数
        params.put("video_type", VIDEO_TYPE + "");
        params.put("video_id", videoId + "");
        params.put("device_id", VRApplication.getApp().getDeviceUuid());
        params.put("device_type", "1");
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    jsonResult.optInt("ret");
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
     * 在线观看上报
     */
    private void reportPlayCount() {
        // Sends the play-count report only when the signed-in user's id is non-empty.
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        if (!userInfo.getUid().isEmpty()) {
            final String url = "https://api.videobox.example/api/play/playcount/report";
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("uid", userInfo.getUid());
            Map<String, String> headers = new HashMap<>();
            String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
            headers.put("Authorization", "Bearer " + accessToken);
            OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
                @Override
                public void onRequestBefore() {
                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public void onSuccess(Response response, Object result) {
                    try {
                        JSONObject jsonResult = new JSONObject((String) result);
                        jsonResult.optInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                }
            });
        }
    }

    /**
     * For a series the steps run in a required order. Ranges are built, then items and pages
     * (which create pageAdapter), then tabs (which fill tabViews), and finally setupPager installs
     * that adapter and highlights tab 0.
     */
    private void setupParts(int flag, int parts) {
        if (flag == 1) {
            buildPartRanges(parts);  //按照集数 计算多少页
            buildEpisodeItems(parts);   //精确到集数
            buildTabs();
            setupPager();
        } else {
            episodeLayout.setVisibility(View.GONE);
        }
        // For a non-series, pageViews still holds whatever it last held, which is the empty
        // initial list on a first load. In that case no listeners are attached.
        for (int i = 0; i < pageViews.size(); i++) {
            GridView gridView = (GridView) pageViews.get(i);
            gridView.setOnItemClickListener(new NoDoubleClickItemListener() {
                @Override
                protected void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map map = (Map) parent.getItemAtPosition(position);
                    for (View page : pageViews) {
                        MyGridViewAdapter adapter = (MyGridViewAdapter) ((GridView) page).getAdapter();
                        // Only the tapped page keeps a selection and every other page's adapter
                        // resets to -1, so one episode is highlighted across all pages.
                        adapter.setSelection(page == parent ? position : -1);
                        adapter.notifyDataSetChanged();
                    }
                    SharePreferenceUtil.putString(VideoDetailActivity.this, "totalPath", partsCount + "");
                    // "image" holds the episode number as text, for example "13". It is saved as
                    // the current episode and sent as the part to request.
                    SharePreferenceUtil.putString(VideoDetailActivity.this, "path", map.get("image").toString());
                    SharePreferenceUtil.putString(VideoDetailActivity.this, "video_id", videoId);
                    getPathRealUrlProcess(map.get("image").toString());   //获取播放路径
                }
            });
        }

    }

    /**
     * Like requestPlayUrl but for the chosen part. It also updates the player's static format,
     * starts the player and sends the play report. It writes no history row and sends no
     * play-count report, and failures are ignored.
     */
    public void getPathRealUrlProcess(final String part) {
        final String url = "https://api.videobox.example/api/play/realurl";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_id", videoId);
        params.put("part", part);
        params.put("type", "2");
        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        Map<String, String> headers = new HashMap<>();
        String accessToken = (userInfo.getAccessToken() == null) ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpHelper.getinstance().post(this, url, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object result) {

                try {
                    JSONObject jsonResult = new JSONObject((String) result);
                    int ret = jsonResult.optInt("ret");
                    if (ret == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        realUrl = data.optString("url");
                        videoFormat = data.optInt("format");
                        VideoPlayerActivity.videoFormat = videoFormat;   //播放中的 功能
                        PlayerActivity.startVideo(VideoDetailActivity.this, Uri.parse(realUrl), videoId);
                        reportPlay();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
    }

    // 根据集数计算分页标签
    private void buildPartRanges(int parts) {
        // Labels are built ten episodes per page. For 25 parts: page 0 ends at 10 < 25 and gives
        // "1-10"; page 1 ends at 20 and gives "11-20"; page 2 ends at 30, 30 - 25 = 5 ≤ 10, so it
        // gives "21-25" and stops. For 20 parts the second page ends at exactly 20, which is not <
        // 20, so it becomes the final "11-20".
        episodeRanges.clear();
        boolean judge = true;
        int mCount = 0; // 从第几个开始
        int pageCount = 10;  //一页 放10个
        int page = 0;  //开始是 第一页
        while (judge) {
            int pageEnd = (page * pageCount + 10);  //按照每一页放10个
            if (pageEnd < parts) {  //结束小于最大数
                episodeRanges.add(String.valueOf((mCount + 1) + "-" + pageEnd));
                mCount = pageEnd;
            } else {   //结束大于最大数
                if (pageEnd - parts <= 10) {  //结束小于最大数+10个
                    episodeRanges.add(String.valueOf((mCount + 1) + "-" + parts));
                    judge = false;
                    mCount = parts - 1;
                } else {
                    // Reached only for a negative count, because for any count of zero or more the
                    // first page end at or past the count is at most ten beyond it.
                    judge = false;
                }
            }
            page++;

        }
    }

    // 设置 1-10 11-20 标签
    private void buildTabs() {
        tabScroll = (HorizontalScrollView) episodeLayout.findViewById(R.id.horizontalScrollView);
        LinearLayout scrollLayout = (LinearLayout) episodeLayout.findViewById(R.id.tab_layout);
        // Old tabs are removed first, so a rebuild after a reload does not append a second row of
        // labels.
        scrollLayout.removeAllViews();
        tabViews = new TextView[episodeRanges.size()];  //放集数按照 1-10 11-20 分隔信息
        for (int i = 0; i < episodeRanges.size(); i++) {
            TextView label = new TextView(this);
            label.setText(episodeRanges.get(i));
            LinearLayout.LayoutParams lp_t = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DensityUtil.dip2px(this, 30));
            label.setLayoutParams(lp_t);
            // Margins go on the params object already set on the label, and the second
            // setLayoutParams applies them, leaving a gap of 30 pixels to the right of each tab.
            lp_t.setMargins(0, 0, 30, 0);   //设置按钮的间距
            label.setLayoutParams(lp_t);
            label.setGravity(Gravity.CENTER);  //设置文字的位置
            label.setPadding(10, 10, 10, 10);   //空白边
            label.setBackgroundResource(R.drawable.listview_itemclick);
            label.setEnabled(true);
            label.setTextSize(16);
            label.setTextColor(Color.parseColor("#999999"));  //设置选集字体颜色
            scrollLayout.addView(label);
            tabViews[i] = label;
            // The tag keeps the page index for the click handler, which moves the pager to that
            // page and, through the page listener, re-highlights the tabs.
            label.setTag(i);   //下标标记
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();  //页下标
                    episodePager.setCurrentItem(position);
                }
            });
        }
    }

    private void setupPager() {
        episodePager.setAdapter(pageAdapter);
        // Assumes at least one tab, which holds for any positive episode count. Tab 0 starts
        // darker, underlined and disabled; a disabled view ignores taps, so the current tab cannot
        // be clicked again.
        tabViews[0].setTextColor(Color.parseColor("#666666"));  // 当前选中显示的文字颜色
        tabViews[0].setEnabled(false);     //是否拥有可用性
        Drawable underline = getResources().getDrawable(R.drawable.sliding_choose);   //下划线
        underline.setBounds(0, 0, underline.getMinimumWidth(), underline.getMinimumHeight());
        tabViews[0].setCompoundDrawables(null, null, null, underline);
        tabViews[0].setCompoundDrawablePadding(10);
        episodePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Called for both swipes and tab taps, so the highlight always follows the pager's
                // page.
                highlightTab(position);   //选中当前页 标签变色
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void highlightTab(int position) {
        for (int i = 0; i < episodeRanges.size(); i++) {
            // Every tab is first reset to grey, enabled and with no underline, and then only the
            // selected one is styled.
            tabViews[i].setTextColor(Color.parseColor("#999999"));
            tabViews[i].setEnabled(true);
            tabViews[i].setCompoundDrawables(null, null, null, null);
        }
        tabViews[position].setTextColor(Color.parseColor("#666666"));
        tabViews[position].setEnabled(false);
        Drawable underline = getResources().getDrawable(R.drawable.sliding_choose);
        underline.setBounds(0, 0, underline.getMinimumWidth(), underline.getMinimumHeight());
        tabViews[position].setCompoundDrawables(null, null, null, underline);
        tabViews[position].setCompoundDrawablePadding(10);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Aims to center the chosen tab on screen. On a 1080-pixel-wide screen, a tab at left 900
        // and 200 wide gives 900 - (1080 - 200) / 2 = 460 as the scroll target.
        int leftOffset = tabViews[position].getLeft() - (widthPixels - tabViews[position].getWidth()) / 2;
        tabScroll.smoothScrollTo(leftOffset, 0);  //滚动的动画
    }

    //计算集数
    private void buildEpisodeItems(int parts) {
        // Cleared first, so a reload rebuilds the list from the new count instead of adding to the
        // old one.
        episodeItems.clear();
        for (int i = 1; i <= parts; i++) {//精确到集数
            Map<String, Object> item = new HashMap<>();
            item.put("image", i + "");
            episodeItems.add(item);
        }
        buildEpisodePages();  //分页
    }

    //计算页数
    private void buildEpisodePages() {
        pageViews = new ArrayList<>();
        episodeOffset = 0;
        boolean judge = true;
        while (judge) {
            // Pages are sliced the same way the labels are. For 25 items: offset 0 gives result 10
            // < 25 and items 0 to 9; offset 10 gives 20 < 25 and items 10 to 19; result 30, and 30
            // - 25 = 5 ≤ 10, so the last page gets items 20 to 24 and the loop stops. Five columns
            // lay a full page out as two rows.
            int result = episodeOffset + 10;
            LogUtils.d("result" + result);
            if (episodeItems.size() != 0 && result < episodeItems.size()) {  //最大数比result大
                final GridView gridView = new GridView(this);
                gridView.setNumColumns(5);  //集数排列5列
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                List<Map<String, Object>> item = new ArrayList<>();
                for (int j = episodeOffset; j < result; j++) {  //episodeOffset 集数起点
                    item.add(episodeItems.get(j));
                }
                gridAdapter = new MyGridViewAdapter(this, item);
                gridView.setAdapter(gridAdapter);
                episodeOffset = result;  //最后的集数
                pageViews.add(gridView);
            } else {  //最后一页
                if (result - episodeItems.size() <= 10) {
                    List<Map<String, Object>> item = new ArrayList<>();
                    for (int j = episodeOffset; j < episodeItems.size(); j++) {
                        item.add(episodeItems.get(j));
                    }
                    final GridView gridView = new GridView(this);
                    gridView.setNumColumns(5);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridAdapter = new MyGridViewAdapter(this, item);
                    gridView.setAdapter(gridAdapter);
                    episodeOffset = episodeItems.size() - 1;
                    pageViews.add(gridView);
                    judge = false;
                } else {
                    judge = false;
                }
            }
        }
        // A new adapter is built over the new page list. setupPager installs it when called
        // afterwards.
        pageAdapter = new XuanJiPageAdapter(pageViews);
    }

    /**
     * 滑动监听器
     */
    private void setupScrollListener() {
        topTitleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is measured once.
                // The scroll listener is attached only after that, so onScrollChanged always works
                // with a measured height.
                topTitleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleBarHeight = topTitleLayout.getHeight();   //标题栏高度
                scrollView.setScrollViewListener(VideoDetailActivity.this);   //滚动监听
            }
        });   //总体布局 获取高度
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int state = introText.getExpandState();  //影片简介展开状态
                switch (state) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 当前不同的滑动位置设置不同的颜色 alpha 值 来控制标题栏背景
     *
     * @param scrollView scroll的容器
     * @param x          x的坐标
     * @param y          y的坐标
     * @param oldx       旧的x坐标
     * @param oldy       旧的y坐标
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Scrolling fades the bar's black background in. With a 120-pixel bar, y = 60 gives scale
        // 0.5 and alpha 127.5, cast to 127. At y ≤ 0 the bar is fully transparent, and past 120 it
        // is opaque.
        if (y <= 0) {
            topTitleLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));   //标题栏背景透明
        } else if (y > 0 && y <= titleBarHeight) {
            float scale = (float) y / titleBarHeight;
            float alpha = (255 * scale);
            topTitleLayout.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
        } else {
            topTitleLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
        }
    }

    /**
     * 获得VR剧集的后缀名，.xxx
     */
    private String getFileSuffix(String path) {
        // Requires a dot in the path; without one, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. A suffix of three characters or fewer, such as ".ts",
        // is returned unchanged.
        String sub = path.substring(path.lastIndexOf("."));
        if (sub.length() > 3) {
            // Scanning starts after the dot and cuts at the first character that is not a letter
            // or digit. ".mp4?token=1" is cut at the '?' and gives ".mp4".
            for (int i = 1; i < sub.length(); i++) {
                char c = sub.charAt(i);
                if (!(Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                    return sub.substring(0, i);
                }
            }
        }
        return sub;
    }

    /***
     * eventbus
     * **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginedRefresh(LoginRefreshEvent event) {   //当user 登录了之后 刷新数据
        // Reloads with the same intent extras, so details such as favorite state are fetched again
        // with the new token.
        loadVideoInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutRefreshEvent(LogoutRefreshEvent event) {
        loadVideoInfo();  //登出
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadGdtInterstitialEvent(GdtIntersitialEvent event) {
        // Each interstitial event reuses one lazily created ad object and triggers a new load.
        loadInterstitial();
    }

    private InterstitialAD getInterstitialAd() {
        // Created on first use and then reused, so onDestroy destroys at most one interstitial.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAD(this, Define.GDT_APP_ID, Define.GDT_INTERSTITIAL_POS_ID);
        }
        return interstitialAd;
    }

    private void loadInterstitial() {
        // The listener is set again on every load. A received ad is shown right away; a click
        // calls clickAdReport, and a missing ad is only logged.
        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.i("AD_DEMO", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                LogUtils.i("AD_DEMO", "onADReceive");
                interstitialAd.show();
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                clickAdReport();
            }
        });
        interstitialAd.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event delivery to this page after it is gone; the banner and
        // interstitial are then destroyed if they were created.
        EventBus.getDefault().unregister(this);   //注销EventBus
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void showDownloadDialog() {
        final Dialog dialog = new Dialog(this, R.style.DownloadDialogStyle);    //风格
        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(R.layout.popup_dlg_download, null);  //得到布局
        ImageView close = (ImageView) myView.findViewById(R.id.bt_close);   //关闭单击类似于返回键
        RecyclerView episodeGrid = (RecyclerView) myView.findViewById(R.id.rv_video);   //集数列表
        final TextView downloadTV = (TextView) myView.findViewById(R.id.btn_download_tv);   //下载按钮
        TextView viewDownloadsButton = (TextView) myView.findViewById(R.id.btn_look_tv);
        final TextView selText = (TextView) myView.findViewById(R.id.tv_sel);
        final List<Integer> list = new ArrayList<>();

        // The list holds episode numbers 1 up to partsCount, while selection works on the
        // zero-based adapter positions of that list.
        for (int i = 0; i < partsCount; i++) {
            list.add(i + 1);      //从1集开始
        }

        episodeGrid.setLayoutManager(new GridLayoutManager(this, 5));  //5列
        final GridAdapter adapter = new GridAdapter(this, list);  //集数适配器
        episodeGrid.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void gotoInfo(int position) {
                // After each toggle the count label shows how many parts are ticked. Zero parts
                // turns the download button half-transparent and disables it.
                selText.setText(selectedParts.size() + "");
                if (selectedParts.size() == 0) {
                    downloadTV.setTextColor(Color.parseColor("#80000000"));
                    downloadTV.setEnabled(false);
                } else {
                    downloadTV.setTextColor(Color.BLACK);
                    downloadTV.setEnabled(true);
                }
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing clears the shared selection and refreshes the grid, so the next dialog
                // opens with no ticks.
                selectedParts.clear();  //选集下载  取消 恢复最初始状态
                adapter.notifyDataSetChanged();
            }
        });
        downloadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed but selectedParts is kept, because downloadPart needs
                // its size until the last reply arrives. Position 2, for example, is sent as part
                // "3".
                dialog.dismiss();
                for (int i = 0; i < selectedParts.size(); i++) {
                    int part = selectedParts.get(i) + 1;   //1.2.3
                    downloadPart(part + "");  //确定下载的动作
                }
            }
        });

        viewDownloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转画面
                selectedParts.clear();
                Intent intent = new Intent(VideoDetailActivity.this, downloadActivity.class);//跳转下载界面
                startActivity(intent);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or outside-tap cancellation resets the selection the same way the close
                // button does.
                selectedParts.clear();
                adapter.notifyDataSetChanged();
            }
        });

        dialog.setContentView(myView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);  //底部
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, and the height is the screen height minus 220 dp. A 1920-pixel screen at 3x
        // density gives 1920 - 660 = 1260 pixels.
        p.height = d.getHeight() - DensityUtil.dip2px(this, 220);  //dialog 大小
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    /**
     * 选集点击的监听接口
     */
    public interface ItemClickListener {
        /**
         * Called after each tick change with the tapped position. The dialog only uses it to
         * refresh the count and the download button.
         */
        public void gotoInfo(int position);
    }

    /**
     * Binds episode numbers to a RecyclerView grid and keeps ticks in the activity's selectedParts
     * list, keyed by adapter position.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {

        private LayoutInflater inflater;
        private List<Integer> partList;
        private ItemClickListener itemClickListener;

        public GridAdapter(Context context, List<Integer> datas) {
            this.inflater = LayoutInflater.from(context);
            this.partList = datas;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_xuanji_grid_view, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {   //绑定数据
            holder.label.setText("" + String.valueOf(partList.get(position)));    //文字信息
            // 复用的条目按当前选中状态显示勾
            holder.checkImage.setVisibility(selectedParts.contains(position) ? View.VISIBLE : View.GONE);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles both the list entry and the tick image together, so the two
                    // stay in step for views on screen.
                    if (!selectedParts.contains(position)) {   //非选中集
                        holder.checkImage.setVisibility(View.VISIBLE);   //勾
                        selectedParts.add(position);
                    } else {
                        holder.checkImage.setVisibility(View.GONE);
                        // indexOf finds the slot holding this position, and remove(int) then
                        // removes that slot. For example, with selection [4, 0], unticking
                        // position 0 finds slot 1 and leaves [4].
                        selectedParts.remove(selectedParts.indexOf(position));  //重置
                    }
                    if (itemClickListener != null) {   //向下传递
                        itemClickListener.gotoInfo(position);    //计数
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return partList.size();    //集数
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {  //设置监听
            this.itemClickListener = itemClickListener;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView label;        //文字
            public ImageView checkImage;

            public MyViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.getViewLinear);    //集数
                checkImage = (ImageView) itemView.findViewById(R.id.imgCheck);
            }
        }
    }

    /**
     * Accepts an item click only when more than 2000 ms have passed since the last accepted one;
     * lastClickTime starts at 0, so the first click always passes. With clicks at 10000, 11500 and
     * 12100 ms, the first runs, the second is dropped (1500 ms), and the third runs (2100 ms).
     * Each listener instance keeps its own time.
     */
    public abstract class NoDoubleClickItemListener implements AdapterView.OnItemClickListener {   //抽象类 不可以直接写实例
        public static final int CLICK_INTERVAL = 2000;
        private long lastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  //监听回调的方法
            long currentTime = Calendar.getInstance().getTimeInMillis();   //获得系统时间
            if (currentTime - lastClickTime > CLICK_INTERVAL) {
                lastClickTime = currentTime;
                onSafeItemClick(parent, view, position, id);
            }
        }

        protected abstract void onSafeItemClick(AdapterView<?> parent, View view, int position, long id);

    }

    /**
     * Same rule as the item version for plain clicks. A tap exactly 2000 ms after the last
     * accepted one is still dropped, because the check is strictly greater.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {   //抽象类 不可以直接写实例
        public static final int CLICK_INTERVAL = 2000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {  //点击事件
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > CLICK_INTERVAL) {
                lastClickTime = currentTime;
                onSafeClick(v);
            }

        }

        protected abstract void onSafeClick(View v);
    }

    /**
     * Shows one page slice of episode maps. getItem returns the map itself, which the item click
     * handler reads for its "image" number.
     */
    class MyGridViewAdapter extends BaseAdapter {
        Context context;
        List<Map<String, Object>> items;

        private MyGridViewAdapter(Context context, List<Map<String, Object>> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * -1 means no episode on this page is selected. setSelection only stores the value, so
         * callers must call notifyDataSetChanged to redraw.
         */
        private int selectedPosition = -1;

        public void setSelection(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);      //返回集数
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call. Its label shows the episode number and is
            // marked selected only at the stored position.
            View view = View.inflate(context, R.layout.item_xuanji_grid_view, null);
            TextView button = (TextView) view.findViewById(R.id.getViewLinear);
            button.setText(items.get(position).get("image").toString());
            if (selectedPosition == position) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
            return view;
        }
    }

    /**
     * viewPager 选集页
     */
    private final class XuanJiPageAdapter extends PagerAdapter {

        /**
         * Each page object is its own GridView. instantiateItem adds it to the pager and returns
         * it as the key, so isViewFromObject can compare by identity, and destroyItem removes the
         * same view.
         */
        private List<View> views = null;

        public XuanJiPageAdapter(List<View> views) {
            this.views = views;   //每页一个集数表格
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));   //删除当前view
        }

        @Override
        public int getCount() {
            return views.size();  //页数
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(views.get(position), 0);   //把当前页放到容器中去

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
