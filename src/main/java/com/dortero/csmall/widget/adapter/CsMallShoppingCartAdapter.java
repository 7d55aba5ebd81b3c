/*
 * Binds shopping-cart goods into RecyclerView rows, either read-only (picture, name, model, price,
 * quantity; a tap opens the goods detail) or editable (a select checkbox, a quantity stepper,
 * long-press delete, and an off-shelf dialog). Every edit goes to CsMallOpenApi, and the list
 * changes only in the success callback: the shared goodsList is updated, notifyDataSetChanged
 * rebinds the rows, and a CsMallUpdateShoppingCartEvent carries the total price, periodic payment
 * and select-all flag from the response. Keyboard quantity edits use the static selectedPosition
 * and pendingAmount, which must be set before updateGoodsByChangeAmountThroughKeyBoard is called.
 * bindItem gives each CsMallAddReduceView its row position and this adapter.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.DraweeView;
import com.dortero.csmall.R;
import com.dortero.csmall.event.CsMallUpdateShoppingCartEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallModifyShoppingCartInfo;
import com.dortero.csmall.mall_api.model.CsMallShoppingCartListInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.ui.CsMallGoodsDetailActivity;
import com.dortero.csmall.util.CsMallUserInfoHandler;
import com.dortero.csmall.widget.CsMallAddReduceView;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;
import com.dortero.csmall.xaa_ui.Utils.UnitUtils;
import com.dortero.csmall.xaa_ui.widget.ComDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * CsMallShoppingCartAdapter.
 * <p>
 * Adapter for the goods in the shopping cart.
 */

public class CsMallShoppingCartAdapter extends RecyclerView.Adapter<CsMallShoppingCartAdapter.ItemViewHolder> {

    /**
     * Static, so every adapter instance shares it. -1 means no row is chosen. It must be a valid
     * index into goodsList when updateGoodsByChangeAmountThroughKeyBoard runs.
     */
    public static int selectedPosition = -1;
    /**
     * The quantity typed on the keyboard, read as the new amount. It is reset to 0 after each
     * keyboard update.
     */
    public static int pendingAmount = 0;

    /**
     * Held by reference, not copied, so deletions and num or is_selected changes made here also
     * appear in the caller's list.
     */
    private List<CsMallShoppingCartListInfo.ResultBean.ListBean> goodsList;

    /**
     * If true, the goods are only shown with their quantity; if false, they can be selected, changed in amount and deleted.
     */
    private boolean readOnly;
    private boolean isEnabled = false;

    private Context context;

