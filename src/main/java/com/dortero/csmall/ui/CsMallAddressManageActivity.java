/*
 * Lists the user's shipping addresses page by page, with pull-to-refresh and load-more.
 * loadAddresses fetches page pageIndex: page 0 replaces the list and later pages append to it.
 * Load-more stays enabled while the list holds fewer items than the reported total. Returning from
 * the add screen with result 11 reloads page 0, and an address change event on EventBus closes
 * this screen unless suppressFinish is set.
 */
package com.dortero.csmall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsMallAddressManageEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.widget.CsMallToolbar;
import com.dortero.csmall.widget.adapter.CsMallAddressManageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CsMallAddressManageActivity extends BaseCustomActivity implements View.OnClickListener {

    private Button addButton;

    private RecyclerView recyclerView;

    private CsMallAddressManageAdapter addressAdapter;
    /**
     * The adapter keeps this same list instance, so the list is cleared and refilled in place and
     * never reassigned.
     */
    private List<CsMallAddressListInfo.ResultBean.ListBean> addresses = new ArrayList<>();

    private boolean suppressFinish = false;

    /**
     * Last page that loaded successfully; load-more asks for the page after it, so a failed page
     * is asked for again. Example: pages 0 and 1 loaded, page 2 fails, and the next load-more
     * requests page 2 again.
     */
    protected int loadedPage = 0;
    protected int pageIndex = 0;
    protected int pageSize = 20;
    boolean noMoreData = true;
    private SmartRefreshLayout refreshLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);

        initViews();
        loadAddresses();
    }

    private void initViews() {
        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle("收货信息管理");

        addButton = (Button) findViewById(R.id.aam_button);
        recyclerView = (RecyclerView) findViewById(R.id.aam_content);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.acsm_refresh_layout);

        addressAdapter = new CsMallAddressManageAdapter(this, addresses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(addressAdapter);

        addButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 0, which replaces the list once the reply
                // succeeds.
                pageIndex = 0;
                loadAddresses();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex = loadedPage + 1;
                loadAddresses();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aam_button) {//添加地址
            // Request code 1 is the one matched in onActivityResult.
            startActivityForResult(new Intent(this, CsMallAddressAddActivity.class), 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_csmall_address_manage;
    }

    void loadAddresses() {
        CsMallOpenApi.getInstance().getMallAddressList(pageIndex, pageSize, new NrNetMallSubscriber<CsMallAddressListInfo>() {

            private boolean requesting;

            @Override
            public void onFailed(int code, String msg) {
                Log.d("css", "获取失败！");
                // pageIndex is read when the reply arrives, and it decides which spinner to stop.
                if (pageIndex==0) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccess(CsMallAddressListInfo bean) {
                loadedPage = pageIndex;
                if (pageIndex == 0) {
                    refreshLayout.finishRefresh();
                    addresses.clear();
                } else {
                    refreshLayout.finishLoadMore();
                }
                addresses.addAll(bean.getResult().getList());
                addressAdapter.notifyDataSetChanged();

                // Example with a total of 45 and a page size of 20: after pages 0, 1 and 2 the
                // list holds 20, 40 and 45 entries, so load-more turns off after the third page.
                int total = bean.getResult().getTotal_num();
                if (addresses.size() < total) {
                    noMoreData = false;
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    noMoreData = true;
                    refreshLayout.setEnableLoadMore(false);
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The add screen sets result 11 only together with an intent, so data is non-null on
            // this branch.
            if (resultCode == 11) {
                boolean needRefresh = data.getBooleanExtra("need_refresh", false);
                if (needRefresh) {
                    pageIndex = 0;
                    loadAddresses();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdderssChangeEvent(CsMallAddressManageEvent event) {
        // With suppressFinish set, one event is skipped and the flag is cleared, so the following
        // event finishes the screen.
        if (!suppressFinish) {
            finish();
        } else {
            suppressFinish = false;
        }
    }
}
