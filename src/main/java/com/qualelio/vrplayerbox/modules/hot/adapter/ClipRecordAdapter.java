/*
 * Feeds a RecyclerView list of video clips into which native express ad views can be mixed in the
 * same item list. Each entry of items is either a ClipVideoBean or a NativeExpressADView, and
 * getItemViewType picks the row type from the entry's class. That type decides which layout
 * onCreateViewHolder inflates and which branch onBindViewHolder runs. Clip rows store their
 * position as the item view's tag, and the click listener set up in the holder reads that tag back
 * to report clicks to the registered OnItemClickListener.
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
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class ClipRecordAdapter extends RecyclerView.Adapter<ClipRecordAdapter.RecordViewHolder> {

    private Context context;
    /**
     * Holds ClipVideoBean and NativeExpressADView entries side by side, so only these two types
     * may be put in it; anything that is not an ad is bound as a clip.
     */
    public List<Object> items;

    public ClipRecordAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Inserts the ad before the entry now at position, shifting later entries down by one. A null
     * ad, or a position outside 0 to size minus 1, is ignored, so an ad cannot be appended after
     * the last entry or put into an empty list. The adapter is not notified here, so refreshing
     * the list is left to the caller.
     */
    public void addADViewToPosition(int position, NativeExpressADView adView) {
        if (position >= 0 && position < items.size() && adView != null) {
            items.add(position, adView);
        }
    }

    static final int VIEW_TYPE_RECORD = 0;
    static final int VIEW_TYPE_AD = 1;

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecordViewHolder holder;
        // Ad rows use the ad layout, whose container view receives the ad; clip rows use the
        // record layout.
        if (viewType == VIEW_TYPE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ad, null);
            holder = new RecordViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip_record, parent, false);
            view.setTag(new RecordViewHolder(view));
            holder = new RecordViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_AD) {
            if (holder.containerView.getVisibility() != View.VISIBLE)
                holder.containerView.setVisibility(View.VISIBLE);
            NativeExpressADView adView = (NativeExpressADView) items.get(position);
            // A recycled holder that already shows this exact ad is left alone, so the ad is not
            // removed, re-added and rendered again on every rebind.
            if (holder.containerView.getChildCount() > 0
                    && holder.containerView.getChildAt(0) == adView) {
                return;
            }
            if (holder.containerView.getChildCount() > 0) {
                holder.containerView.removeAllViews();
            }
            // A view can have only one parent, so an ad still attached to another row's container
            // is detached first; addView would otherwise throw.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            holder.containerView.addView(adView);
            adView.render();
        } else if (viewType == VIEW_TYPE_RECORD) {
            holder.update(position);
            // The position tag replaces the holder that onCreateViewHolder set as tag, and it is
            // what the click listener reads back.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends only on the entry's runtime class; for example, after an ad is
        // inserted at position 2, getItemViewType(2) returns VIEW_TYPE_AD.
        Object item = items.get(position);
        if (item instanceof NativeExpressADView) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_RECORD;
    }


    //自定义的item点击事件
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener Listener) {
        this.itemClickListener = Listener;
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView timesView;
        /**
         * Found only in the ad layout, so it is null in clip rows, while the three clip fields are
         * null in ad rows.
         */
        private ViewGroup containerView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timesView = (TextView) itemView.findViewById(R.id.times_tv);

            containerView = (ViewGroup) itemView.findViewById(R.id.container);

            //给view设置点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ad rows never get an Integer tag, so clicks on them are not reported; clip
                    // rows report the position stored at bind time.
                    if (itemClickListener != null && v.getTag() instanceof Integer) {
                        //注意这里使用getTag方法获取数据
                        itemClickListener.onItemClick(v, (Integer) v.getTag());
                    }
                }
            });

        }

        public void update(int position) {
            // The cast relies on this being a clip row, which the view type check in
            // onBindViewHolder ensures.
            ClipVideoBean clipVideoBean = (ClipVideoBean) items.get(position);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(clipVideoBean.getPoster())).build();
            // Passing the old controller lets Fresco reuse it when the row is recycled, instead of
            // building a fresh one each bind.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(iconView.getController()).setImageRequest(request).build();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                    .build();
            iconView.setHierarchy(hierarchy);
            iconView.setController(controller);
            nameView.setText(clipVideoBean.getTitle());
            // Appends the plays suffix to the count, for example 1200 gives 1200次播放.
            timesView.setText(clipVideoBean.getPlayTimes() + "次播放");
        }
    }

}
