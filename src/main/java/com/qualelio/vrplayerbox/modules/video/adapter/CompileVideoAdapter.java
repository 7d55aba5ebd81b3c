/*
 * Feeds a RecyclerView with one video card per list entry, with no header and a direct
 * position-to-index mapping. onBindViewHolder fills title, quality and star text, sizes the poster
 * to half the screen width, loads it with Fresco, and routes poster taps to the ItemCheckListener
 * with the bound bean.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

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
import com.qualelio.vrplayerbox.modules.video.bean.CompileVideoBean;
import com.qualelio.vrplayerbox.utils.DensityUtil;

import java.util.List;

public class CompileVideoAdapter extends RecyclerView.Adapter<CompileVideoAdapter.VideoViewHolder> {

    private Context context;
    private List<CompileVideoBean> videos;
    private ItemCheckListener itemCheckListener;

    public CompileVideoAdapter(Context context, List<CompileVideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_video_new, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Position maps straight onto the list index; getItemCount returns the list size, so every
        // position is in range.
        final CompileVideoBean videoBean = videos.get(position);//选择数据
        holder.name.setText(videoBean.getTitle());
        holder.quality.setText(videoBean.getQuality());
        // Empty quality text hides the label with GONE, so the card leaves no gap for it.
        holder.quality.setVisibility(videoBean.getQuality().isEmpty() ? View.GONE : View.VISIBLE);
        holder.star.setText(videoBean.getStar());

        Uri imageUri = Uri.parse(videoBean.getPoster());//图片uri地址

        // Half the screen width minus 15dp, in pixels: with a 720 px screen and dip2px(context,
        // 15) returning 30, the poster is 360 - 30 = 330 px wide and 180dp tall.
        int imageWidth = (int) (DensityUtil.getScreenWidthAndHeight(context).x / 2f - DensityUtil.dip2px(context, 15));//图片宽度
        int imageHeight = DensityUtil.dip2px(context, 180);//图片高度
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        holder.image.setLayoutParams(params);
        // The request carries no resize hint, so only the view's layout size is set here, not the
        // decode size.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .build();

        // Reusing the recycled view's old controller avoids building a new controller for each
        // bind.
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(imageRequest)
                .build();
        // A fresh hierarchy sets the placeholder, stretched with FIT_XY and shown until the poster
        // loads.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                .build();
        holder.image.setHierarchy(hierarchy);
        holder.image.setController(mDraweeController);

        // The listener is checked when the tap happens, so setting it after binding still takes
        // effect; without one, taps do nothing.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCheckListener != null) {
                    itemCheckListener.gotoInfo(videoBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setItemCheckListener(ItemCheckListener listener) {
        itemCheckListener = listener;
    }

    /**
     * Static because it needs nothing from the adapter; the constructor looks up the four card
     * views once per inflated item.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public TextView name;
        public TextView quality;
        public TextView star;


        public VideoViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.video_image);
            name = (TextView) itemView.findViewById(R.id.video_name);
            quality = (TextView) itemView.findViewById(R.id.video_detail_1080p);
            star = (TextView) itemView.findViewById(R.id.video_detail_pingfen);
        }
    }

    public interface ItemCheckListener {
        void gotoInfo(CompileVideoBean videoBean);
    }

}
