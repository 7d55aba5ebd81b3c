/*
 * Fills the popup menu list: each row shows a label from labels, an icon chosen by position, and a
 * divider on every row but the last. Tapping a row dismisses the popup, if one was given, and
 * opens favourites, history or local videos for positions 0, 1 and 2, so each row's action depends
 * on its position rather than its label text.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.bean.PopupLabeInfo;
import com.qualelio.vrplayerbox.widget.CustomPopWindow;

import java.util.List;

public class CustomPopWindowAdapter extends RecyclerView.Adapter{
    private List<PopupLabeInfo> labels;
    private Context context;
    private CustomPopWindow popWindow;
    public CustomPopWindowAdapter(List<PopupLabeInfo> labels, Context context, CustomPopWindow popWindow){
        this.labels = labels;
        this.context = context;
        this.popWindow = popWindow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_main_label, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder){
            ((ViewHolder) holder).label.setText(labels.get(position).getString());

            // Positions 0 and 1 get fixed icons; position 2 and any later rows use the location
            // icon.
            if (position == 0) {
                ((ViewHolder) holder).icon.setImageResource(R.drawable.collection);
            } else if (position == 1){
                ((ViewHolder) holder).icon.setImageResource(R.drawable.history);
            } else {
                ((ViewHolder) holder).icon.setImageResource(R.drawable.location_icon);
            }

            // Hiding the divider on the last row means no line is drawn below the final item.
            if (position == getItemCount() - 1) {
                ((ViewHolder) holder).divider.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).divider.setVisibility(View.VISIBLE);
            }

            ((ViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // popWindow may be null, in which case the row only starts the screen.
                    if (popWindow != null) {
                        popWindow.dissmiss();
                    }

                    // position is the value captured when the row was bound. Positions beyond 2 do
                    // nothing.
                    switch (position) {
                        case 0:
                            // 我的收藏
                            context.startActivity(new Intent(context, CollectActivity.class));
                            break;
                        case 1:
                            // 历史记录
                            context.startActivity(new Intent(context, HistoryActivity.class));
                            break;
                        case 2:
                            // 本地视频
                            context.startActivity(new Intent(context, LocationActivity.class));
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Holds the icon, label, root and divider views looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView label;
        RelativeLayout root;
        View divider;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.liipl_img);
            this.label = (TextView) itemView.findViewById(R.id.liipl_txt);
            this.root = (RelativeLayout) itemView.findViewById(R.id.liipl_root_layout);
            this.divider = itemView.findViewById(R.id.liipl_divider);
        }
    }
}
