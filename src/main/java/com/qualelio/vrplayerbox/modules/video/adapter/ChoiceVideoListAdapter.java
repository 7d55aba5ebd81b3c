/*
 * Feeds a ListView in which each row is one module: a title bar, a featured head video and a grid
 * of up to three more videos. getView recycles rows through a ViewHolder kept in the view's tag,
 * then rebinds every text, image and click listener from the module's bean. Taps on the head or a
 * grid cell open VideoDetailActivity with that video's id and poster, while a tap on the title bar
 * opens VideoRecommendActivity with the module's tag id and name. All four posters in a row are
 * loaded through setSimpleDraweeView.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.video.VideoRecommendActivity;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoBean;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoListBean;

import java.util.List;

public class ChoiceVideoListAdapter extends BaseAdapter {

    /**
     * One entry per list row; the list is held by reference, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private List<ChoiceVideoListBean> beans;
    /**
     * Used to inflate rows, load the placeholder drawable and start the detail and recommend
     * activities.
     */
    private Context context;

    public ChoiceVideoListAdapter(Context context, List<ChoiceVideoListBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // Row count equals the number of modules; an empty list gives an empty ListView.
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not stay with a module if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the ListView offers no recycled view; the holder is
        // stored in the tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_cinema_videoitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view in the row is rewritten below, because a recycled row still shows the
        // previous module's data.
        final ChoiceVideoListBean bean = beans.get(position);
        holder.listTitle.setText(bean.getModuleName());
        holder.headQuality.setText(bean.getHeadVideo().getStar());
        // Loads the head poster through the shared helper, replacing whatever image the recycled
        // row showed.
        setSimpleDraweeView(holder.headImage, bean.getHeadVideo().getPoster());
        holder.headTitle.setText(bean.getHeadVideo().getTitle());
        holder.headDesc.setText(bean.getHeadDes2());
        // The head video and the three grid cells pass the same two extras, video_id and
        // video_poster, to VideoDetailActivity.
        holder.headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("video_id", bean.getHeadVideo().getVideoId());
                intent.putExtra("video_poster", bean.getHeadVideo().getPoster());
                context.startActivity(intent);
            }
        });
        // The title bar opens VideoRecommendActivity keyed by the module's tag_id, with the module
        // name as its title.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoRecommendActivity.class);
                intent.putExtra("tag_id", bean.getTag_id());
                intent.putExtra("title", bean.getModuleName());
                context.startActivity(intent);
            }
        });
        // Only entries 0 to 2 are shown and later ones are ignored. With fewer than three entries,
        // the unused cells are hidden.
        final List<ChoiceVideoBean> choiceVideoBeenList = bean.getChoiceVideoBeenList();
        // INVISIBLE rather than GONE keeps an empty cell's slot, so the videos stay at their grid
        // positions: two entries show the first and second cells and leave the third blank but
        // still sized.
        holder.firstLayout.setVisibility(choiceVideoBeenList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.secondLayout.setVisibility(choiceVideoBeenList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.thirdLayout.setVisibility(choiceVideoBeenList.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        // Each index fills its own fixed set of holder views; the three branches differ only in
        // which cell they target.
        for (int i = 0; i < choiceVideoBeenList.size(); i++) {
            if (i == 0) {
                setSimpleDraweeView(holder.firstImage, choiceVideoBeenList.get(i).getPoster());
                holder.firstName.setText(choiceVideoBeenList.get(i).getTitle());
                holder.firstQuality.setText(choiceVideoBeenList.get(i).getQuality());
                // An empty quality string hides the label with GONE, freeing its space in the
                // cell.
                holder.firstQuality.setVisibility(choiceVideoBeenList.get(i).getQuality().isEmpty() ? View.GONE : View.VISIBLE);
                holder.firstStar.setText(choiceVideoBeenList.get(i).getStar());
                // The index is copied into a final local so the click listener can capture it; the
                // listener looks the bean up in the list again when clicked.
                final int index = i;
                holder.firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("video_id", choiceVideoBeenList.get(index).getVideoId());
                        intent.putExtra("video_poster", choiceVideoBeenList.get(index).getPoster());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 1) {
                setSimpleDraweeView(holder.secondImage, choiceVideoBeenList.get(i).getPoster());
                holder.secondName.setText(choiceVideoBeenList.get(i).getTitle());
                holder.secondQuality.setText(choiceVideoBeenList.get(i).getQuality());
                holder.secondQuality.setVisibility(choiceVideoBeenList.get(i).getQuality().isEmpty() ? View.GONE : View.VISIBLE);
                holder.secondStar.setText(choiceVideoBeenList.get(i).getStar());
                final int index = i;
                holder.secondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("video_id", choiceVideoBeenList.get(index).getVideoId());
                        intent.putExtra("video_poster", choiceVideoBeenList.get(index).getPoster());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 2) {
                setSimpleDraweeView(holder.thirdImage, choiceVideoBeenList.get(i).getPoster());
                holder.thirdName.setText(choiceVideoBeenList.get(i).getTitle());
                holder.thirdQuality.setText(choiceVideoBeenList.get(i).getQuality());
                holder.thirdQuality.setVisibility(choiceVideoBeenList.get(i).getQuality().isEmpty() ? View.GONE : View.VISIBLE);
                holder.thirdStar.setText(choiceVideoBeenList.get(i).getStar());
                final int index = i;
                holder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("video_id", choiceVideoBeenList.get(index).getVideoId());
                        intent.putExtra("video_poster", choiceVideoBeenList.get(index).getPoster());
                        context.startActivity(intent);
                    }
                });
            }
        }

        // The view passed in is returned when recycled, now holding this position's data.
        return convertView;
    }

    /**
     * Holds every view of one row so getView can rebind without searching the view tree; it lives
     * in the row's tag.
     */
    public class ViewHolder {
        public RelativeLayout titleLayout;
        public TextView listTitle;

        public LinearLayout headLayout;
        public SimpleDraweeView headImage;
        public TextView headQuality;
        public TextView headTitle;
        public TextView headDesc;

        public LinearLayout videoLayout;
        public LinearLayout firstLayout;
        public SimpleDraweeView firstImage;
        public TextView firstQuality;
        public TextView firstStar;
        public TextView firstName;

        public LinearLayout secondLayout;
        public SimpleDraweeView secondImage;
        public TextView secondQuality;
        public TextView secondStar;
        public TextView secondName;

        public LinearLayout thirdLayout;
        public SimpleDraweeView thirdImage;
        public TextView thirdQuality;
        public TextView thirdStar;
        public TextView thirdName;

        /**
         * Looks up each view once per inflated row; the title and head views are found from the
         * row root.
         */
        public ViewHolder(View view) {
            titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
            listTitle = (TextView) view.findViewById(R.id.list_title);

            headLayout = (LinearLayout) view.findViewById(R.id.head_ll);
            headImage = (SimpleDraweeView) view.findViewById(R.id.head_img);
            headQuality = (TextView) view.findViewById(R.id.head_quality);
            headTitle = (TextView) view.findViewById(R.id.head_title);
            headDesc = (TextView) view.findViewById(R.id.head_desc);

            // The grid views are searched inside video_layout, so their ids must sit under that
            // container in the layout.
            videoLayout = (LinearLayout) view.findViewById(R.id.video_layout);

            firstLayout = (LinearLayout) videoLayout.findViewById(R.id.first_layout);
            firstImage = (SimpleDraweeView) videoLayout.findViewById(R.id.first_video_image);
            firstQuality = (TextView) videoLayout.findViewById(R.id.first_video_quality);
            firstStar = (TextView) videoLayout.findViewById(R.id.first_video_star);
            firstName = (TextView) videoLayout.findViewById(R.id.first_video_name);

            secondLayout = (LinearLayout) videoLayout.findViewById(R.id.second_layout);
            secondImage = (SimpleDraweeView) videoLayout.findViewById(R.id.second_video_image);
            secondQuality = (TextView) videoLayout.findViewById(R.id.second_video_quality);
            secondStar = (TextView) videoLayout.findViewById(R.id.second_video_star);
            secondName = (TextView) videoLayout.findViewById(R.id.second_video_name);

            thirdLayout = (LinearLayout) videoLayout.findViewById(R.id.thrid_layout);
            thirdImage = (SimpleDraweeView) videoLayout.findViewById(R.id.thrid_video_image);
            thirdQuality = (TextView) videoLayout.findViewById(R.id.thrid_video_quality);
            thirdStar = (TextView) videoLayout.findViewById(R.id.thrid_video_star);
            thirdName = (TextView) videoLayout.findViewById(R.id.thrid_video_name);
        }
    }

    /**
     * Builds a plain request from the URL with no resize hint, reuses the view's old controller,
     * and installs a hierarchy whose placeholder is stretched with FIT_XY until the poster
     * arrives.
     */
    public void setSimpleDraweeView(SimpleDraweeView simpleDraweeView, String url) {
        Uri imageUri = Uri.parse(url);//图片uri地址
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .build();

        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setImageRequest(imageRequest)
                .build();
        // A new hierarchy is built on every call, so the placeholder is reapplied each time a
        // recycled view is rebound.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                .build();
        simpleDraweeView.setHierarchy(hierarchy);
        simpleDraweeView.setController(mDraweeController);
    }

}
