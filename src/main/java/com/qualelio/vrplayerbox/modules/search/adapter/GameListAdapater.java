/*
 * Feeds a ListView with ranked LeiInfo rows. It inflates item_game_list only when no recycled row
 * is offered, and caches the row's child views in a ViewHolder kept as the row's tag. getView
 * fetches the bean at the position and colors and fills the rank, index and title. It then picks
 * an up or down trend icon, loads the image with a rounded display option, and wires the download
 * label to a short toast. The list is stored by reference, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.qualelio.vrplayerbox.modules.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.bean.LeiInfo;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;

import java.util.List;

public class GameListAdapater extends BaseAdapter
{

    private Context context;
    private List<LeiInfo> items;
    /**
     * Reassigned on every getView call and used at once, so between calls it only refers to the
     * holder of the most recently bound row.
     */
    private ViewHolder holder;

    public GameListAdapater(Context context,List<LeiInfo> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // The count follows the live list size, so items must be non-null from construction
        // onward.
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LeiInfo bean = items.get(position);
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder tagged earlier is read back.
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_game_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        
        // Gray is reapplied first because a recycled row keeps the color of the rank it showed
        // before; any rank below 4, for example 3, turns orange, while 4 and above stay gray.
        holder.rank.setTextColor(Color.GRAY);
        if(bean.getRank() < 4)
            holder.rank.setTextColor(Color.rgb(240,103,0));
        // Concatenating with an empty string turns the numeric rank into text, rather than having
        // setText treat a number as a string resource id.
        holder.rank.setText(""+bean.getRank());
        holder.index.setText(bean.getIndex());
        holder.title.setText(bean.getTitle());
        
        // Up is the default and is set on every bind, so a recycled row that showed down is reset;
        // only a trend of exactly -1 switches to down.
        holder.trendIcon.setImageResource(R.mipmap.up_image);
        if(bean.getTrend() == -1)
            holder.trendIcon.setImageResource(R.mipmap.down_image);
        
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.image, ImageLoaderUtil.getRoundBitmapOption(5,5));
        
        // A fresh listener replaces the previous one on each bind; it shows only a toast and does
        // not read the row's bean.
        holder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"去下载游戏",Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
    
    public class ViewHolder
    {
        public TextView rank;
        public TextView index;
        public TextView title;
        public TextView downButton;
        public TextView state;
        public ImageView image;
        public ImageView trendIcon;
        

        public ViewHolder(View item)
        {
            rank = (TextView)item.findViewById(R.id.rank);
            title = (TextView)item.findViewById(R.id.title);
            state = (TextView)item.findViewById(R.id.state);
            index = (TextView)item.findViewById(R.id.index);
            downButton = (TextView)item.findViewById(R.id.down_tv);
            trendIcon = (ImageView)item.findViewById(R.id.trend);
            image = (ImageView)item.findViewById(R.id.img);
        }
    }
}
