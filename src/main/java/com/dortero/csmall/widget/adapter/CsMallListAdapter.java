/*
 * Builds a grid with one header row followed by goods cards. Position 0 is always the header view,
 * which receives the banner list and the category info; every later position p shows goodsList
 * entry p-1 with name, price, picture and an optional activity label, and opens the goods detail
 * screen on tap. setmManager must be given the grid manager so the span lookup can make the header
 * full width. The banner timer methods forward to the header view once it has been created.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.model.CsGoodsClassInfo;
import com.dortero.csmall.mall_api.model.CsGoodsListInfo;
import com.dortero.csmall.mall_api.model.CsMallBannerInfo;
import com.dortero.csmall.ui.CsMallGoodsDetailActivity;
import com.dortero.csmall.widget.CsMallHeadView;
import com.dortero.csmall.xaa_ui.Utils.FrescoUtils;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CsMallListAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEAD = 1;
    public static final int TYPE_ITEM = 2;
    /**
     * Replaced by the list passed to the constructor; the adapter keeps that reference, so changes
     * to it appear after a refresh.
     */
    private List<CsGoodsListInfo.ResultBean.ListBean> goodsList = new ArrayList<>();
    private List<CsMallBannerInfo.ResultBean.ListBean> bannerUrlList;
    private CsGoodsClassInfo goodsClassInfo;
    private Context context;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the header created in onCreateViewHolder; binding position 0 and the timer methods use
     * this field rather than the holder.
     */
    CsMallHeadView headView;


    public CsMallListAdapter(Context context, List<CsGoodsListInfo.ResultBean.ListBean> goodsList, CsGoodsClassInfo goodsClassInfo) {
        this.context = context;
        this.goodsList = goodsList;
        this.goodsClassInfo = goodsClassInfo;
    }

    public CsGoodsClassInfo getCsGoodsClassInfo() {
        return goodsClassInfo;
    }

    public void setCsGoodsClassInfo(CsGoodsClassInfo goodsClassInfo) {
        this.goodsClassInfo = goodsClassInfo;
    }


    public List<CsMallBannerInfo.ResultBean.ListBean> getBannerUrlList() {
        return bannerUrlList;
    }

    public void setBannerUrlList(List<CsMallBannerInfo.ResultBean.ListBean> bannerUrlList) {
        this.bannerUrlList = bannerUrlList;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header, whatever the data; with 4 goods, positions 1 to 4 are
        // items.
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    /**
     * The manager must be a GridLayoutManager or the cast throws; the field is assigned first
     * because the span lookup reads it on every call.
     */
    public void setmManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(spanSizeLookup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEAD) {
            headView = new CsMallHeadView(parent.getContext());
            viewHolder = new CustomViewHolder(headView);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_csmall_staging_mall, parent, false);
            viewHolder = new MallListViewHolder(v);
        }
        return viewHolder;
    }


    static class MallListViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, priceView, activeFlagView;
        BaseDraweeView photoView;

        public MallListViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.asm_item_title);
            priceView = (TextView) itemView.findViewById(R.id.asm_item_month_staging_price);
            photoView = (BaseDraweeView) itemView.findViewById(R.id.asm_item_photo);
            activeFlagView = (TextView) itemView.findViewById(R.id.asm_tv_active_flag);
            photoView.setHierarchy(FrescoUtils.createHierarchyWithPlaceHolder(itemView.getContext().getResources(), R.drawable.gray_place_bg));


        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The banner is set only when there is at least one entry, so a null or empty list
            // leaves the header's current banner as it is.
            if (bannerUrlList != null && bannerUrlList.size() > 0) {
                headView.setBannerInfo(bannerUrlList);
            }
            // A null category info skips setting the tabs.
            if (goodsClassInfo != null)
                headView.setTable(goodsClassInfo);
        } else {
            final MallListViewHolder viewHolder = (MallListViewHolder) holder;
            // The header takes position 0, so goods are shifted by one: position 3 shows goodsList
            // entry 2.
            final CsGoodsListInfo.ResultBean.ListBean goodsInfo = goodsList.get(position - 1);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the goods bound here, so a tap opens the detail screen
                    // for that goods id.
                    context.startActivity(CsMallGoodsDetailActivity.buildIntent(context, goodsInfo.getGoods_id()));
                }
            });
            viewHolder.titleView.setText(goodsInfo.getGoods_name());
            viewHolder.priceView.setText("￥" + goodsInfo.getGoods_price());
            viewHolder.photoView.setImageURI(Uri.parse(goodsInfo.getGoods_img()));
            // The label view is hidden again when the label is empty, because a recycled holder
            // may still show the previous item's label.
            if (!TextUtils.isEmpty(goodsInfo.getActive_goods_label())) {
                viewHolder.activeFlagView.setVisibility(View.VISIBLE);
                viewHolder.activeFlagView.setText(goodsInfo.getActive_goods_label());
            } else {
                viewHolder.activeFlagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty goods list still yields one row.
        return goodsList.size() + 1;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }


    // The header spans the full row; every goods item takes one column
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // With a span count of 2, position 0 takes 2 spans and the goods fill two per row.
            return position == 0 ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;

        }
    };

    public void stopBannerTimerTask() {
        // Before the header has been created these calls do nothing.
        if (headView != null)
            headView.stopTimerTask();
    }

    public void startBannerTimerTask() {
        if (headView != null)
            headView.startTimerTask();
    }
}
