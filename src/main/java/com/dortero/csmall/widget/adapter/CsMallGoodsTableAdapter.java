/*
 * Shows the goods categories from a category info object as a row of tab titles and tracks which
 * one is selected. Binding colours the selected title with the primary colour and shows its
 * underline, while the others get the plain colour and no underline. Tapping another title stores
 * its position as current, tells the registered listener, then rebinds every tab so the old
 * highlight clears.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortero.csmall.R;
import com.dortero.csmall.mall_api.model.CsGoodsClassInfo;

public class CsMallGoodsTableAdapter extends RecyclerView.Adapter<CsMallGoodsTableAdapter.ItemHolder> {

    private CsGoodsClassInfo goodsClassInfo;
    private int itemWidth;//单个tab宽度(px)
    /**
     * Index into the category result list of the highlighted tab; it starts at the first category.
     */
    private int currentPosition = 0;//当前坐标
    private Context context;

    public CsMallGoodsTableAdapter(CsGoodsClassInfo goodsClassInfo, int itemWidth, Context context) {
        this.goodsClassInfo = goodsClassInfo;
        this.itemWidth = itemWidth;
        this.context = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.adapter_csmall_table_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        holder.titleView.setText(goodsClassInfo.getResult().get(position).getCat_name());
        if (position == currentPosition) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_33));
            holder.bottomLine.setVisibility(View.GONE);
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the listener fires
                // only on a real change.
                if (position != currentPosition) {//切换
                    currentPosition = position;
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(position);
                    }
                    // A full refresh is needed because both the old and the new tab must be
                    // rebound to swap colour and underline.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One tab per category; the result list must be non-null whenever the adapter is asked for
        // its size.
        return goodsClassInfo.getResult().size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        View bottomLine;
        TextView titleView;


        public ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.amti_title);
            bottomLine = itemView.findViewById(R.id.amti_bottom_line);
            titleView.getLayoutParams();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Only stores the index and does not redraw, so the highlight moves only after the tabs are
     * bound again.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Optional; when null, taps still change the selection but no one is told.
     */
    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
