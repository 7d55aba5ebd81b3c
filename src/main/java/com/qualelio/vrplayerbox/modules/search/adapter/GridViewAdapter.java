/*
 * Shows a list of strings in a grid, using the platform simple_list_item_1 layout for each cell.
 * Each cell's single TextView is stored as the view's tag so it can be reused. Each bind sets
 * black text, a size converted from 38 px through DensityUtil.px2sp, and the string at that
 * position.
 */
package com.qualelio.vrplayerbox.modules.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.utils.DensityUtil;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public GridViewAdapter(Context context,List<String> items){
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
        TextView text;
        // The TextView itself is the tag, so this one-view layout needs no holder class; a
        // recycled cell's tag is cast straight back to TextView.
        if(convertView == null){
            convertView = View.inflate(context, android.R.layout.simple_list_item_1,null);
            text =(TextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(text);
        }
        else
            text =(TextView)convertView.getTag();
        text.setTextColor(Color.BLACK);
        text.setTextSize(DensityUtil.px2sp(context,38));
        text.setText(items.get(position));
        return convertView;
    }
}
