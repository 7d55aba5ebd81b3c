/*
 * Binds a list of clip beans to RecyclerView rows, each showing a poster, title, duration, like
 * and comment counts and uploader details. Each bind posts a title-visible event on the default
 * EventBus. Tapping the message or comment area posts a stop event and then opens HotActivity with
 * the clip as a parcelable extra, and the uploader area opens UploaderActivity the same way. Taps
 * on the poster overlay, the like area and the close button are passed to listener interfaces that
 * the host registers through the setters, and any of those listeners may stay null. A nested
 * listener base class drops clicks that come within 300 ms of the last accepted one.
 */
package com.qualelio.vrplayerbox.modules.hot.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivarix.live.util.ResUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.UploaderActivity;
import com.qualelio.vrplayerbox.modules.hot.event.JumpStopVideoEvent;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClipVideoTitleVisibleEvent;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.FrescoUtils;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.Utils;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter stores the caller's list reference rather than a copy, so getItemCount and every
 * bind read whatever the list holds at that moment.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    /**
     * Used for resources, screen width and startActivity; intents are started without
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when this context is not an Activity.
     */
    private Context context;
    private List<ClipVideoBean> clips;
    /**
     * Optional callback; the click handlers read this field at click time and skip the call when
     * it is null.
     */
    private onClick clickListener;
    private ClickZan clickZanListener;
    private onCloseAd closeAdListener;

    public VideoAdapter(Context context, List<ClipVideoBean> clips){
        this.context = context;
        this.clips = clips;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent supplies the row's layout params, while attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video,parent,false);
        view.setTag(new VideoViewHolder(view));
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // All data and click listeners are reapplied here on every bind, so a recycled row carries
        // nothing over from its previous clip except state the holder leaves untouched.
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        // Rows map one to one onto clip beans, so an empty list shows no rows.
        return clips.size();
    }

    /**
     * The setters can be called before or after binding, because handlers look the listener up
     * when the click happens.
     */
    public void setClickZan(ClickZan listener){
        this.clickZanListener = listener;
    }

    public void setClick(onClick listener){
        this.clickListener = listener;
    }

    public void setClickCloseAd(onCloseAd listener){
        this.closeAdListener = listener;
    }

    /**
     * Views are looked up once in the constructor, and update fills them from the clip at a given
     * position.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout videoLayout;
        private RelativeLayout showView;
        private TextView videoTitle;
        private TextView durationText;
        private SimpleDraweeView bgImage;
        private RelativeLayout msgLayout;
        private SimpleDraweeView userAvatar;
        private TextView userName;
        private LinearLayout uploadLayout;
        private LinearLayout commentLayout;

        private LinearLayout zanLayout;
        public ImageView zanImage;
        private TextView zanNum;

        private TextView commentNum;

        /**
         * The click handlers capture update's parameter of the same name, so this field only
         * mirrors the last bound position.
         */
        private int position;
        private ViewGroup container;
        private ImageView closeAdButton;


        public VideoViewHolder(View itemView) {
            super(itemView);
            // Each cast must match the view type in item_video, or construction throws
            // ClassCastException.
            videoLayout = (FrameLayout) itemView.findViewById(R.id.layout_video);
            showView = (RelativeLayout)itemView.findViewById(R.id.showview);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
            bgImage = (SimpleDraweeView) itemView.findViewById(R.id.image_bg);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_duration);
            msgLayout = (RelativeLayout) itemView.findViewById(R.id.msg_layout);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.af_layout_comment);
            zanLayout = (LinearLayout) itemView.findViewById(R.id.af_layout_zan);
            zanImage = (ImageView) itemView.findViewById(R.id.af_img_feeds_zan);
            zanNum = (TextView) itemView.findViewById(R.id.af_tv_feeds_zan_num);

            commentNum = (TextView) itemView.findViewById(R.id.af_tv_feeds_comment_num);

            container = (ViewGroup) itemView.findViewById(R.id.container);
            closeAdButton = (ImageView)itemView.findViewById(R.id.real_close_ad);
            userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.img_user);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            uploadLayout = (LinearLayout) itemView.findViewById(R.id.ll_upload);

        }

        /**
         * position must lie in 0..size-1, or clips.get throws IndexOutOfBoundsException.
         */
        public void update(final int position){
            this.position = position;
            videoTitle.setText(clips.get(position).getTitle());
            // Posted once per bind, so scrolling sends a new event each time a row is rebound.
            EventBus.getDefault().post(new ClipVideoTitleVisibleEvent(true));
            durationText.setText(Utils.timeParse(clips.get(position).getDuration()));
            zanNum.setText(clips.get(position).getLikeNum());
            commentNum.setText(clips.get(position).getCommentNum());
            userName.setText(clips.get(position).getUploader_name());
            // The avatar hierarchy is reset to a circular one with a placeholder on every bind,
            // before the new URI is set.
            userAvatar.setHierarchy(FrescoUtils.createCircleImage(ResUtils.getResources(), R.mipmap.image_null));
            userAvatar.setImageURI(Uri.parse(clips.get(position).getUploader_poster()));
            Uri bgUri = Uri.parse(clips.get(position).getPoster());
            // Background poster spans the full screen width
            int screenWidth = DensityUtil.getScreenWidthAndHeight(context).x;
            // The existing params are mutated and then set back so that the view lays itself out
            // again; for example, on a 1080-pixel-wide screen the width becomes 1080 px and the
            // height fills the parent.
            ViewGroup.LayoutParams bgParams = bgImage.getLayoutParams();
            bgParams.width = screenWidth;
            bgParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bgImage.setLayoutParams(bgParams);
            ImageRequest bgRequest = ImageRequestBuilder.newBuilderWithSource(bgUri).build();
            // Handing Fresco the current controller lets it reuse that controller when the row is
            // recycled instead of starting from scratch.
            PipelineDraweeControllerBuilder bgController = (PipelineDraweeControllerBuilder)
                    Fresco.newDraweeControllerBuilder().setOldController(bgImage.getController());
            AbstractDraweeController controller = bgController.setImageRequest(bgRequest).build();
            // The hierarchy is rebuilt each bind, with the placeholder stretched by FIT_XY until
            // the poster loads.
            bgImage.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build());
            bgImage.setController(controller);
            // Shown again on every bind because a click hides it; otherwise a recycled row would
            // start with it hidden.
            showView.setVisibility(View.VISIBLE);
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("CXL", "onClick: " + v.getVisibility());
                    // The overlay hides even when no listener is registered, and the listener
                    // receives the overlay itself along with the position.
                    showView.setVisibility(View.GONE);
                    if(clickListener != null){
                        clickListener.onclick(position,showView);
                    }
                }
            });

            msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted before startActivity, so subscribers hear of the jump before the
                    // detail screen starts.
                    EventBus.getDefault().post(new JumpStopVideoEvent());
                    Intent intent = new Intent(context, HotActivity.class);
                    Bundle cBundle = new Bundle();
                    // The cast requires ClipVideoBean to implement Parcelable, or the click throws
                    // ClassCastException.
                    cBundle.putParcelable("clipVideoBean", (Parcelable) clips.get(position));
                    intent.putExtras(cBundle);
                    context.startActivity(intent);

                }
            });

            // Behaves exactly like the message area: stop event first, then the same activity and
            // extra key.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new JumpStopVideoEvent());
                    Intent intent = new Intent(context, HotActivity.class);
                    Bundle cBundle = new Bundle();
                    cBundle.putParcelable("clipVideoBean", (Parcelable) clips.get(position));
                    intent.putExtras(cBundle);
                    context.startActivity(intent);
                }
            });

            // Only the value 1 counts as liked; every other value gets the default icon and
            // colour.
            if(clips.get(position).getIsLike() == 1){
                zanImage.setImageResource(R.drawable.thumbup_select);
                zanNum.setTextColor(context.getResources().getColor(R.color.orange_color));
            }else{
                zanImage.setImageResource(R.drawable.thumbup_defult);
                zanNum.setTextColor(context.getResources().getColor(R.color.text_level_2));
            }

            zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickZanListener != null){
                        // Taps on an already liked clip are ignored; the adapter itself changes
                        // neither the bean nor the icon here.
                        if(clips.get(position).getIsLike() != 1){
                            clickZanListener.onClickZan(position,v);
                        }
                    }
                }
            });

            closeAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(closeAdListener != null){
                        // close_ll is looked up at click time and hidden before the callback runs,
                        // but only when a listener exists.
                        itemView.findViewById(R.id.close_ll).setVisibility(View.GONE);
                        closeAdListener.onCloseAd();
                    }
                }
            });

            uploadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other two navigation handlers, this one posts no stop event
                    // before starting the activity.
                    Intent intent = new Intent(context, UploaderActivity.class);
                    Bundle cBundle = new Bundle();
                    cBundle.putParcelable("clipVideoBean", (Parcelable) clips.get(position));
                    intent.putExtras(cBundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    public interface onClick{
        void onclick(int position, RelativeLayout view);
    }

    public interface ClickZan{
        void onClickZan(int position, View view);
    }

    public  interface onCloseAd{
        void onCloseAd();
    }


    /**
     * Subclasses put their click work in onSingleClick; each instance keeps its own lastClickTime,
     * so the throttle applies per listener and not across views.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener{
        public static final int CLICK_INTERVAL = 300;
        private long lastClickTime = 0;
        @Override
        public void onClick(View v){
            // Time comes from the wall clock via Calendar, so a change to the device clock can
            // shift the comparison.
            long current = Calendar.getInstance().getTimeInMillis();
            LogUtils.d("CXL","current = "+current   );
            LogUtils.d(current);
            // The gap must exceed 300 ms and is measured from the last accepted click: with clicks
            // at 1000, 1200 and 1301 ms, the one at 1200 is dropped (200) and the one at 1301
            // passes (301); a gap of exactly 300 is dropped.
            if(current - lastClickTime > CLICK_INTERVAL){
                lastClickTime = current;
                onSingleClick(v);
            }
        }

        protected abstract void onSingleClick(View v);
    }
}
