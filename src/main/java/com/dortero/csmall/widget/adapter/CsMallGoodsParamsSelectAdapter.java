/*
 * Shows the items of one goods spec in a BaseAdapter and keeps the selection in each item's
 * is_selected field, where 1 means selected. getView colours every item from that field and
 * records the last selected item it binds as selectedPosition. A click moves the selection: it
 * clears the flag at the old position, sets it at the clicked one and reports both changes to the
 * OnRefreshListener. The adapter never calls notifyDataSetChanged itself, so views only repaint
 * when the listener or caller refreshes them, and getSelectedPosition reads the current choice.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.model.CsMallGoodsDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class CsMallGoodsParamsSelectAdapter extends BaseAdapter {
    /**
     * Starts at 0, so a click made before any selected item has been bound clears item 0's flag.
     */
    private int selectedPosition = 0;
    private Context context;

    private List<CsMallGoodsDetailInfo.ResultBean.GoodsSpecListBean.SpecItemListBean> specItems = new ArrayList<>();

    public CsMallGoodsParamsSelectAdapter(Context context) {
        this.context=context;
        specItems=new ArrayList<>();
    }

    public CsMallGoodsParamsSelectAdapter(Context context, String item_name, List<CsMallGoodsDetailInfo.ResultBean.GoodsSpecListBean.SpecItemListBean> itemsList) {
        this.context = context;
        // The caller's list is kept by reference, so flag changes made by clicks show up in it.
        this.specItems = itemsList;

    }

    @Override
    public int getCount() {
        return specItems.size();
    }

    @Override
    public Object getItem(int position) {
        return specItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled convertView brings its ViewHolder in the tag, so findViewById runs only for
        // newly inflated views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_csmall_goods_params, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.agp_textview);
            //给convertView设置tag
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CsMallGoodsParamsSelectAdapter.ViewHolder) convertView.getTag();
        }

            // Only the value 1 counts as selected; any other value shows the normal style.
            boolean selected=specItems.get(position).getIs_selected() == 1 ? true :false;
            if (selected) {
                // Binding a selected item also records its position, so the most recently bound
                // selected item wins.
                selectedPosition = position;
                viewHolder.textView.setBackgroundResource(R.drawable.goods_csmall_params_selected_bg);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.textView.setBackgroundResource(R.drawable.goods_csmall_params_normal_bg);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_33));
            }
        String item_name=specItems.get(position).getItem_name();
        viewHolder.textView.setText(item_name);
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with selectedPosition 2, clicking 2 while its flag is 1 does nothing.
                // Clicking 4 clears item 2, sets item 4, and calls the listener with (2, false)
                // and then (4, true).
                if (position != selectedPosition || !isSelected(position)) {
                    int lastPosition = selectedPosition;
                    selectedPosition = position;
                    setSelected(lastPosition, false);
                    setSelected(selectedPosition, true);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(lastPosition, false);
                        refreshListener.onRefresh(selectedPosition, true);
                    }
                }
            }
        });

        return convertView;
    }
    /**
     * Returns whichever selected item was last bound or last clicked.
     */
    public int getSelectedPosition(){
        return  selectedPosition;

    }
    boolean isSelected(int position){
        return specItems.get(position).getIs_selected()== 1;
    }
    void setSelected(int position, boolean is_selected){
        specItems.get(position).setIs_selected(is_selected ? 1 : 0);
    }
    /**
     * Null until set; clicks then change only the flags, with no refresh.
     */
    OnRefreshListener refreshListener;
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }
    public interface OnRefreshListener {
        void onRefresh(int position, boolean isSeleted);
    }
    class ViewHolder {
        TextView textView;


    }
}
