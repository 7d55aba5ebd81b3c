/*
 * Shows the mall's goods in a two-column grid whose first row (position 0) holds the banners and
 * class tabs, with pull-to-refresh and load-more paging. onCreate registers for EventBus events,
 * builds the views and calls loadData, which picks a path based on the session: with no user id it
 * goes through requestToken, otherwise it loads the goods classes and the cart info directly. The
 * first goods page is requested only after the classes arrive. Refresh, load-more and tab clicks
 * all reuse the shared pageIndex and classIndex fields. The cart count is kept in the
 * CsMallUserInfoHandler singleton and drawn by updateCartBadge, and each return from the login
 * screen reruns loadData.
 */
package com.dortero.csmall.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dortero.csmall.CsMallTools;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsStagingMallTableClickEvent;
import com.dortero.csmall.event.LoginTipsEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsGoodsClassInfo;
import com.dortero.csmall.mall_api.model.CsGoodsListInfo;
import com.dortero.csmall.mall_api.model.CsMallBannerInfo;
import com.dortero.csmall.mall_api.model.CsMallCodeInfo;
import com.dortero.csmall.mall_api.model.CsMallInfo;
import com.dortero.csmall.mall_api.model.CsMallTokenInfo;
import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallPrefUtils;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.widget.XaaSmartRefreshHeader;
import com.dortero.csmall.widget.adapter.CsMallListAdapter;
import com.dortero.csmall.widget.adapter.XaaSmartRefreshFooter;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.ComDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CsStagingMallActivity extends BaseCustomActivity {

    public static boolean stagingPageShown = false;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CsMallListAdapter listAdapter;
    private GridLayoutManager gridLayoutManager;
    ImageView cartImage;
    TextView cartCountText;
    private CsGoodsClassInfo goodsClassInfo;
    /**
     * The same list instance is handed to the adapter in initViews; loadGoodsList clears and
     * appends to it, then issues the matching notify calls.
     */
    private List<CsGoodsListInfo.ResultBean.ListBean> goodsList = new ArrayList<>();
    boolean noMoreData = true;
    /**
     * Set once a banner request succeeds; the class-failure handler reads it to decide whether to
     * rebind the header row.
     */
    boolean bannerLoaded = false;
    boolean goodsClassLoaded = false;
    /**
     * Zero-based page number; 0 means a refresh that replaces the list, and any higher value
     * appends. Load-more raises it before the request, and a failed append lowers it again.
     */
    private int pageIndex = 0;
    /**
     * Index into goodsClassInfo.getResult(), set by tab click events, and used to pick the cat_id
     * for each goods request.
     */
    private int classIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_staging_mall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
        initRefresh();
        loadData();

    }

    void initViews() {
        cartImage = findViewById(R.id.acsm_img_shopping_cart);
        cartCountText = findViewById(R.id.acsm_tv_staging_mall_shopping_cart_number);
        refreshLayout = findViewById(R.id.acsm_refresh_layout);
        recyclerView = findViewById(R.id.acsm_recyclerview);
        // Two spans, which gives the left/right pairing assumed by StagingMallItemDecoration.
        gridLayoutManager = new GridLayoutManager(CsStagingMallActivity.this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new StagingMallItemDecoration());


        // goodsClassInfo is still null here, because loadData runs after initViews; the adapter
        // receives the real value later through setCsGoodsClassInfo.
        listAdapter = new CsMallListAdapter(CsStagingMallActivity.this, goodsList, goodsClassInfo);
        listAdapter.setmManager(gridLayoutManager);
        recyclerView.setAdapter(listAdapter);

        cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty session user id sends the user to the host app's login activity, named
                // by class, with request code 1; onActivityResult then reloads everything.
                if (TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
                    Intent intent = new Intent();
                    intent.setClassName(CsMallContant.MajorModuleApplicationId, CsMallContant.MajorModuleApplicationId + ".modules.main.LoginActivity");
                    startActivityForResult(intent, 1);
                    return;
                }
                startActivity(CsMallShoppingCartActivity.buildIntent(CsStagingMallActivity.this));
            }
        });
    }

    /**
     * Registers header and footer factories on SmartRefreshLayout as a whole rather than on this
     * layout instance, and sets the primary color on each layout they build.
     */
    private static void setDefaultCreators() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(
                new DefaultRefreshHeaderCreator() {
                    @NonNull
                    @Override
                    public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout
                            layout) {
                        layout.setPrimaryColorsId(R.color.colorPrimary);//全局设置主题颜色
                        return new XaaSmartRefreshHeader(context);
                    }
                }
        );
        SmartRefreshLayout.setDefaultRefreshFooterCreator(
                new DefaultRefreshFooterCreator() {
                    @NonNull
                    @Override
                    public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout
                            layout) {
                        layout.setPrimaryColorsId(R.color.colorPrimary);//全局设置主题颜色
                        return new XaaSmartRefreshFooter(context);
                    }
                }
        );
    }

    void initRefresh() {
        setDefaultCreators();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 0 makes the success handler replace the current list instead
                // of appending to it.
                pageIndex = 0;
                loadGoodsList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                loadGoodsList();
            }
        });

        // Zero durations, plus disabling change animations below, let loadGoodsList rebind rows in
        // place without visible movement. The cast relies on the default RecyclerView animator,
        // which is a SimpleItemAnimator.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    void initTitleBar() {
        toolbar.show(CsMallToolbar.MODE_IMAGE);
        toolbar.setTitle("商城");
        toolbar.setRightImage(R.mipmap.ic_my_mall_info);
    }

    @Override
    public void onToolbarRightClick() {
        super.onToolbarRightClick();
        // The same login gate as the cart button; a logged-in user goes to the personal mall info
        // screen instead.
        if (TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
            Intent intent = new Intent();
            intent.setClassName(CsMallContant.MajorModuleApplicationId, CsMallContant.MajorModuleApplicationId + ".modules.main.LoginActivity");
            startActivityForResult(intent, 1);
            return;
        }
        Intent intent = new Intent(CsStagingMallActivity.this, CsMyMallInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code or result, so returning from login, whether or not the user
        // signed in, repeats the whole load sequence.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A negative cached count triggers a fetch, but only when a user id exists; any other
        // value is drawn straight away. For example, -1 with a user id calls loadMallInfo, while 3
        // shows a badge of "3".
        if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() < 0) {
            if (!TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
                loadMallInfo();
            }
        } else {
            updateCartBadge();
        }
        if (listAdapter != null) {
            // Banner rotation runs only while the activity is resumed; onPause stops it.
            listAdapter.startBannerTimerTask();
        }
    }


    /**
     * 加载数据
     */
    void loadData() {
        // Without a user id, requestToken decides whether a stored token can be exchanged; with
        // one, classes and cart info load directly.
        if (TextUtils.isEmpty(CsMallConstant.sessionUserId)) {
            requestToken();
        } else {
            loadGoodsClass();
            loadMallInfo();
        }

        // Banners are fetched only while the adapter has none, so a reload after login does not
        // request them again.
        if (listAdapter.getBannerUrlList() == null || listAdapter.getBannerUrlList().size() == 0) {
            loadBanners();
        }
    }

    void updateCartBadge() {
        // Example: a count of 12 uses the wide red background and shows "12"; a count of 5 uses
        // the single-digit background; a count of 0, or no user id, hides the badge.
        if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 0 && !TextUtils.isEmpty(CsMallConstant.sessionUserId)) {

            if (CsMallUserInfoHandler.getInstance().getShoppingCartCount() > 9) {
                cartCountText.setBackgroundResource(R.drawable.shape_csmall_red_point_multiple_bg);
            } else {
                cartCountText.setBackgroundResource(R.drawable.shape_csmall_red_point_single_bg);
            }
            cartCountText.setText("" + CsMallUserInfoHandler.getInstance().getShoppingCartCount());
            cartCountText.setVisibility(View.VISIBLE);
        } else {
            cartCountText.setVisibility(View.GONE);
        }
    }

    void showErrorDialog(String msg) {
        NoteDialogUtils.showSimple(CsStagingMallActivity.this, msg, new ComDialog.OnCommonDialogClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {
                // Confirming the dialog closes the mall screen; cancelling leaves it open in its
                // current state.
                finish();
            }
        });
    }

    void loadBanners() {
        CsMallOpenApi.getInstance().getCsMallBannerInfo(new NrNetMallSubscriber<CsMallBannerInfo>() {
            @Override
            public void onFailed(int errorCode, String message) {

            }

            @Override
            public void onSuccess(CsMallBannerInfo bannerInfo) {
                bannerLoaded = true;
                listAdapter.setBannerUrlList(bannerInfo.getResult().getList());
                // The full refresh rebinds the header row so that the new banner URLs are shown.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listAdapter != null) {
            listAdapter.stopBannerTimerTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void loginTips(LoginTipsEvent loginTipsEvent) {
        // Another component can request a login by posting LoginTipsEvent; request code 1 sends
        // the result back to onActivityResult and loadData.
        Intent intent = new Intent();
        intent.setClassName(CsMallContant.MajorModuleApplicationId, CsMallContant.MajorModuleApplicationId + ".modules.main.LoginActivity");
        startActivityForResult(intent, 1);
    }

    @Subscribe
    public void onStagingMallTableClick(CsStagingMallTableClickEvent csStagingMallTableClickEvent) {
        // A tab switch loads the first page of the chosen class; the event's position must index
        // into the class list held in goodsClassInfo.
        pageIndex = 0;
        classIndex = csStagingMallTableClickEvent.position;
        loadGoodsList();
    }

    void checkCode() {
        // Sends the session token to getCode; on success the token exchange runs, and on failure
        // the error dialog is shown.
        CsMallOpenApi.getInstance().getCode(CsMallConstant.sessionToken, new NrNetMallSubscriber<CsMallCodeInfo>() {
            @Override
            public void onFailed(int errorCode, String message) {
                showErrorDialog(message);
            }

            @Override
            public void onSuccess(CsMallCodeInfo codeInfo) {
                requestToken();
            }
        });
    }

    void requestToken() {

        CsMallPrefUtils.init(CsStagingMallActivity.this);
        // With no stored token, only the goods classes are loaded; the cart info request is
        // skipped.
        if (TextUtils.isEmpty(CsMallConstant.sessionToken)) {
            loadGoodsClass();
            return;
        }
        // On success, the exchanged token lets classes and cart info load; on failure, the dialog
        // is shown, and confirming it closes the screen.
        CsMallOpenApi.getInstance().getToken(CsMallConstant.sessionToken, new NrNetMallSubscriber<CsMallTokenInfo>() {
            @Override
            public void onSuccess(CsMallTokenInfo tokenInfo) {
                loadGoodsClass();
                loadMallInfo();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                showErrorDialog(message);
            }
        });
    }

    void loadGoodsClass() {
        CsMallOpenApi.getInstance().getGoodsClass(new NrNetMallSubscriber<CsGoodsClassInfo>() {
            @Override
            public void onFailed(int errorCode, String message) {
                showErrorDialog(message);
                // The class request counts as finished even when it fails; if the banners are
                // already in, position 0 is rebound so the header reflects that outcome.
                goodsClassLoaded = true;
                if (bannerLoaded) {
                    listAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onSuccess(CsGoodsClassInfo classInfo) {
                goodsClassLoaded = true;
                goodsClassInfo = classInfo;

                listAdapter.setCsGoodsClassInfo(goodsClassInfo);
                listAdapter.notifyDataSetChanged();
                // Goods are requested only after the classes arrive, because each goods request
                // needs the cat_id of the selected class.
                loadGoodsList();
            }
        });
    }


    void loadGoodsList() {
        // While the classes are unknown, no request is made, so classIndex is never used against a
        // null list.
        if (goodsClassInfo != null) {

            // Requests 20 goods per page for the selected class; classIndex must be within the
            // range of the class result list.
            CsMallOpenApi.getInstance().getGoodsListByClass(pageIndex, 20, goodsClassInfo.getResult().get(classIndex).getCat_id(), new NrNetMallSubscriber<CsGoodsListInfo>() {
                @Override
                public void onFailed(int errorCode, String message) {
                    // A failed refresh just ends the spinner; a failed append ends the footer and
                    // rolls pageIndex back, so the next load-more asks for the same page.
                    if (pageIndex == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                        pageIndex--;
                    }
                    Toast.makeText(CsStagingMallActivity.this, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(CsGoodsListInfo goodsListInfo) {
                    if (pageIndex == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    int currentDataSize = goodsListInfo.getResult().getList().size();
                    // countNum is the total number of goods in the class, which the code below
                    // compares with the number loaded so far.
                    int countNum = goodsListInfo.getResult().getCount_num();
                    // Adapter position 0 is the header row (banners and class tabs), so goods
                    // start at position 1. For an append, the range starts just after the current
                    // last position.
                    int positionStart = listAdapter.getItemCount();
                    if (pageIndex == 0) {
                        // Example refresh: with 30 goods shown and 20 returned, rows 21 to 30 are
                        // removed, rows 1 to 20 are rebound, positionStart becomes 21, and the
                        // insert count is 20 + 1 - 21 = 0. With 5 shown and 20 returned, rows 1 to
                        // 5 are rebound and 15 rows are inserted at position 6.
                        if (goodsList.size() > currentDataSize) {
                            listAdapter.notifyItemRangeRemoved(currentDataSize + 1, goodsList.size() - currentDataSize);
                        }
                        int changedCount = Math.min(goodsList.size(), currentDataSize);
                        listAdapter.notifyItemRangeChanged(1, changedCount);
                        goodsList.clear();
                        positionStart = 1 + changedCount; //重新累加的时候，需要排除banner和goodsClassInfo
                    }

                    if (goodsListInfo.getResult().getList().size() == 0) {
                        noMoreData = true;

                    } else {
                        // On an append with 20 goods already loaded, the item count is 21, so 20
                        // new goods make the insert count 40 + 1 - 21 = 20, starting at position
                        // 21.
                        goodsList.addAll(goodsListInfo.getResult().getList());
                    }
                    // Inserts the rows beyond those rebound in place. Rebinding relies on change
                    // animations being disabled in initRefresh, so rows do not crossfade.
                    listAdapter.notifyItemRangeInserted(positionStart, goodsList.size() + 1 - positionStart);
                    // Example: with 45 goods in the class, pages of 20, 20 and 5 leave load-more
                    // on after the first two pages and turn it off once 45 are loaded.
                    if (goodsList.size() >= countNum) {
                        noMoreData = true;
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        noMoreData = false;
                        refreshLayout.setEnableLoadMore(true);
                    }
                }
            });
        }
    }

    void loadMallInfo() {
        CsMallOpenApi.getInstance().getMyCsMallInfo(new NrNetMallSubscriber<CsMallInfo>() {
            @Override
            public void onFailed(int errorCode, String message) {

            }

            @Override
            public void onSuccess(CsMallInfo myCsMallInfo) {
                // The cart total arrives as a string and is converted to an int before being
                // cached in the singleton, which onResume reads later to decide whether to fetch
                // it again.
                int count = CsMallTools.convertStringToInt(myCsMallInfo.getResult().getCart_goods_total());
                CsMallUserInfoHandler.getInstance().setShoppingCartCount(count);
                CsMallUserInfoHandler.getInstance().setCsMallUserInfo(myCsMallInfo);
                updateCartBadge();
            }
        });
    }

    /**
     * Leaves a 1dp gap below every row. Odd positions get a 0.5dp right inset and even positions a
     * 0.5dp left inset, so each pair of cells, such as positions 1 and 2, is split by a 1dp gap,
     * while the header at position 0 gets only the bottom gap.
     */
    class StagingMallItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();//获取Item的位置
            if (position == 0) {
                outRect.set(0, 0, 0, UnitUtils.dip2px(CsStagingMallActivity.this, 1));
            } else if ((position % 2) == 1) {
                outRect.set(0, 0, UnitUtils.dip2px(CsStagingMallActivity.this, 0.5f), UnitUtils.dip2px(CsStagingMallActivity.this, 1));
            } else {
                outRect.set(UnitUtils.dip2px(CsStagingMallActivity.this, 0.5f), 0, 0, UnitUtils.dip2px(CsStagingMallActivity.this, 1));
            }
        }
    }


}
