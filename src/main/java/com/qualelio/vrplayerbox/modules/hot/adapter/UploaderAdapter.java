/*
 * Lists a user's uploaded videos in a RecyclerView with an optional header view in front of them.
 * When a header is set, position 0 is the header, every later position maps to videos at position
 * minus one, and getItemCount adds one row for it; without a header, positions map straight to
 * videos. Bound video rows forward clicks to the ItemCheckListener with the row's ClipVideoBean.
 */
package com.qualelio.vrplayerbox.modules.hot.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;

import java.util.List;

/**
 * 个人空间Adapter
 */
public class UploaderAdapter extends RecyclerView.Adapter<UploaderAdapter.VideoViewHolder>{

    private Context context;
    private List<ClipVideoBean> videos;
    /**
     * Null means there is no header; the caller supplies the view, and it is used directly as the
     * header holder's item view.
     */
    private View headerView;

    public static final int TYPE_HEADER=0;
    public static final int TYPE_ITEM=1;


    public UploaderAdapter(Context context, List<ClipVideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * 自定义头部
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        // Tells the list that a row appeared at 0, so the header shows and the existing rows shift
        // down by one.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && this.headerView != null) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * 是否是头部
     */
    public boolean isHeader(int position) {
        // Checks only the position, without looking at headerView.
        return position == 0;
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder = null;
        // The header view is wrapped as it is, and no layout is inflated for it.
        if (this.headerView != null && viewType == TYPE_HEADER) {
            holder = new VideoViewHolder(this.headerView);
            return holder;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_uploader, parent, false);
        holder = new VideoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_HEADER) {
            final ClipVideoBean clipVideoBean;
            if (this.headerView != null) {
                // Skips the header slot; for example, with a header, position 3 binds
                // videos.get(2).
                clipVideoBean = this.videos.get(position - 1);
            } else {
                clipVideoBean = this.videos.get(position);
            }

            holder.titleView.setText(clipVideoBean.getTitle());

            holder.timesView.setText(clipVideoBean.getPlayTimes() + "次播放");

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(clipVideoBean.getPoster())).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.coverView.getController()).setImageRequest(request).build();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                    .build();
            holder.coverView.setHierarchy(hierarchy);
            holder.coverView.setController(controller);
            // The listener captures the bound bean, so a click reports the video this row showed
            // at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemCheckListener != null) {
                        itemCheckListener.gotoInfo(clipVideoBean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, for example 5 videos give 6 rows.
        return this.headerView == null ? videos.size() : videos.size() + 1;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timesView;
        public SimpleDraweeView coverView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            // The header holder leaves its view fields null; onBindViewHolder never reads them for
            // the header type.
            if (UploaderAdapter.this.headerView == itemView) {
                return;
            }
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            timesView = (TextView) itemView.findViewById(R.id.times_tv);
        }
    }

    //条目点击事件监听
    public interface ItemCheckListener {
        void gotoInfo(ClipVideoBean video);
    }

    private ItemCheckListener itemCheckListener;

    //设置监听器，让调用的地方意识到监听器的存在
    public void setItemCheckListener(ItemCheckListener listener) {
        this.itemCheckListener = listener;
    }
}
