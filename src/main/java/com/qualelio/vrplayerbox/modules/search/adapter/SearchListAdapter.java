/*
 * Feeds a ListView with NetworkVideoBean rows in one of two modes chosen by the type field. Type 1
 * shows the search button and the zuo icon, hides the referfrom text, and hides both buttons for
 * one fixed placeholder title. Any other type hides the search button and shows the bofang icon
 * with the referfrom text. getView reads type on every bind, so a change through setType shows
 * only after the list redraws, for example after notifyDataSetChanged.
 */
package com.qualelio.vrplayerbox.modules.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.bean.NetworkVideoBean;

import java.util.List;

public class SearchListAdapter extends BaseAdapter
{

    private Context context;
    private List<NetworkVideoBean> items;
    private ViewHolder holder = null;
    
    /**
     * Defaults to 0, which takes the non-1 branch in getView; only the exact value 1 selects the
     * other branch.
     */
    private int type;

    public SearchListAdapter(Context context,List<NetworkVideoBean> items)
    {
        this.context = context;
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NetworkVideoBean bean = items.get(position);
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_search_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // The bofang icon is set first as the default so a recycled row that last showed zuo gets
        // it back; type 1 overrides it just below.
        holder.playButton.setImageResource(R.mipmap.bofang);
        if(type == 1)
        {
            // Both buttons are made visible before the placeholder check because a recycled row
            // may have had them hidden.
            holder.searchButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.mipmap.zuo);
            holder.playButton.setVisibility(View.VISIBLE);
            // A title equal to this fixed string hides both buttons with INVISIBLE, which keeps
            // their space in the layout; a null title would throw here.
            if(bean.getTitle().equals("暂时没有搜索记录"))
            {
                holder.searchButton.setVisibility(View.INVISIBLE);
                holder.playButton.setVisibility(View.INVISIBLE);
            }
            // GONE removes the referfrom text from the layout entirely, unlike the INVISIBLE
            // buttons above.
            holder.referFrom.setVisibility(View.GONE);
            holder.title.setText(bean.getTitle());
        }
        else
        {
            // In this mode the search button is GONE and the play button and referfrom text are
            // shown again, undoing whatever a type-1 bind left on a recycled row.
            holder.searchButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.title.setText(bean.getTitle());
            holder.referFrom.setVisibility(View.VISIBLE);
            holder.referFrom.setText((bean.getReferfrom()));
        }
        
        return convertView;
    }

    public class ViewHolder
    {
        public TextView title;
        public TextView referFrom;
        public ImageView playButton;
        public ImageView searchButton;

        public ViewHolder(View item)
        {
            title = (TextView) item.findViewById(R.id.file_title);
            referFrom = (TextView) item.findViewById(R.id.referfrom);
            searchButton = (ImageView) item.findViewById(R.id.search_button);
            playButton = (ImageView) item.findViewById(R.id.bofang);
        }
    }
}
