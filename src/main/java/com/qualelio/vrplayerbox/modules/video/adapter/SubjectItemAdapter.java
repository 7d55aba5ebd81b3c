/*
 * Binds videos inside a topic for a ListView: cover image, title, description and play count,
 * taken from each ZhuantiItem. Rows are reused when the ListView supplies a recycled view, and
 * every field is rebound each time, so no stale content survives recycling.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.bean.ZhuantiItem;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 专题详情里的视频：封面、标题、简介、播放量。
 */
public class SubjectItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<ZhuantiItem> items;

    public SubjectItemAdapter(Context context, List<ZhuantiItem> items) {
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
        if (convertView == null) convertView = View.inflate(context, R.layout.item_subject_video, null);
        ZhuantiItem item = items.get(position);
        // The image goes through the Universal Image Loader singleton with the default options
        // from ImageLoaderUtil, so the loader must be initialized before binding.
        ImageLoader.getInstance().displayImage(item.getMain_img(), (ImageView) convertView.findViewById(R.id.subject_image), ImageLoaderUtil.getDefaultOption());
        ((TextView) convertView.findViewById(R.id.subject_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.subject_desc)).setText(item.getV_desc());
        ((TextView) convertView.findViewById(R.id.subject_play_times)).setText("播放量 " + item.getPlay_times());
        // The play-count line is a fixed label, a space and the count, so 1200 appears after the
        // label as "1200".
        return convertView;
    }
}
