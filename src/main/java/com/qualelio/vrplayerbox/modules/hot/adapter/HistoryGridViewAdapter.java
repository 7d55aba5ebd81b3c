/*
 * Supplies search history strings as text cells for a grid; each recycled cell keeps its TextView
 * as its tag instead of a holder object.
 */
package com.qualelio.vrplayerbox.modules.hot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.SearchActivity;
import com.qualelio.vrplayerbox.utils.DensityUtil;

import java.util.List;

/**
 * 搜索历史GridView Adapter
 */
public class HistoryGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    /**
     * Takes the search screen as its context, so only that activity can create this adapter.
     */
    public HistoryGridViewAdapter(SearchActivity context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView historySearchTextView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_history_gridview, null);
            historySearchTextView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(historySearchTextView);
        } else {
            historySearchTextView = (TextView) convertView.getTag();
        }
        // Colour and size are set on every bind, so each cell looks the same whether it is new or
        // recycled.
        historySearchTextView.setTextColor(Color.BLACK);
        // setTextSize with a single argument uses sp units, so 38 pixels are converted with px2sp
        // for the current screen density.
        historySearchTextView.setTextSize(DensityUtil.px2sp(context, 38.0F));
        historySearchTextView.setText(items.get(position));
        return convertView;
    }
}
