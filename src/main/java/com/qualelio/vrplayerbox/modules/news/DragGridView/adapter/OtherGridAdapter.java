package com.qualelio.vrplayerbox.modules.news.DragGridView.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelItem;

import java.util.List;

/**
 * Channel cells of a grid. An item just added stays hidden until setVisible(true) (its snapshot is still
 * flying in); setRemove marks the item that remove() then takes out.
 */
public class OtherGridAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<ChannelItem> channelList;
    private boolean isVisible = true;
    private int removePosition = -1;

    public OtherGridAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell each time: DragGrid leaves slide animations and hidden states on the old ones.
        View view = LayoutInflater.from(context).inflate(R.layout.news_channel_item, parent, false);
        TextView name = (TextView) view.findViewById(R.id.tagName);
        name.setText(getItem(position).getName());
        if ((!isVisible && position == channelList.size() - 1) || position == removePosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    public void remove() {
        if (removePosition >= 0) {
            channelList.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }
}
