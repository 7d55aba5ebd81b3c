/*
 * Fills news list rows by reusing recycled views and rebinding every field on each call. The row's
 * image strip shows the first images of the item, one per child view of the strip, and the strip
 * collapses when the item has none.
 */
package com.qualelio.vrplayerbox.modules.news.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.news.bean.Lbbean;

import java.util.List;

/**
 * News rows: title, source and time, and up to three of the item's images.
 */
public class NewsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Lbbean> newsList;

    public NewsListAdapter(Context context, List<Lbbean> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Lbbean getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled one to hand over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
        }
        Lbbean item = getItem(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.news_src)).setText(item.getSrc() + "  " + item.getPub_time());
        LinearLayout images = (LinearLayout) convertView.findViewById(R.id.news_images);
        // Every child of the strip is treated as a SimpleDraweeView. Child i is shown only when
        // the item has more than i images.
        for (int i = 0; i < images.getChildCount(); i++) {
            SimpleDraweeView image = (SimpleDraweeView) images.getChildAt(i);
            if (i < item.getListimages().size()) {
                image.setVisibility(View.VISIBLE);
                image.setImageURI(Uri.parse(item.getListimages().get(i)));
            } else {
                // With 3 slots and 2 images, slots 0 and 1 get images and slot 2 becomes
                // INVISIBLE. INVISIBLE keeps the slot's space in the layout, unlike GONE.
                image.setVisibility(View.INVISIBLE);
            }
        }
        // Set on every bind, as each branch above is, because a recycled row would otherwise keep
        // the previous item's visibility.
        images.setVisibility(item.getListimages().isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
