/*
 * Shows a paged list that mixes ads and content items delivered by a content-ad loader, with
 * pull-to-refresh, load-on-scroll and a tap-to-retry footer. A load is started by loadAD (always
 * page 1) or by the scroll listener (next page), and its result comes back through the ContentAD
 * listener callbacks. loadingPage and reloadPending make sure only one request is outstanding at a
 * time. The callbacks fill adDataList, which MyAdapter shares by reference and draws as two row
 * layouts. The fragment lifecycle methods resume, stop and destroy the video ads through the
 * adapter.
 */
package com.qualelio.vrplayerbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baoyz.widget.PullRefreshLayout;
import com.qualelio.vrplayerbox.modules.hot.bean.HotCategoryBean;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qq.e.ads.ContentAdType;
import com.qq.e.ads.contentad.ContentAD;
import com.qq.e.ads.contentad.ContentAdData;
import com.qq.e.ads.contentad.ContentData;
import com.qq.e.ads.contentad.ContentType;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the loader's listener itself, so each page result, empty result and item status
 * change comes back to this fragment.
 */
public class MsgChildFragment extends BaseFragment implements ContentAD.ContentADListener {


    private ListView msgList;
    private RelativeLayout adContainer;
    /**
     * Created in the constructor and handed to MyAdapter as the same list object, so clearing or
     * adding items here changes what the adapter shows after notifyDataSetChanged.
     */
    private List<ContentAdData> adDataList;//广告和内容数据
    private MyAdapter adapter = null;
    private ContentAD contentAD;
    /**
     * Highest page merged into adDataList so far; it moves forward only when a page returns at
     * least one item.
     */
    private int pageIndex = 1;
    /**
     * The scroll path reads this as a busy flag: it starts no request while this is non-zero. Each
     * load callback resets it to 0, except onContentADError.
     */
    private int loadingPage = 0; // page whose result is awaited, 0 when none
    /**
     * When set, the next load callback throws away its result and starts again from page 1. A
     * refresh during a next-page load therefore wins over the older request.
     */
    private boolean reloadPending = false; // loadAD was called while a page was awaited
    private int categoryId;
    private boolean needReload = true;
    private LinearLayout loadMoreLayout; //加载更多 按基布局
    private ProgressBar progressBar; //进度条
    private TextView loadingText; //加载文本
    private PullRefreshLayout refreshLayout;//下拉刷新
    /**
     * Starts as null. loadAD checks contentAD == null before calling channel.equals, so the first
     * call never calls equals on null.
     */
    private String channel;
    private int scrollState;

    public MsgChildFragment() {
        super();
        adDataList = new ArrayList<>();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires arguments that hold a HotCategoryBean under "msgTag" with a numeric id. Without
        // the bundle or bean this line throws, and parseInt throws NumberFormatException on a
        // non-numeric id.
        View view = inflater.inflate(R.layout.fragment_msg_child, container, false);
        Bundle args = getArguments();
        HotCategoryBean category = (HotCategoryBean) args.getParcelable("msgTag");
        categoryId = Integer.parseInt(category.getId());
        initView(view);
        // The adapter must exist before loadAD because the load callbacks call
        // adapter.notifyDataSetChanged.
        adapter = new MyAdapter(getActivity(), adDataList);
        msgList.setAdapter(adapter);
        loadAD();
        return view;
    }

