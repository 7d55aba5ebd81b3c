/*
 * Builds the mall page header: a banner carousel above a horizontal category strip. setBannerInfo
 * fills pageViews with one Fresco image per banner and hands them to CsMallPagerAdapter in a
 * posted runnable. It then starts a Timer that moves the pager back and forth every five seconds,
 * with CsMallPagerIndicator following the selected page. setTable builds the strip once from
 * CsGoodsClassInfo; its scroll listener records the first and last visible positions, which the
 * item click handler reads to nudge the strip before posting a CsStagingMallTableClickEvent on
 * EventBus. The carousel timer keeps running until stopTimerTask is called.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsStagingMallTableClickEvent;
import com.dortero.csmall.mall_api.model.CsGoodsClassInfo;
import com.dortero.csmall.mall_api.model.CsMallBannerInfo;
import com.dortero.csmall.ui.CsMallGoodsDetailActivity;
import com.dortero.csmall.ui.CsMallH5Activity;
import com.dortero.csmall.widget.adapter.CsMallGoodsTableAdapter;
import com.dortero.csmall.widget.adapter.CsMallPagerAdapter;
import com.dortero.csmall.xaa_ui.Utils.FrescoUtils;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class CsMallHeadView extends LinearLayout {

    Context context;
    RelativeLayout bannerLayout;

    private RecyclerView tableRecyclerView;
    ViewPager viewPager;
    CsMallPagerIndicator pagerIndicator;
    CsMallPagerAdapter pagerAdapter;
    CsMallGoodsTableAdapter tableAdapter;
    List<CsMallBannerInfo.ResultBean.ListBean> bannerList = new ArrayList<>();
    /**
     * Set after the first accepted banner list, so the pager height is computed only once per
     * view.
     */
    boolean heightAdjusted = false;

    private List<View> pageViews = new ArrayList<>();
    boolean tableInitialized = false;
    /**
     * Updated only by the strip's scroll listener, so both stay 0 until the strip first scrolls.
     */
    int firstVisiblePosition = 0;
    int lastVisiblePosition = 0;
    /**
     * Direction of the carousel timer; it flips at the first and last page.
     */
    boolean scrollForward = true;

    OnHeadViewClickListener headViewClickListener;
    OnAuthClickListener authClickListener;

    public CsMallHeadView(Context context) {
        super(context);
        init(context);
    }

    public CsMallHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_csmall_headview, this);
        bannerLayout = (RelativeLayout) findViewById(R.id.lch_layout_banner);
        tableRecyclerView = (RecyclerView) findViewById(R.id.lch_staging_mall_table);
        viewPager = (ViewPager) findViewById(R.id.lch_viewpager);
        pagerIndicator = (CsMallPagerIndicator) findViewById(R.id.lch_viewpager_indicator);

    }


    //初始化轮播信息
    public void setBannerInfo(List<CsMallBannerInfo.ResultBean.ListBean> list) {

        // A list is taken only when it is non-null, non-empty and a different instance from the
        // current one. Passing the same list again, or an empty one, leaves the banners, layout
        // and timer unchanged.
        if (list != null && list.size() != 0 && bannerList != list) {
            this.bannerList = list;
            bannerLayout.setVisibility(VISIBLE);
            if (!heightAdjusted) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                int screenWidth = UnitUtils.getScreenWidthAndHeight(context).x;
                // Pager height is 330/750 of the screen width in integer math; for example, 1080
                // px wide gives 1080*330/750 = 475 px.
                params.height = screenWidth * 330 / 750;
                viewPager.setLayoutParams(params);
                heightAdjusted = true;
            }
            // Old image views are dropped before refilling, so after the loop pageViews holds one
            // view per banner of the accepted list.
            pageViews.clear();
            //挨个添加图片到view中，用pagerAdapter来展示
            for (int i = 0; i < bannerList.size(); i++) {
                final CsMallBannerInfo.ResultBean.ListBean bean = list.get(i);
                BaseDraweeView imageView = (BaseDraweeView) LayoutInflater.from(context).inflate(R.layout.csview_head_image,
                        null);
                imageView.setHierarchy(FrescoUtils.createHierarchyWithPlaceHolder(getResources(), R.drawable.gray_place_bg
                        , ScalingUtils.ScaleType.CENTER_CROP));
                imageView.setImageURI(Uri.parse(bannerList.get(i).getPic_url()));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner with a non-empty goods id opens the goods detail screen;
                        // otherwise it opens the H5 screen with its title and ad URL.
                        if (bean.getGoods_id() != null && bean.getGoods_id().length() > 0) {
                            context.startActivity(CsMallGoodsDetailActivity.buildIntent(context, bean.getGoods_id()));
                        } else {
                            context.startActivity(CsMallH5Activity.buildIntent(context, bean.getTitle(), bean.getAd_url()));
                        }
                    }
                });
                pageViews.add(imageView);

            }
            // The handler is bound to the calling thread's looper, so the adapter, page listener
            // and indicator are set up on a later pass of that queue. By then startTimerTask below
            // has already scheduled the timer, whose first tick is five seconds away.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter = new CsMallPagerAdapter(pageViews);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            pagerIndicator.updatePosition(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // The dot count follows pageViews; with a single banner the indicator hides
                    // itself.
                    pagerIndicator.setupCount(pageViews.size());
                    pagerIndicator.updatePosition(0);
                }
            });
            startTimerTask();
        }
    }

    //初始化Table的显示信息
    public void setTable(CsGoodsClassInfo info) {
        if (!tableInitialized) {
            int count = info.getResult().size();
            int itemWidth;
            // Five or more items, or none, use a fixed 70 dp width and scroll. One to four items
            // split the screen width evenly; for example, 1080 px with 3 items gives 360 px each.
            if (count > 4 || count == 0) {
                itemWidth = UnitUtils.dip2px(context, 70);
            } else {
                itemWidth = UnitUtils.getScreenWidthAndHeight(context).x / count;
            }
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            tableAdapter = new CsMallGoodsTableAdapter(info, itemWidth, context);
            tableAdapter.setOnItemClickListener(new CsMallGoodsTableAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // An item within one position of the first visible item scrolls the strip 80
                    // dp back; otherwise, one within one of the last visible item scrolls it 80 dp
                    // forward. The first test wins when both hold, e.g. first 0, last 1, click 1
                    // scrolls back.
                    if (Math.abs(firstVisiblePosition - position) < 2) {
                        tableRecyclerView.scrollBy(-UnitUtils.dip2px(context, 80), 0);
                    } else if (Math.abs(lastVisiblePosition - position) < 2) {
                        tableRecyclerView.scrollBy(UnitUtils.dip2px(context, 80), 0);
                    }

                    // The event is posted on every click, whether or not the strip scrolled.
                    EventBus.getDefault().post(new CsStagingMallTableClickEvent(position));
                }
            });
            tableRecyclerView.setLayoutManager(layoutManager);
            tableRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager1 = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisiblePosition = manager1.findFirstVisibleItemPosition();
                    lastVisiblePosition = manager1.findLastVisibleItemPosition();
                }
            });
            tableRecyclerView.setAdapter(tableAdapter);
            // An empty result leaves tableInitialized false, so a later call with items builds the
            // adapter and listeners again.
            if (count > 0) {
                tableInitialized = true;
            }
        }

    }

    public void setOnHeadViewClickListener(OnHeadViewClickListener headViewClickListener) {
        this.headViewClickListener = headViewClickListener;
    }

    public void setOnAuthClickListener(OnAuthClickListener authClickListener) {
        this.authClickListener = authClickListener;
    }

    public interface OnHeadViewClickListener {
        void onTableTitleClick(int position);

        void onAuthClick();
    }

    public interface OnAuthClickListener {
        void onAuthLoginClick();
    }


    Timer timer;
    TimerTask timerTask;

    public void startTimerTask() {
        // With two or more banners, any running timer is cancelled before a new one starts, so
        // repeated calls keep a single timer. With fewer banners nothing changes.
        if (bannerList != null && bannerList.size() >= 2) {
            stopTimerTask();
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer's background thread. The page ping-pongs: with 3 pages it
                    // goes 0, 1, 2, 1, 0, 1 and so on, turning around at either end.
                    int currentPage = viewPager.getCurrentItem();
                    if (currentPage == pageViews.size() - 1) {
                        scrollForward = false;
                        currentPage--;
                    } else if (currentPage == 0) {
                        scrollForward = true;
                        currentPage++;
                    } else if (scrollForward) {
                        currentPage++;
                    } else {
                        currentPage--;
                    }
                    final int page = currentPage;
                    // Pager and indicator changes are posted to the main looper because views must
                    // be updated there, not on the timer thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(page);
                            pagerIndicator.updatePosition(page);
                        }
                    });
                }
            };
            timer = new Timer();
            // The first move comes after 5 s, then one every 5 s.
            timer.schedule(timerTask, 5000, 5000);
        }
    }


    /**
     * Both fields are nulled, so a repeat call does nothing, and startTimerTask can create a fresh
     * timer afterwards.
     */
    public void stopTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
