/*
 * Lists local videos in a ListView, showing each VideoBean's name and size text in a recycled row.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;

import java.util.List;

/**
 * 手机本地视频列表：名字和大小
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoBean> videos;

    public VideoListAdapter(Context context, List<VideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is supplied, and both text fields are set
        // on every call.
        if (view == null) view = View.inflate(context, R.layout.item_video_list, null);
        VideoBean bean = videos.get(position);
        ((TextView) view.findViewById(R.id.nametv)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.sizetv)).setText(bean.getSize());
        return view;
    }
}