    public CsMallShoppingCartAdapter(boolean readOnly, List<CsMallShoppingCartListInfo.ResultBean.ListBean> goodsList, Context context) {
        this.readOnly = readOnly;
        this.goodsList = goodsList;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_csmall_new_goods_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Long-press delete exists only in editable mode. The listeners capture the bind-time
        // position; every success path calls notifyDataSetChanged, so rows are rebound with their
        // current positions.
        if (!readOnly) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    confirmDelete(position);
                    // Returning true consumes the long press, so the click listener below does not
                    // also fire.
                    return true;
                }
            });

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read-only rows always open the detail. Editable rows open it only when
                // is_on_sale is "1"; otherwise the user is offered deletion.
                if (readOnly) {
                    context.startActivity(CsMallGoodsDetailActivity.buildIntent(context, goodsList.get(position).getGoods_id()));
                } else {
                    //Determine the goods are available for sale and decide if you can click on the goods to see the details.
                    if ("1".equals(goodsList.get(position).getIs_on_sale())) {
                        context.startActivity(CsMallGoodsDetailActivity.buildIntent(context, goodsList.get(position).getGoods_id()));
                    } else {
                        showOffShelfDialog(position);
                    }
                }
            }
        });

        bindItem(position, holder);
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    void bindItem(final int position, final ItemViewHolder holder) {

        CsMallShoppingCartListInfo.ResultBean.ListBean bean = goodsList.get(position);
        if (readOnly) {
            holder.tvUnsale.setVisibility(View.GONE);
            holder.cbSelect.setVisibility(View.GONE);
            holder.goodsNum.setVisibility(View.VISIBLE);
            holder.addReduceView.setVisibility(View.GONE);

            // Read-only rows hide the checkbox with GONE and give the picture a 15dp left margin
            // instead.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.goodsPicture.getLayoutParams();
            params.setMargins(UnitUtils.dip2px(context, 15.0F), 0, 0, 0);

            holder.goodsPicture.setImageURI(Uri.parse(bean.getGoods_img()));
            holder.goodsName.setText(bean.getGoods_name());
            holder.goodsModel.setText(bean.getKey_name());
            holder.goodsPrice.setText("¥" + bean.getPrice());
            holder.goodsNum.setText("数量：" + bean.getNum());
        } else {
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.goodsNum.setVisibility(View.GONE);
            holder.addReduceView.setVisibility(View.VISIBLE);

            holder.goodsPicture.setImageURI(Uri.parse(bean.getGoods_img()));
            holder.goodsName.setText(bean.getGoods_name());
            holder.goodsModel.setText(bean.getKey_name());
            holder.goodsPrice.setText("¥" + bean.getPrice());
            holder.goodsNum.setText("数量：" + bean.getNum());

            /*
              init the original quantity, caculate what user input is higher or lower
             */
            int originalNum;
            // A num that is not numeric falls back to 1 as the stepper's original amount.
            try {
                originalNum = Integer.parseInt(bean.getNum());
            } catch (Exception e) {
                originalNum = 1;
                e.printStackTrace();
            }

            /*
              Set the maximum quantity of goods: the higher of the current and the limit amount
             */
            int amount = 0;
            // The stepper's maximum is the larger of the current amount and limit_num. For
            // example, num 5 and limit 3 give a maximum of 5, so an amount already over the limit
            // is not clipped. If either value fails to parse, setMaxNum is skipped.
            try {
                amount = Integer.parseInt(bean.getNum());
                int max_num = Integer.parseInt(bean.getLimit_num());

                holder.addReduceView.setMaxNum(amount < max_num ? max_num : amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Gives the stepper its baseline amount, its row and this adapter, so it can report
            // changes back against the right goodsList entry.
            holder.addReduceView.setOriginalAmount(originalNum);
            holder.addReduceView.setAdapterItemPosition(position);
            holder.addReduceView.setShoppingCartAdapter(this);

            /*
              Goods on sale ("1") can be selected; otherwise the off-sale label is shown.
             */
            if (bean.getIs_on_sale().equals("1")) {
                holder.cbSelect.setVisibility(View.VISIBLE);
                holder.tvUnsale.setVisibility(View.GONE);
            } else {
                holder.cbSelect.setVisibility(View.INVISIBLE);
                holder.tvUnsale.setVisibility(View.VISIBLE);
            }

            // The check state always comes from the bean, so a recycled holder never keeps another
            // row's state.
            holder.cbSelect.setChecked(bean.getIs_selected().equals("1"));

            // Tapping anywhere in the select area acts as a tap on the checkbox.
            holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.cbSelect.performClick();
                }
            });

            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The CheckBox has already toggled by the time this listener runs, so
                    // isChecked is the state the user asked for. For example, tapping an unchecked
                    // row gives checked true and checkReuslt 1. The box is then put back to
                    // unchecked until the server confirms; on success is_selected becomes "1" and
                    // the rebind checks it.
                    boolean checked = holder.cbSelect.isChecked();
                    int checkReuslt = checked ? 1 : 0;
                    holder.cbSelect.setChecked(!checked);
                    updateSelectState(position, checkReuslt);
                }
            });
        }
    }

    /**
     * Sends select (1) or deselect (0) for the row's SKU. On failure only a toast is shown, and
     * the list and checkbox keep their old state.
     */
    void updateSelectState(final int position , final int checkReuslt) {
        CsMallOpenApi.getInstance().updateShoppingCartGoodsInfoBySelect(checkReuslt, goodsList.get(position).getGoods_sku_id(), new NrNetMallSubscriber<CsMallModifyShoppingCartInfo>() {

            @Override
            public void onFailed(int resultCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CsMallModifyShoppingCartInfo result) {
                goodsList.get(position).setIs_selected("" + checkReuslt);
                notifyDataSetChanged();
                EventBus.getDefault().post(new CsMallUpdateShoppingCartEvent(result.getResult().getTotal_price(),
                        result.getResult().getPeriodic_payment(), result.getResult().getIs_select_all()));
            }
        });
    }

    /**
     * Keyboard input into the way to modify the number of goods information update.
     */
    public void updateGoodsByChangeAmountThroughKeyBoard() {
        // Unlike bindItem, a non-numeric num is not caught here.
        int originalAmount = Integer.parseInt(goodsList.get(selectedPosition).getNum());
        int newAmount = pendingAmount;
        // Only a real change to a positive amount is sent. For example, original 2 with pending 5
        // sends a request, and pending 2 sends nothing. Pending 0 only rebinds, so the stepper
        // shows the stored amount again. A negative pending value does nothing.
        if(originalAmount>0 && newAmount>0 && originalAmount != newAmount) {
            updateGoodsByChangeAmount(selectedPosition, originalAmount, newAmount);
        } else if((originalAmount > 0) && (newAmount==0)) {// An input of 0 only refreshes the UI
            notifyDataSetChanged();
        }
        // Cleared so a later call never reuses an old keyboard value.
        pendingAmount = 0;
    }

    /**
     * Changes the amount of the goods through the shopping cart API (operation 3), then updates the list and the cart's price information.
     * On failure the original amount is restored.
     *
     * @param position
     */
    public void updateGoodsByChangeAmount(final int position, final int originalAmount, final int newAmount) {

        // On failure the original amount is written back to the bean and the rows are rebound. On
        // success the new amount is stored, and the global cart count and the price event are
        // updated from the response.
        CsMallOpenApi.getInstance().changeMallShoppingCart(3, goodsList.get(position).getGoods_sku_id(), newAmount, -1,
                new NrNetMallSubscriber<CsMallModifyShoppingCartInfo>() {
                    @Override
                    public void onFailed(int resultCode, String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        goodsList.get(position).setNum("" + originalAmount);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(CsMallModifyShoppingCartInfo result) {
                        goodsList.get(position).setNum("" + newAmount);
                        notifyDataSetChanged();

                        CsMallUserInfoHandler.getInstance().setShoppingCartCount(result.getResult().getTotal_count());
                        EventBus.getDefault().post(new CsMallUpdateShoppingCartEvent(result.getResult().getTotal_price(),
                                result.getResult().getPeriodic_payment(), result.getResult().getIs_select_all()));
                    }
                });
    }

    /**
     * The cancel callback does nothing, so only confirm leads to deleteGoods.
     */
    void confirmDelete(final int position) {
        ComDialog dialog = new ComDialog(context, "", "是否要删除当前商品？", 0, true);
        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
            @Override
            public void onConfirmClick() {
                deleteGoods(position);
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show();
    }

    void deleteGoods(final int position) {
        // The bean is captured now and removed by object on success, not by index. If the list
        // shifts while the request is in flight, the right item is still removed.
        final CsMallShoppingCartListInfo.ResultBean.ListBean deletedBean = goodsList.get(position);
        CsMallOpenApi.getInstance().updateShoppingCartGoodsInfoByDelete(deletedBean.getGoods_sku_id(), new NrNetMallSubscriber<CsMallModifyShoppingCartInfo>() {

            @Override
            public void onFailed(int resultCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CsMallModifyShoppingCartInfo result) {
                // Removing the item changes every later position, so the full rebind refreshes the
                // positions the listeners captured.
                goodsList.remove(deletedBean);
                notifyDataSetChanged();
                CsMallUserInfoHandler.getInstance().setShoppingCartCount(result.getResult().getTotal_count());
                EventBus.getDefault().post(new CsMallUpdateShoppingCartEvent(result.getResult().getTotal_price(),
                        result.getResult().getPeriodic_payment(), result.getResult().getIs_select_all()));
            }
        });
    }

    /**
     * The "delete" button triggers onConfirmClick, which reuses deleteGoods; "cancel" does
     * nothing.
     */
    void showOffShelfDialog(final int position) {
        NoteDialogUtils.showDialogAndListener(context, "商品已下架", "该商品已下架，是否删除", "取消", "删除", new ComDialog.OnCommonDialogClickListener() {
            @Override
            public void onConfirmClick() {
                deleteGoods(position);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Looks up the row's views once, so bindItem can reuse them on every bind of a recycled row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvUnsale;
        private CheckBox cbSelect;
        private RelativeLayout layoutSelect;

        private DraweeView goodsPicture;
        private TextView goodsName;
        private TextView goodsModel;
        private TextView goodsPrice;
        private TextView goodsNum;
        private CsMallAddReduceView addReduceView;

        public ItemViewHolder(View itemView){
            super(itemView);
            // The lookups are skipped for a null itemView, leaving every field null.
            if(itemView != null){
                tvUnsale = (TextView) itemView.findViewById(R.id.angi_tv_unsale);
                cbSelect = (CheckBox) itemView.findViewById(R.id.angi_cb_all_select);
                layoutSelect = (RelativeLayout) itemView.findViewById(R.id.angi_layout_select);
                goodsPicture = (DraweeView) itemView.findViewById(R.id.angi_goods_picture);
                goodsName = (TextView) itemView.findViewById(R.id.angi_goods_name);
                goodsModel = (TextView) itemView.findViewById(R.id.angi_goods_model);
                goodsPrice = (TextView) itemView.findViewById(R.id.angi_goods_price);
                goodsNum = (TextView) itemView.findViewById(R.id.angi_goods_num);
                addReduceView = (CsMallAddReduceView) itemView.findViewById(R.id.angi_add_reduce_view);
            }
        }
    }

}
