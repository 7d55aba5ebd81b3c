/*
 * Binds topic rows for a ListView: cover image, name and description, taken from the ZhuantiBean
 * at each position. The list is held by reference, so changes to it show up after
 * notifyDataSetChanged.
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
import com.qualelio.vrplayerbox.modules.video.bean.ZhuantiBean;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 专题列表：封面、名称、简介。
 */
public class SpecialListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ZhuantiBean> topics;

    public SpecialListAdapter(Context context, List<ZhuantiBean> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View.inflate with a null root ignores the layout_ attributes on the row's root element.
        // A row is inflated only when no recycled view is passed in.
        if (convertView == null) convertView = View.inflate(context, R.layout.item_special_list, null);
        ZhuantiBean topic = topics.get(position);
        // Loading goes through the Universal Image Loader singleton, which must be initialized
        // before any row binds. The shared default options from ImageLoaderUtil apply.
        ImageLoader.getInstance().displayImage(topic.getMain_img(), (ImageView) convertView.findViewById(R.id.special_image), ImageLoaderUtil.getDefaultOption());
        ((TextView) convertView.findViewById(R.id.special_name)).setText(topic.getName());
        ((TextView) convertView.findViewById(R.id.special_desc)).setText(topic.getDesc());
        // All three fields are rebound on every call, so a recycled row shows no data from the
        // item it held before.
        return convertView;
    }
}
