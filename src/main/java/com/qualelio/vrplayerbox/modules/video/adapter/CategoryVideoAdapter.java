/*
 * Feeds a RecyclerView with video cards that can be preceded by one caller-supplied header view at
 * position 0. The headerRemoved flag drives getItemViewType, getItemCount and the index shift in
 * onBindViewHolder together, so the header row and the card offset always change as one. Each card
 * shows title, quality and star text and a Fresco-loaded poster sized to half the screen width,
 * and a tap on the poster hands its bean to the ItemCheckListener.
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
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.bean.CompileVideoBean;
import com.qualelio.vrplayerbox.utils.DensityUtil;

import java.util.List;

public class CategoryVideoAdapter extends RecyclerView.Adapter<CategoryVideoAdapter.VideoViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    private Context context;
    private List<CompileVideoBean> videoList;
    private ItemCheckListener itemCheckListener;
    private View headerView;
    /**
     * While false, row 0 is the header and each card sits one position after its list index; while
     * true, cards map one to one onto the list.
     */
    private boolean headerRemoved = false;

    public CategoryVideoAdapter(Context context, List<CompileVideoBean> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    /**
     * Clears the removed flag and reports an insertion at 0, so the RecyclerView shifts the
     * existing cards down by one.
     */
    public void setHeaderView(View headerView) {
        headerRemoved = false;
        this.headerView = headerView;
        notifyItemInserted(0);
    }


    /**
     * A full data-set change is reported because every card position drops by one and the count
     * shrinks.
     */
    public void removeHeader() {
        headerRemoved = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && !headerRemoved ? TYPE_HEADER : TYPE_ITEM;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder videoViewHolder;
        // The header is reused as the holder's item view rather than inflated; the holder
        // constructor recognises it by identity and leaves its fields null.
        if (headerView != null && viewType == TYPE_HEADER) {
            if (headerRemoved) {
                headerView.setVisibility(View.GONE);
            }
            return new VideoViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_video_new, parent, false);
            videoViewHolder = new VideoViewHolder(view);
        }
        return videoViewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Header rows carry no data, so binding stops here; a removed header is collapsed to zero
        // size.
        if (getItemViewType(position) == TYPE_HEADER) {
            if (headerRemoved) {
                holder.setVisible(false);
            }
            return;
        }
        final CompileVideoBean videoBean;
        // With the header shown, position 3 binds videoList.get(2); once it is removed, position 3
        // binds videoList.get(3).
        if (!headerRemoved) {
            videoBean = videoList.get(position - 1);//选择数据
        } else {
            videoBean = videoList.get(position);//选择数据
        }
        holder.name.setText(videoBean.getTitle());
        holder.quality.setText(videoBean.getQuality());
        // An empty quality string hides the label with GONE, so it takes no space in the card.
        holder.quality.setVisibility(videoBean.getQuality().isEmpty() ? View.GONE : View.VISIBLE);
        holder.star.setText(videoBean.getStar());

        Uri imageUri = Uri.parse(videoBean.getPoster());//图片uri地址

        // Half the screen width minus a 15dp margin, in pixels: with a 1080 px screen and
        // dip2px(context, 15) returning 45, the width is 540 - 45 = 495.
        int imageWidth = (int) (DensityUtil.getScreenWidthAndHeight(context).x / 2f - DensityUtil.dip2px(context, 15));//图片宽度
        int imageHeight = DensityUtil.dip2px(context, 180);//图片高度
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        holder.image.setLayoutParams(params);
        // The resize options ask Fresco to decode the poster at about the card's pixel size rather
        // than at full resolution.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(imageWidth, imageHeight))
                .build();

        // Passing the recycled view's old controller lets Fresco reuse it instead of building a
        // new one on each bind.
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(imageRequest)
                .build();
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                .build();
        holder.image.setHierarchy(hierarchy);
        holder.image.setController(mDraweeController);

        // The listener field is read at click time, so a listener set after binding still receives
        // the bean captured for this row.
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
        // With the header, ten videos give eleven rows; without it, ten.
        return headerRemoved ? videoList.size() : videoList.size() + 1;
    }

    public void setItemCheckListener(ItemCheckListener listener) {
        itemCheckListener = listener;
    }

    /**
     * Non-static so its constructor can compare the item view with the adapter's headerView; for
     * the header holder the four view fields stay null.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public TextView name;
        public TextView quality;
        public TextView star;


        public VideoViewHolder(View itemView) {
            super(itemView);
            if (headerView != itemView) {
                image = (SimpleDraweeView) itemView.findViewById(R.id.video_image);
                name = (TextView) itemView.findViewById(R.id.video_name);
                quality = (TextView) itemView.findViewById(R.id.video_detail_1080p);
                star = (TextView) itemView.findViewById(R.id.video_detail_pingfen);
            }
        }

        //控制头部的显示与隐藏
        public void setVisible(boolean isVisible) {
            // Zero width and height as well as GONE make the row occupy no space; showing it again
            // restores WRAP_CONTENT.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }

    public interface ItemCheckListener {
        void gotoInfo(CompileVideoBean videoBean);
    }

}