    public void initView(View view) {
        msgList = (ListView) view.findViewById(R.id.msg_list);
        adContainer = (RelativeLayout) view.findViewById(R.id.contentADContainer);
        msgList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stored on the fragment; only the idle case below acts on it.
                MsgChildFragment.this.scrollState = scrollState;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 当不滚动时
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && loadingPage == 0) {
                            //手动加载
                            loadingPage = pageIndex + 1;
                            contentAD.loadAD(loadingPage, categoryId, needReload);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        loadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_down);
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                loadAD();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadingText = (TextView) view.findViewById(R.id.loading);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads page 1. If a request is already in flight, loadAD only
                // marks reloadPending and the refresh runs when that request finishes.
                loadAD();
            }
        });
    }

    public void loadAD() {
        // Builds the loader the first time, or again when channel no longer matches
        // Define.APP_ID_M.
        if (this.contentAD == null || !channel.equals(Define.APP_ID_M)) {
            this.channel = Define.APP_ID_M;
            if ("pdl".equalsIgnoreCase("pdl")) {
                this.contentAD = new ContentAD(getActivity(), "GDT_APP_ID_PDL", "GDT_POS_ID_PDL", this);
            } else if ("vrpdl".equalsIgnoreCase("pdl")) {
                this.contentAD = new ContentAD(getActivity(), "GDT_APP_ID_VRPDL", "GDT_POS_ID_VRPDL", this);
            } else if ("kanpianwang".equalsIgnoreCase("pdl")) {
                this.contentAD = new ContentAD(getActivity(), "GDT_APP_ID_KANPIANWANG", "GDT_POS_ID_KANPIANWANG", this);
            }

        }
        // Allows one request at a time. Example: page 3 is loading and the user pulls to refresh,
        // so reloadPending is set. When page 3 arrives it is discarded and page 1 is requested
        // instead.
        if (loadingPage != 0) {
            reloadPending = true;
            return;
        }
        loadingPage = 1;
        this.contentAD.loadAD(loadingPage, categoryId, needReload);
    }

    public void showAD() {
        // Stops the refresh spinner and hides the retry footer before redrawing the list from the
        // shared adDataList.
        refreshLayout.setRefreshing(false);
        loadMoreLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }


    /**
     * Takes the page number from loadingPage before resetting it, because the callback itself does
     * not say which page the list belongs to.
     */
    @Override
    public void onContentADLoaded(List<ContentAdData> list) {
        int page = loadingPage;
        loadingPage = 0;
        if (reloadPending) {
            reloadPending = false;
            loadAD();
            return;
        }
        // Page 1 replaces the list and later pages are appended. An empty list leaves both
        // adDataList and pageIndex unchanged, so the next scroll to the bottom asks for the same
        // page again.
        if (list.size() > 0) {
            if (page == 1) {
                adDataList.clear();
            }
            adDataList.addAll(list);
            pageIndex = page;

            // Video preloading runs before the redraw, so rows drawn later can find isVideoLoaded
            // true sooner.
            preLoadVideos();
            showAD();
        } else {
            LogUtils.i("CXL", "NOADReturn");
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onNoContentAD(int i) {
        LogUtils.i("CXL", "ONNoAD:" + i);
        // Clears the busy flag so that scrolling or a retry can start a new request. A pending
        // reload is served first.
        loadingPage = 0;
        if (reloadPending) {
            reloadPending = false;
            loadAD();
            return;
        }
        refreshLayout.setRefreshing(false);
        loadMoreLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingText.setText("网络出错了\n点击重新加载");
    }

    @Override
    public void onContentADStatusChanged(ContentAdData contentAdData) {
        // Only ad items have a status worth showing. The new label is written straight into the
        // visible button instead of redrawing the whole list.
        ContentAdType adType = contentAdData.getType();
        if (adType == ContentAdType.AD) {
            NativeMediaADData nativeADData = (NativeMediaADData) contentAdData;
            // Returns -1 for an item that has never been drawn. updateBtnText then does nothing,
            // because its first visible position is never negative.
            int i = adapter.getPosition(nativeADData);

            String btnText = getButtonText(nativeADData);
            adapter.updateBtnText(i, btnText);

        }
    }

    @Override
    public void onContentADError(ContentAdData contentAdData, int i) {
        LogUtils.i("CXL", "onContentADError:" + i);
        refreshLayout.setRefreshing(false);
        loadMoreLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingText.setText("网络出错了\n点击重新加载");
    }

    @Override
    public void onADVideoLoaded(ContentAdData contentAdData) {
        if (contentAdData.getType() == ContentAdType.AD) {
            NativeMediaADData nativeADData = (NativeMediaADData) contentAdData;
            LogUtils.i("CXL", nativeADData.getTitle() + " ---> " + "视频素材加载完成");
        }
    }

    /**
     * Walks the whole list on each call, so items from earlier pages are asked to preload again
     * along with the new ones.
     */
    private void preLoadVideos() {
        if (adDataList == null || adDataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < adDataList.size(); i++) {
            ContentAdData nativeADData = adDataList.get(i);
            if (nativeADData.getType() == ContentAdType.AD) {
                NativeMediaADData nativeMediaADData = (NativeMediaADData) nativeADData;
                if (nativeMediaADData.isVideoAD()) {
                    nativeMediaADData.preLoadVideo();
                }
            }
        }
    }

    /***
     * 填充列表数据, 支持广告和内容两种类型的布局
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Holds a reference to the fragment's adDataList, not a copy.
         */
        private LayoutInflater inflater = null;
        private List<ContentAdData> data = null;
        /**
         * Maps a list position to the item last drawn there. It is filled only by getView, so it
         * knows only positions that have been shown, and getPosition reads it.
         */
        private Map<Integer, ContentAdData> dataMap = new HashMap<>();
        protected AQuery query;

        public MyAdapter(Context context, List<ContentAdData> data) {
            inflater = LayoutInflater.from(context);
            this.query = new AQuery(context);
            this.data = data;
        }

        /**
         * Uses the enum ordinal as the view type. ListView requires this to be less than
         * getViewTypeCount, which is 2, so the code relies on both item types having ordinal 0 or
         * 1.
         */
        @Override
        public int getItemViewType(int position) {
            ContentAdType contentAdType = data.get(position).getType();
            return contentAdType.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Because each type has its own recycle pool, a convertView passed in was built for the
         * same type as this item, so its holder has the fields this branch needs.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ContentAdData adItem = data.get(position);
            dataMap.put(position, adItem);
            final ViewHolder holder;

            // Also builds a fresh view when the recycled one has no tag.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                if (adItem.getType() == ContentAdType.AD) {
                    convertView = inflater.inflate(R.layout.item_ad, null, false);
                    holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.layout_ad);
                    holder.mediaView = (MediaView) convertView.findViewById(R.id.gdt_media_view);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.img_logo);
                    holder.posterView = (ImageView) convertView.findViewById(R.id.img_poster);
                    holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
                    holder.descView = (TextView) convertView.findViewById(R.id.text_desc);
                    holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
                    holder.playButton = (Button) convertView.findViewById(R.id.btn_play);
                } else if (adItem.getType() == ContentAdType.INFORMATION) {
                    convertView = inflater.inflate(R.layout.item_gdt_content, null, false);
                    holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.contentContainer);
                    holder.posterView = (ImageView) convertView.findViewById(R.id.img);
                    holder.titleView = (TextView) convertView.findViewById(R.id.title);
                    holder.descView = (TextView) convertView.findViewById(R.id.from);
                    holder.downloadButton = (Button) convertView.findViewById(R.id.clickme);
                }
                // Keeps the looked-up child views on the row, so rebinding a recycled row skips
                // findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (adItem.getType() == ContentAdType.AD) {
                final NativeMediaADData nativeADData = (NativeMediaADData) adItem;
                // Loads the icon with AQuery, skipping the memory cache and using the file cache.
                this.query.id(holder.iconView).image(nativeADData.getIconUrl(), false, true);
                // Sets the URL as the poster's tag before the load starts. When the bitmap
                // arrives, the callback can then tell whether the recycled row now shows a
                // different item.
                holder.posterView.setTag(R.id.img_poster, nativeADData.getImgUrl());
                this.query.id(holder.posterView).image(nativeADData.getImgUrl(), false, true, 0, 0
                        , new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                // This callback replaces the default image handling. The bitmap is
                                // only set while the poster is visible and still bound to this URL,
                                // and it is hidden while a video is shown.
                                if (iv.getVisibility() == View.VISIBLE && url.equals(iv.getTag(R.id.img_poster))) {
                                    iv.setImageBitmap(bm);
                                }
                            }
                        });
                this.query.id(holder.titleView).text(nativeADData.getTitle());
                this.query.id(holder.descView).text(nativeADData.getDesc());
                this.query.id(holder.downloadButton).text(getButtonText(nativeADData));
                // Resets the row to the poster state first, because a recycled row may still show
                // video from another item.
                holder.mediaView.setVisibility(View.GONE);
                holder.posterView.setVisibility(View.VISIBLE);

                // Uses the video view only once the video is loaded. Otherwise the poster set
                // above stays.
                if (nativeADData.isVideoAD() && nativeADData.isVideoLoaded()) {
                    // A video that is already playing keeps its current binding and only gets its
                    // views switched. Binding and starting again happen only when it is not
                    // playing.
                    if (nativeADData.isPlaying()) {
                        holder.mediaView.setVisibility(View.VISIBLE);
                        holder.posterView.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                    } else {
                        holder.mediaView.setVisibility(View.VISIBLE);
                        holder.posterView.setVisibility(View.GONE);
                        // Binds the media view and starts playback on every bind of a loaded video
                        // that is not playing, so scrolling back to such a row starts it again.
                        nativeADData.bindView(holder.mediaView, true);
                        nativeADData.play();
                        nativeADData.setMediaListener(new MediaListener() {
                            @Override
                            public void onVideoReady(long l) {
                                LogUtils.i("CXL", "onVideoReady, videoDuration = " + l);
                            }

                            @Override
                            public void onVideoStart() {
                                LogUtils.i("CXL", "onVideoStart");
                            }

                            @Override
                            public void onVideoPause() {
                                LogUtils.i("CXL", "onVideoPause");
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtils.i("CXL", "onVideoComplete");
                            }

                            @Override
                            public void onVideoError(AdError adError) {
                                LogUtils.i("CXL", "onVideoError, errorCode: " + adError.getErrorCode());
                            }

                            @Override
                            public void onReplayButtonClicked() {
                                LogUtils.i("CXL", "onReplayButtonClicked");
                            }

                            @Override
                            public void onADButtonClicked() {
                                LogUtils.i("CXL", "onADButtonClicked");
                            }

                            @Override
                            public void onFullScreenChanged(boolean inFullScreen) {
                                LogUtils.i("CXL", "onFullScreenChanged, inFullScreen = " + inFullScreen);
                                // Sound is on only in fullscreen, and the inline player is muted.
                                if (inFullScreen == true) {
                                    nativeADData.setVolumeOn(true);//全屏播放开声音
                                } else {
                                    nativeADData.setVolumeOn(false);//非全屏播放静音
                                }
                            }
                        });
                    }
                }

                ((NativeMediaADData) adItem).onExposured(convertView.findViewById(R.id.ad_info));
                // The download button and the whole ad card both report the click to the ad item.
                // Only the card also calls clickAdReport.
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nativeADData.onClicked(view);
                    }
                });
                holder.adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nativeADData.onClicked(view);
                        clickAdReport();
                    }
                });
            } else if (adItem.getType() == ContentAdType.INFORMATION) {
                final ContentData contentData = (ContentData) adItem;
                // Changes the height of the existing layout params, so the width stays as the
                // layout set it.
                ViewGroup.LayoutParams layoutParams = holder.posterView.getLayoutParams(); //取图片控件当前的布局参数
                // 按素材比例计算图片高度：大图592:296，小图192:144
                DisplayMetrics metrics = convertView.getContext().getResources().getDisplayMetrics();
                float density = metrics.density;
                // Leaves 10 dp of the screen width for margins. Example: widthPixels 1080 at
                // density 3 gives 1080 - 30 = 1050 px.
                int layoutWidth = (int) (metrics.widthPixels - density * 10);
                if (contentData.isBigPic()) {
                    // Multiplies before dividing so integer division keeps precision. Example:
                    // 1050 * 296 / 592 = 525 px tall.
                    int layoutHeight = layoutWidth * 296 / 592;
                    layoutParams.height = layoutHeight;
                } else {
                    // Example: 1050 * 144 / 192 = 151200 / 192 = 787.5, truncated to 787 px.
                    int layoutHeight = layoutWidth * 144 / 192;
                    layoutParams.height = layoutHeight;
                }
                holder.posterView.setLayoutParams(layoutParams);
                // Uses only the first image, so the item must carry at least one image URL.
                this.query.id(holder.posterView)
                        .image(contentData.getImages().get(0), false, true);
                this.query.id(holder.titleView).text(contentData.getTitle());
                // Other content types set neither the description nor the button text, so the row
                // keeps whatever its recycled view showed last.
                if (contentData.getContentType() == ContentType.ARTICLE) {
                    this.query.id(holder.descView).text(contentData.getFrom());
                    this.query.id(holder.downloadButton).text("查看文章");
                } else if (contentData.getContentType() == ContentType.VIDEO) {
                    this.query.id(holder.descView).text(contentData.getFrom() + "    " + "标签：" + contentData.getLabel());
                    this.query.id(holder.downloadButton).text("查看视频");
                }
                // The exposure report runs on every bind, as it does for ad rows, so it repeats
                // each time the row is drawn again.
                contentData.onExpouse(convertView.findViewById(R.id.contentContainer));
                holder.contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contentData.onClick(view);
                    }
                });
            }


            return convertView;
        }

        /**
         * ListView keeps children only for visible rows, so the child index is the position minus
         * the first visible one. Example: first visible 5 and position 7 give child 2. Rows
         * outside the visible range are left alone, and getView draws them with fresh text later.
         */
        public void updateBtnText(int position, String text) {
            int start = msgList.getFirstVisiblePosition();
            int end = msgList.getLastVisiblePosition();
            if (position >= start && position <= end) {
                View convertView = msgList.getChildAt(position - start);
                Button btn = (Button) convertView.findViewById(R.id.btn_download);
                btn.setText(text);
            }

        }

        /**
         * Linear search over the drawn positions using equals. It returns the first match in
         * HashMap iteration order, or -1.
         */
        public int getPosition(ContentAdData contentAdData) {
            Iterator<Integer> iterator = dataMap.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                ContentAdData value = dataMap.get(key);
                if (contentAdData.equals(value)) {
                    return key;
                }
            }
            return -1;
        }

        /**
         * Only visible rows are resumed, and only those whose item is a video ad.
         */
        public void resumeVideo() {
            int start = msgList.getFirstVisiblePosition();
            int end = msgList.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                if (isAdAt(i) && ((NativeMediaADData) data.get(i)).isVideoAD()) {
                    // 恢复视频的播放
                    ((NativeMediaADData) data.get(i)).resume();
                }
            }
        }

        /**
         * Passes each visible, loaded video ad its position and the list, so the ad can react to
         * where its row is on screen.
         */
        public void onScroll() {

            int start = msgList.getFirstVisiblePosition();
            int end = msgList.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                if (isAdAt(i) && ((NativeMediaADData) data.get(i)).isVideoAD() && ((NativeMediaADData) data.get(i))
                        .isVideoLoaded()) { // 视频广告且视频加载完成
                    ((NativeMediaADData) data.get(i)).onScroll(i, msgList);
                }
            }
        }

        /**
         * Stops only the visible video ads. Called from onPause.
         */
        public void stopVideo() {
            int start = msgList.getFirstVisiblePosition();
            int end = msgList.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                if (isAdAt(i) && ((NativeMediaADData) data.get(i)).isVideoAD()) {
                    ((NativeMediaADData) data.get(i)).stop();
                }
            }

        }

        /**
         * A true result is what makes the NativeMediaADData casts in the loops valid.
         */
        private boolean isAdAt(int index) {
            return data.get(index).getType() == ContentAdType.AD;
        }

        /**
         * Unlike the visible-row loops, this walks every item, so ads that have scrolled off
         * screen are destroyed too.
         */
        public void destroyVideo() {
            //遍历数据，销毁所有广告
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (isAdAt(i)) {
                        ((NativeMediaADData) data.get(i)).destroy();
                    }
                }
            }

        }

    }


    /**
     * Holds the views for one row. Ad rows fill adLayout, mediaView, iconView and playButton.
     * Content rows fill contentContainer. posterView, titleView, descView and downloadButton are
     * shared by both.
     */
    public final class ViewHolder {
        RelativeLayout adLayout;
        MediaView mediaView;
        RelativeLayout contentContainer;
        ImageView iconView;
        ImageView posterView;
        TextView titleView;
        TextView descView;
        Button downloadButton;
        Button playButton;
    }

    /**
     * Returns a placeholder label for null. Non-app ads always get the details label. App ads are
     * labeled by their getAPPStatus value, and values not listed fall back to the details label.
     */
    private String getButtonText(NativeMediaADData nativeADData) {
        String btnText = "……";
        if (nativeADData == null) {
            return btnText;
        }
        if (!nativeADData.isAPP()) {
            btnText = "查看详情";
        } else {
            switch (nativeADData.getAPPStatus()) {
                case 0:
                    btnText = "点击下载";
                    break;
                case 1:
                    btnText = "点击启动";
                    break;
                case 2:
                    btnText = "点击更新";
                    break;
                case 4:
                    btnText = "下载中";
                    int progress = nativeADData.getProgress();
                    // The percentage is added only when progress is above zero. For example,
                    // progress 37 gives the downloading label followed by "37%".
                    if (progress > 0) {
                        btnText += progress + "%";
                    }
                    break;
                case 8:
                    btnText = "下载完成";
                    break;
                case 16:
                    btnText = "下载失败,点击重试";
                    break;
                default:
                    btnText = "查看详情";
                    break;
            }
        }
        return btnText;
    }

    @Override
    public void onResume() {
        LogUtils.i("CXL", "onResume");
        // The adapter exists only after onCreateView has run, so these lifecycle methods check for
        // null first.
        if (adapter != null) {
            adapter.resumeVideo();
        }
        super.onResume();
    }

    /**
     * Stops visible videos before the superclass pause runs.
     */
    @Override
    public void onPause() {
        LogUtils.i("CXL", "onPause");
        if (adapter != null) {
            adapter.stopVideo();
        }
        super.onPause();
    }

    /**
     * Releases every ad item held by the adapter, not only the visible ones.
     */
    @Override
    public void onDestroy() {
        LogUtils.i("CXL", "onDestroy");
        if (adapter != null) {
            adapter.destroyVideo();
        }
        super.onDestroy();
    }


}
