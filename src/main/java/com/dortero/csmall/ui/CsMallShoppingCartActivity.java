/*
 * Shows the user's shopping cart as a paged list that can be pulled to refresh, keeps the bottom
 * bar (total price, select-all box, buy button) in step with the server, and starts checkout.
 * onCreate registers with EventBus, reads the static-data flag, builds the views and adapter, may
 * seed the list from an order passed in the intent, and then requests page 0. Each successful page
 * load posts a CsMallUpdateShoppingCartEvent that this activity receives itself to redraw the bar.
 * Select-all results come back through applyModifyResult into the same updateSummary. A layout
 * listener notices the soft keyboard closing and asks the adapter to commit quantities typed on
 * the keyboard.
 */
package com.dortero.csmall.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsMallUpdateShoppingCartEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallConfirmOrderInfo;
import com.dortero.csmall.mall_api.model.CsMallModifyShoppingCartInfo;
import com.dortero.csmall.mall_api.model.CsMallShoppingCartListInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.widget.adapter.CsMallShoppingCartAdapter;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CsMallShoppingCartActivity extends BaseCustomActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CsMallShoppingCartAdapter cartAdapter;
    private ConstraintLayout noContentLayout;
    private ProgressBar progressBar;
    private Button emptyButton;
    private TextView emptySubText;
    /**
     * Filled in place with clear/addAll and never reassigned, so the reference passed to the
     * adapter in initViews stays the one this activity edits; each change is followed by
     * notifyDataSetChanged.
     */
    private List<CsMallShoppingCartListInfo.ResultBean.ListBean> goodsList = new ArrayList<>();

    CheckBox selectAllCheckBox;
    TextView totalPriceText, buyText;
    LinearLayout bottomLayout;

    /**
     * The last total as a string, set only by updateSummary; before the first summary it is null,
     * parseDouble throws, and the buy click falls through to the "nothing to settle" dialog.
     */
    private String totalPrice;

    /**
     * Keeps its previous value when a new total fails to parse, so the buy button state then
     * follows the last good number.
     */
    double totalPriceValue = 0;

    /**
     * When true, list rows come only from the intent's order data; server pages neither clear nor
     * add rows, but still update the cart count and the summary bar.
     */
    boolean isStaticData = false;

    /**
     * Zero-based page number; refresh resets it to 0, load-more increments it before the request,
     * and failures or an empty result roll it back through decrementPageIndex.
     */
    protected int pageIndex = 0;
    protected int pageSize = 20;

    /**
     * The previous keyboard state, compared on each layout pass to catch the change from shown to
     * hidden.
     */
    public static boolean keyboardVisible = false;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CsMallShoppingCartActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_shopping_cart;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load so the event posted from the load's success callback
        // reaches onUpdateShoppingCartEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Must run before initViews and initStaticData, since the adapter gets isStaticData in its
        // constructor and initStaticData branches on it.
        readIntentExtras();
        initViews();
        initStaticData();
        bindClickListeners();
        loadShoppingCart();
        addListenerToSoftKeyBoardState();
    }

    void readIntentExtras() {
        isStaticData = getIntent().getBooleanExtra("is_static_data", false);
    }

    void initViews() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle("购物车");
        selectAllCheckBox = (CheckBox) findViewById(R.id.asc_cb_all_select);
        buyText = (TextView) findViewById(R.id.asc_tv_buy);
        bottomLayout = (LinearLayout) findViewById(R.id.asc_layout_bottom);
        totalPriceText = (TextView) findViewById(R.id.asc_tv_all_price);
        recyclerView = (RecyclerView) findViewById(R.id.aam_content);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.acsm_refresh_layout);
        noContentLayout = (ConstraintLayout) findViewById(R.id.ioo_nocontent);
        emptyButton = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        emptySubText = (TextView) findViewById(R.id.sub_text);
        cartAdapter = new CsMallShoppingCartAdapter(isStaticData, goodsList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cartAdapter);
        refreshLayout.finishLoadMore();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refresh) {
                // Page 0 makes onSuccess clear the list before adding, unless the data is static.
                pageIndex = 0;
                loadShoppingCart();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                // Moves to the next page; onFailed undoes this so the same page is asked for
                // again.
                pageIndex++;
                loadShoppingCart();
            }
        });
    }

    void bindClickListeners() {
        selectAllCheckBox.setOnClickListener(this);
        buyText.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
    }

    /**
     * With the flag set, needs the "data" extra: each goods entry of the confirm-order result is
     * copied field by field (sku, goods id, name, key, price, image, count) into a cart row, and
     * the list content is replaced with these rows.
     */
    void initStaticData() {
        if (isStaticData) {
            List<CsMallShoppingCartListInfo.ResultBean.ListBean> staticList = new ArrayList<>();
            CsMallConfirmOrderInfo confirmOrderInfo = getIntent().getParcelableExtra("data");
            for (int i = 0; i < confirmOrderInfo.getResult().getGoods_infos().size(); i++) {
                CsMallConfirmOrderInfo.ResultBean.GoodsInfosBean goodsInfosBean = confirmOrderInfo.getResult().getGoods_infos().get(i);
                CsMallShoppingCartListInfo.ResultBean.ListBean tmp = new CsMallShoppingCartListInfo.ResultBean.ListBean();
                tmp.setGoods_sku_id(goodsInfosBean.getGoods_sku_id());
                tmp.setGoods_id(goodsInfosBean.getGoods_id());
                tmp.setGoods_name(goodsInfosBean.getGoods_name());
                tmp.setKey_name(goodsInfosBean.getKey_name());
                tmp.setKey(goodsInfosBean.getKey());
                tmp.setPrice(goodsInfosBean.getPrice());
                tmp.setGoods_img(goodsInfosBean.getGoods_img());
                tmp.setNum(goodsInfosBean.getGoods_num());
                staticList.add(tmp);
            }
            goodsList.clear();
            goodsList.addAll(staticList);
        }
    }

    /**
     * Requests page pageIndex of pageSize rows. Load-more stays on while fewer rows are held than
     * total_count: with total 45, after page 0 the list holds 20 < 45 (enabled), and after pages 1
     * and 2 it holds 45 (disabled).
     */
    void loadShoppingCart() {
        if (pageIndex == 0) {
            // A page-0 request ends the refresh spinner at once, without waiting for the reply.
            refreshLayout.finishRefresh();
        }
        CsMallOpenApi.getInstance().getMyShoppingCartList(pageIndex, pageSize, new NrNetMallSubscriber<CsMallShoppingCartListInfo>() {
            @Override
            public void onFailed(int errNo, String errMsg) {
                // Rolls the page back and stops both refresh and load-more spinners, leaving the
                // list as it was.
                decrementPageIndex();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(CsMallShoppingCartListInfo cartListInfo) {
                refreshLayout.finishLoadMore();
                if (pageIndex == 0 && !isStaticData)
                    goodsList.clear();
                // The count and the summary event are sent on every success, static mode included,
                // so the bottom bar always follows the server.
                CsMallUserInfoHandler.getInstance().setShoppingCartCount(cartListInfo.getResult().getTotal_count());
                EventBus.getDefault().post(new CsMallUpdateShoppingCartEvent(cartListInfo.getResult().getTotal_price(), cartListInfo.getResult().getPeriodic_payment(), cartListInfo.getResult().getIs_select_all()));
                if (!isStaticData)
                    goodsList.addAll(cartListInfo.getResult().getList());
                int total = cartListInfo.getResult().getTotal_count();
                if (goodsList.size() == 0) {
                    // Zero rows leads to showEmptyState, which also rolls the page back and turns
                    // off refresh and load-more.
                    showEmptyState("购物车空空如也", false);
                } else {
                    if (goodsList.size() < total) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    noContentLayout.setVisibility(View.GONE);
                    cartAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Watches every global layout of the first child of the content view and rechecks the keyboard
     * state against the window's root view.
     */
    public void addListenerToSoftKeyBoardState() {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        final View childView = contentView.getChildAt(0);
        final View rootView = childView.getRootView();
        childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onKeyboardStateChanged(rootView);
            }
        });
    }

    /**
     * Treats the keyboard as shown when the window's visible frame ends more than 100 dp above the
     * root bottom. At density 3.0 the limit is 300 px: root bottom 2000 with visible bottom 1100
     * gives 900 (shown), and 2000 with 2000 gives 0 (hidden). Only the shown-to-hidden change,
     * with a row selected in the adapter, commits the edited amount.
     */
    private void onKeyboardStateChanged(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        final int heightDiff = rootView.getBottom() - r.bottom;
        boolean lastValue = keyboardVisible;
        keyboardVisible = heightDiff > 100 * metrics.density;
        if (lastValue && !keyboardVisible) {
            if (CsMallShoppingCartAdapter.selectedPosition >= 0) {
                modifyShoppingCartByChangeAmount();
            }
        }
    }

    /**
     * The checkbox state before the click; a CheckBox toggles itself before onClick runs, so
     * negating the current state recovers it for rollback on failure.
     */
    boolean lastSelectAllState;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.asc_cb_all_select) {
            lastSelectAllState = !selectAllCheckBox.isChecked();
            // Sends 1 when the box is now checked and 0 when unchecked.
            CsMallOpenApi.getInstance().updateShoppingCartGoodsInfoBySelect(!selectAllCheckBox.isChecked() ? 0 : 1, "", new NrNetMallSubscriber<CsMallModifyShoppingCartInfo>() {
                @Override
                public void onFailed(int i, String s) {
                    selectAllCheckBox.setChecked(lastSelectAllState);
                    Toast.makeText(CsMallShoppingCartActivity.this, s, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(CsMallModifyShoppingCartInfo csMallModifyShoppingCartInfo) {
                    // Marks every row to match the box, then applies the server's totals, whose
                    // is_select_all may reset the box again.
                    syncListSelectStatus();
                    applyModifyResult(csMallModifyShoppingCartInfo);
                }
            });
        }
        // Only a parsed total above zero requests order confirmation and opens the confirm-pay
        // screen with the result; otherwise a dialog is shown.
        if (view.getId() == R.id.asc_tv_buy) {
            double priceValue = 0;
            try {
                priceValue = Double.parseDouble(totalPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (priceValue > 0) {
                CsMallOpenApi.getInstance().getMallConfirmOrder("", 0, 2, new NrNetMallSubscriber<CsMallConfirmOrderInfo>() {
                    @Override
                    public void onFailed(int i, String s) {
                        Toast.makeText(CsMallShoppingCartActivity.this, s, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(CsMallConfirmOrderInfo csMallConfirmOrderInfo) {
                        startActivity(CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(CsMallShoppingCartActivity.this, csMallConfirmOrderInfo, 2));
                    }
                });
            } else
                NoteDialogUtils.showSimple(this, "没有要结算的商品");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for the event posted by loadShoppingCart and for any other poster of this event type.
     */
    @Subscribe
    public void onUpdateShoppingCartEvent(CsMallUpdateShoppingCartEvent event) {
        updateSummary(event.totalPrice, event.periodicPayment, event.isSelectAll);
    }

    /**
     * Turns the numeric total and periodic payment into strings with + "" so both result paths
     * share updateSummary.
     */
    void applyModifyResult(CsMallModifyShoppingCartInfo csMallModifyShoppingCartInfo) {
        updateSummary(csMallModifyShoppingCartInfo.getResult().getTotal_price() + "",
                csMallModifyShoppingCartInfo.getResult().getPeriodic_payment() + "",
                csMallModifyShoppingCartInfo.getResult().getIs_select_all());
    }

    /**
     * Checks the box only when isSelectAll is exactly 1. A total of "0.00" parses to 0, so the buy
     * text becomes unclickable with the color_cacaca background; "25.5" makes it clickable with
     * colorPrimary.
     */
    void updateSummary(String totalPrice, String periodicPayment, int isSelectAll) {
        this.totalPrice = totalPrice;
        selectAllCheckBox.setChecked(isSelectAll == 1);
        totalPriceText.setText("¥" + totalPrice);
        try {
            totalPriceValue = Double.parseDouble(totalPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (totalPriceValue > 0) {
            buyText.setClickable(true);
            buyText.setBackgroundResource(R.color.colorPrimary);
        } else {
            buyText.setClickable(false);
            buyText.setBackgroundResource(R.color.color_cacaca);
        }
    }

    /**
     * With no rows and keepContent false, shows the empty layout with its progress bar and button
     * hidden and turns off refresh and load-more, so the list can no longer be pulled.
     */
    private void showEmptyState(String message, boolean keepContent) {
        decrementPageIndex();
        if (goodsList.size() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else if (!keepContent) {
            noContentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptySubText.setVisibility(View.VISIBLE);
            emptySubText.setText("购物车空空如也");
            emptyButton.setVisibility(View.GONE);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * Steps back one page but never below 0; a negative index is also reset to 0.
     */
    private void decrementPageIndex() {
        if (pageIndex > 0) {
            pageIndex--;
        } else {
            pageIndex = 0;
        }
    }

    void syncListSelectStatus() {
        refreshListSelectStatus(selectAllCheckBox.isChecked());
    }

    /**
     * Sets every row's is_selected to "1" or "0" and redraws the whole list.
     */
    public void refreshListSelectStatus(boolean isSelectAll) {
        for (int i = 0; i < goodsList.size(); i++) {
            goodsList.get(i).setIs_selected(isSelectAll ? "1" : "0");
        }
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter does the update; this activity only calls it when the keyboard closes.
     */
    public void modifyShoppingCartByChangeAmount() {
        cartAdapter.updateGoodsByChangeAmountThroughKeyBoard();
    }
}
