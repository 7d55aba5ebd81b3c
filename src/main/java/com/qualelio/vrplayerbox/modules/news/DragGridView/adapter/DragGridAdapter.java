package com.qualelio.vrplayerbox.modules.news.DragGridView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelItem;

import java.util.List;

/**
 * The user's channels (DragGrid): while an item is dragged,
 * the slot it is dropped into stays empty until setShowDropItem(true).
 */
public class DragGridAdapter extends OtherGridAdapter {
    private boolean isItemShow = true;
    private int holdPosition = -1;

    public DragGridAdapter(Context context, List<ChannelItem> channelList) {
        super(context, channelList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (!isItemShow && position == holdPosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    /** Moves the item at from to to, the ones between shift by one. */
    public void exchange(int from, int to) {
        holdPosition = to;
        ChannelItem item = channelList.remove(from);
        channelList.add(to, item);
        notifyDataSetChanged();
    }
}
