/*
 * Feeds a ListView with ranked LeiInfo rows in the item_lei_list layout. The bind steps match
 * GameListAdapater, except that a pub_time text is added, ImageLoaderUtil's default option
 * replaces the rounded one, and the row has no button. getView reuses convertView when given,
 * reading its ViewHolder back from the tag. Rank color and trend icon are reset on every bind
 * because recycled rows carry the previous row's state.
 */
package com.qualelio.vrplayerbox.modules.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.bean.LeiInfo;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;

import java.util.List;

public class LeiListAdapater extends BaseAdapter
{

    private Context context;
    private List<LeiInfo> items;
    /**
     * Overwritten on each getView call and used immediately, so it only refers to the holder of
     * the last bound row.
     */
    private ViewHolder holder;

    public LeiListAdapater(Context context,List<LeiInfo> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LeiInfo bean = items.get(position);
        // Inflation and holder lookup run only for new rows; recycled rows return their holder
        // through getTag.
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_lei_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        
        // Reset to gray first so a recycled row does not keep orange; any rank below 4, such as 2,
        // turns orange, while 4 or more stays gray.
        holder.rank.setTextColor(Color.GRAY);
        if(bean.getRank() < 4)
            holder.rank.setTextColor(Color.rgb(240,103,0));
        // The empty-string concatenation makes the number text instead of a resource id for
        // setText.
        holder.rank.setText(""+bean.getRank());
        holder.index.setText(bean.getIndex());
        holder.title.setText(bean.getTitle());
        holder.pubTime.setText(bean.getPub_time());
        
        // Up is set on every bind as the default; only a trend of exactly -1 shows down, and any
        // other value shows up.
        holder.trendIcon.setImageResource(R.mipmap.up_image);
        if(bean.getTrend() == -1)
            holder.trendIcon.setImageResource(R.mipmap.down_image);
        
        // Loads the image asynchronously into the recycled ImageView using the default display
        // option.
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.image, ImageLoaderUtil.getDefaultOption());

        return convertView;
    }
    
    /**
     * Holds the six child views found once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder
    {
        public TextView rank;
        public TextView index;
        public TextView title;
        public TextView pubTime;
        public ImageView image;
        public ImageView trendIcon;
        

        public ViewHolder(View item)
        {
            rank = (TextView)item.findViewById(R.id.rank);
            title = (TextView)item.findViewById(R.id.title);
            pubTime = (TextView)item.findViewById(R.id.pub_time);
            index = (TextView)item.findViewById(R.id.index);
            trendIcon = (ImageView)item.findViewById(R.id.trend);
            image = (ImageView)item.findViewById(R.id.img);
        }
    }
}
