/*
 * Shows one type of the user's orders in a paged list, with pull-to-refresh and load-more, 20
 * orders per request. requestPage is the page being fetched and loadedPage is the last page that
 * succeeded. A refresh asks for page 0 and replaces the list; load-more asks for loadedPage + 1
 * and appends. The adapter can also start a refresh, marked by isRefreshing, and then the refresh
 * layout's finish calls are skipped. The loading dialog covers only the first request.
 */
package com.dortero.csmall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsOrderListInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.widget.adapter.CsMallOrderAdapter;
import com.dortero.csmall.xaa_ui.widget.XaaLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部订单页
 */
public class CsMallOrderListActivity extends BaseCustomActivity {

    /**
     * These values are sent as the order type in the list request and also pick the toolbar title
     * in initTitle.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_WAIT_PAY = 1;
    public final static int TYPE_WAIT_SEND = 2;
    public final static int TYPE_WAIT_RECEIVE = 3;
    XaaLoadingDialog loadingDialog;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CsMallOrderAdapter orderAdapter;

    private int orderType;

    boolean isRefreshing = false;
    /**
     * Page of the last successful response; load-more builds its request from this, so a failed
     * page is asked for again.
     */
    int loadedPage = 0;
    int requestPage = 0;

    List<CsOrderListInfo.ResultBean.ListBean> orderList = new ArrayList<>();

    /**
     * True only until the first response, success or failure, so later refreshes and load-more
     * show no dialog.
     */
    boolean showLoading = true;

    public static Intent buildIntent(Context context, int orderType) {
        Intent intent = new Intent(context, CsMallOrderListActivity.class);
        intent.putExtra("type", orderType);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadIntentData();

        initTitle();

        initRefreshLayout();
        loadOrders();

    }

    void initRefreshLayout() {
        refreshLayout = findViewById(R.id.acsm_refresh_layout);

        recyclerView = findViewById(R.id.acsm_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new CsMallOrderAdapter(this, orderList);
        // The adapter's refresh reloads page 0 and sets isRefreshing, because the refresh layout
        // itself did not start this reload and has nothing to finish.
        orderAdapter.setOnCustomerRefreshListener(new CsMallOrderAdapter.OnCustomerRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage = 0;
                isRefreshing = true;
                loadOrders();
            }
        });
        recyclerView.setAdapter(orderAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestPage = 0;
                loadOrders();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with pages 0 to 2 loaded, load-more asks for page 3.
                requestPage = loadedPage + 1;

                loadOrders();
            }
        });

        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        // All item animations are set to zero so list updates redraw without animation.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//使布局刷新时不显示动画

        // Stays hidden until the first response, success or failure, makes it visible.
        recyclerView.setVisibility(View.GONE);

    }

    void loadOrders() {
        if (showLoading) {
            loadingDialog = new XaaLoadingDialog(this, "加载中...");
            loadingDialog.show();
        }
        CsMallOpenApi.getInstance().getMallOrderList(requestPage, 20, orderType, new NrNetMallSubscriber<CsOrderListInfo>() {
            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
                showLoading = false;

                recyclerView.setVisibility(View.VISIBLE);
                // requestPage tells which gesture started the request: 0 means pull-to-refresh,
                // and anything else means load-more.
                if (!isRefreshing) {
                    if (requestPage == 0) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                isRefreshing = false;
                Toast.makeText(CsMallOrderListActivity.this, msg, Toast.LENGTH_LONG).show();
                // Only requestPage is lowered, and loadedPage is unchanged, so the next load-more
                // asks for the same page again.
                decrementPage();
            }

            @Override
            public void onSuccess(CsOrderListInfo result) {
                loadingDialog.dismiss();
                showLoading = false;

                recyclerView.setVisibility(View.VISIBLE);
                // Recorded before the list is changed, so loadedPage always names the newest page
                // that arrived.
                loadedPage = requestPage;

                if (requestPage == 0) {
                    // Page 0 replaces the list rather than adding to it, so a refresh never shows
                    // duplicate orders.
                    orderList.clear();
                    if (!isRefreshing) {
                        refreshLayout.finishRefresh();
                    }
                } else {
                    if (!isRefreshing) {
                        refreshLayout.finishLoadMore();
                    }
                }
                isRefreshing = false;


                final int totalCount = result.getResult().getTotal_num();

                if (result.getResult().getList().size() == 0) {
                    // An empty page turns off load-more and shows "没有订单", even when earlier pages
                    // already hold orders.
                    refreshLayout.setEnableLoadMore(false);
                    Toast.makeText(CsMallOrderListActivity.this, "没有订单", Toast.LENGTH_LONG).show();
                } else {
                    orderList.addAll(result.getResult().getList());
                }

                //更新列表
                orderAdapter.notifyDataSetChanged();

                //设置上拉加载的状态
                if (orderList.size() >= totalCount) {
                    // With a total of 45, pages 0, 1 and 2 give 20 + 20 + 5 = 45, which reaches
                    // the total and turns load-more off; after only pages 0 and 1 the list holds
                    // 40, so it stays on.
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_order_list;
    }

    void loadIntentData() {
        // A missing extra falls back to all orders.
        orderType = getIntent().getIntExtra("type", TYPE_ALL);
    }

    void initTitle() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        // Each step keeps the previous title unless the type matches its own; for example,
        // TYPE_WAIT_SEND gives "", "", then the wait-send string, which the last step keeps. A
        // type outside the four constants ends as an empty title.
        String allTitle = orderType == TYPE_ALL ? getResources().getString(R.string.mall_all_order) : "";
        String waitPayTitle = orderType == TYPE_WAIT_PAY ? getResources().getString(R.string.mall_wait_pay_order) : allTitle;
        String waitSendTitle = orderType == TYPE_WAIT_SEND ? getResources().getString(R.string.mall_wait_send_goods_order) : waitPayTitle;
        String waitReceiveTitle = orderType == TYPE_WAIT_RECEIVE ? getResources().getString(R.string.mall_wait_receive_goods_order) : waitSendTitle;
        toolbar.setTitle(waitReceiveTitle);
    }

    /**
     * Lowers requestPage by one and never below 0. For example, 2 becomes 1, and 0 stays 0.
     */
    private void decrementPage() {
        if (requestPage > 0) {
            --requestPage;
        } else {
            requestPage = 0;
        }
    }
}
