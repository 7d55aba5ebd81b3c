/*
 * ListAdapter that shows string labels as TextViews and tracks a single selected position. A tap
 * stores the position and recolors the sibling TextViews in the parent directly, without calling
 * notifyDataSetChanged. getSelectedLabel then reads the stored position back into the label list.
 * The list is held by reference, so changing it outside the adapter changes the shown items.
 */
package com.dortero.csmall.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单选标签适配器，供 CsLabelView 使用
 */
public class CsLabelViewAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFFF5A00;
    private final Context context;
    private final List<String> labels;
    /**
     * -1 means nothing is selected, which getSelectedLabel turns into null.
     */
    private int selectedPosition = -1;

    public CsLabelViewAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a TextView; otherwise a new one is created.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8dp converted to pixels, truncated; at density 2 that gives 16px horizontal and 8px
        // vertical padding.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setText(labels.get(position));
        // Color reflects the stored selection whenever a view is built or rebound.
        tv.setTextColor(position == selectedPosition ? COLOR_SELECTED : COLOR_NORMAL);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 标签视图只创建一次，这里直接改同组各标签的颜色
                selectedPosition = position;
                // The parent can be null if the view is detached, and the loop condition then
                // skips recoloring.
                ViewGroup group = (ViewGroup) v.getParent();
                // Every TextView child in the group is recolored, so exactly one shows the
                // selected color after a tap.
                for (int i = 0; group != null && i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof TextView)
                        ((TextView) child).setTextColor(child == v ? COLOR_SELECTED : COLOR_NORMAL);
                }
            }
        });
        return tv;
    }

    /**
     * 当前选中的标签，未选时为null
     */
    public String getSelectedLabel() {
        // Indexes the current list, so selectedPosition must still be in range if the list has
        // shrunk.
        return selectedPosition < 0 ? null : labels.get(selectedPosition);
    }
}
