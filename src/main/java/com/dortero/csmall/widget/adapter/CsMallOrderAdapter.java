/*
 * Lists orders, or a single retry row when the order list is empty. Each order row shows a status
 * text picked from the payment, order and shipping fields, the order time up to its first space,
 * and one child view per ordered goods item inside a container that is grown or shrunk to match.
 * Tapping an order opens its detail screen by order number. Tapping the retry button swaps the
 * button and hint for a progress bar, then calls the refresh listener if one is set.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.model.CsOrderListInfo;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;
import com.dortero.csmall.widget.CsMallAddReduceView;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.BaseDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CsMallOrderAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the constructor's list; whether it is empty decides the whole layout, through
     * the item count and view type.
     */
    private List<CsOrderListInfo.ResultBean.ListBean> orderList = new ArrayList<>();
    private Context context;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_ITEM = 2;

    public CsMallOrderAdapter(Context context, List<CsOrderListInfo.ResultBean.ListBean> orderList) {
        this.context = context;
        this.orderList = orderList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_EMPTY) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_order_one, parent, false);
            viewHolder = new MallOrderListNullHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_csmall_order, parent, false);
            viewHolder = new MallOrderListViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no orders the only position is 0, and it gets the empty type.
        if (getItemViewType(position) == TYPE_EMPTY) {
            final MallOrderListNullHolder nullHolder = (MallOrderListNullHolder) holder;
            // Each bind resets the empty row to its idle state: retry button and hint shown,
            // progress hidden.
            nullHolder.progressBar.setVisibility(View.GONE);
            nullHolder.refreshButton.setVisibility(View.VISIBLE);
            nullHolder.subTextView.setVisibility(View.VISIBLE);
            nullHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress state stays until this row is bound again.
                    nullHolder.progressBar.setVisibility(View.VISIBLE);
                    nullHolder.refreshButton.setVisibility(View.GONE);
                    nullHolder.subTextView.setVisibility(View.GONE);
                    if (onCustomerRefreshListener != null)
                        onCustomerRefreshListener.onRefresh();
                }
            });
        } else {
            MallOrderListViewHolder holder1 = (MallOrderListViewHolder) holder;
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the order at the position captured when the row was bound and passes
                    // its order number.
                    context.startActivity(CsMallGoodsOrderDetailActivity.buildOrderDetailIntent(context,orderList.get(position).getOrder_no()));
                }
            });
            bindOrder(orderList.get(position), holder1);
        }

    }

    void bindOrder(CsOrderListInfo.ResultBean.ListBean bean, MallOrderListViewHolder holder) {
        // Pay status "0" with order status "3" shows the order status text; pay status "0" with
        // any other order status shows the pay status text; any other pay status shows the
        // shipping status text.
        if (bean.getPay_status().equals("0")) {
            if (bean.getOrder_status().equals("3")) {
                holder.stateView.setText(bean.getOrder_status_text());
            } else {
                holder.stateView.setText(bean.getPay_status_text());
            }
        } else {
            holder.stateView.setText(bean.getShipping_status_text());
        }
        // Keeps only the text before the first space, so a time made of a date part and a clock
        // part shows just the date part; a time without a space shows whole.
        String[] times = bean.getOrder_time().split(" ");
        holder.timeView.setText(times[0]);
        // Rows are reused across orders, so the container is adjusted to exactly one child per
        // goods item: 1 child and 3 goods adds 2, 3 children and 1 goods removes the last 2, equal
        // counts change nothing.
        if (bean.getOrder_goods_info().size() > holder.goodsContainer.getChildCount()) {//添加
            int addSize = bean.getOrder_goods_info().size() - holder.goodsContainer.getChildCount();
            for (int i = 0; i < addSize; i++) {
                // Inflated without a parent and then added to the container; each new row gets a
                // gray background and its picture a 15 dp left margin converted to pixels.
                View v = LayoutInflater.from(context).inflate(R.layout.adapter_csmall_new_goods_item, null);
                LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.angi_layout_content);
                linearLayout.setBackgroundResource(R.color.new_version_global_gray_bg);
                BaseDraweeView photoView = (BaseDraweeView) v.findViewById(R.id.angi_goods_picture);
                LinearLayout.LayoutParams llP = (LinearLayout.LayoutParams) photoView.getLayoutParams();
                llP.setMargins(UnitUtils.dip2px(context, 15), 0, 0, 0);
                photoView.setLayoutParams(llP);
                holder.goodsContainer.addView(v);
            }
        } else {//减去
            int removeSize = holder.goodsContainer.getChildCount() - bean.getOrder_goods_info().size();
            for (int i = 0; i < removeSize; i++) {
                holder.goodsContainer.removeViewAt(holder.goodsContainer.getChildCount() - 1);
            }
        }
        // Every child is rebound by index, so child i always shows goods item i of this order.
        for (int i = 0; i < holder.goodsContainer.getChildCount(); i++) {
            View v = holder.goodsContainer.getChildAt(i);
            TextView unSaleMark = (TextView) v.findViewById(R.id.angi_tv_unsale);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.angi_cb_all_select);
            BaseDraweeView goodsPhoto = (BaseDraweeView) v.findViewById(R.id.angi_goods_picture);
            TextView goodsNameView = (TextView) v.findViewById(R.id.angi_goods_name);
            TextView goodsModelView = (TextView) v.findViewById(R.id.angi_goods_model);
            TextView priceVier = (TextView) v.findViewById(R.id.angi_goods_price);
            TextView countView = (TextView) v.findViewById(R.id.angi_goods_num);
            CsMallAddReduceView reduceView = (CsMallAddReduceView) v.findViewById(R.id.angi_add_reduce_view);
            // The shared goods row layout also carries an unsale mark, a checkbox, a price and an
            // add/reduce control; here those are hidden and only the quantity text is shown.
            unSaleMark.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            reduceView.setVisibility(View.GONE);
            priceVier.setVisibility(View.GONE);
            goodsNameView.setText(bean.getOrder_goods_info().get(i).getGoods_name());
            goodsModelView.setText(bean.getOrder_goods_info().get(i).getSpec_key_name());
            // Shows a Chinese quantity label followed by the goods count.
            countView.setText("数量：" + bean.getOrder_goods_info().get(i).getGoods_num());
            goodsPhoto.setImageURI(Uri.parse(bean.getOrder_goods_info().get(i).getGoods_img()));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the retry view can appear.
        return orderList.size() == 0 ? 1 : orderList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return orderList.size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }


    static class MallOrderListViewHolder extends RecyclerView.ViewHolder {
        TextView stateView;
        TextView timeView;
        LinearLayout goodsContainer;

        public MallOrderListViewHolder(View itemView) {
            super(itemView);
            goodsContainer = (LinearLayout) itemView.findViewById(R.id.amo_layout_content);
            stateView = (TextView) itemView.findViewById(R.id.amo_tv_state);
            timeView = (TextView) itemView.findViewById(R.id.amo_tv_time);
        }
    }

    static class MallOrderListNullHolder extends RecyclerView.ViewHolder {
        TextView subTextView;
        Button refreshButton;
        ProgressBar progressBar;

        public MallOrderListNullHolder(View itemView) {
            super(itemView);
            subTextView = (TextView) itemView.findViewById(R.id.sub_text);
            refreshButton = (Button) itemView.findViewById(R.id.button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }


    public interface OnCustomerRefreshListener {
        void onRefresh();
    }

    /**
     * Optional; when null, the retry button only switches the row to its progress state.
     */
    OnCustomerRefreshListener onCustomerRefreshListener;

    public void setOnCustomerRefreshListener(OnCustomerRefreshListener onCustomerRefreshListener) {
        this.onCustomerRefreshListener = onCustomerRefreshListener;
    }
}
