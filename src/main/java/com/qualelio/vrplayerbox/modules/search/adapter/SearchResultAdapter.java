/*
 * Feeds a RecyclerView with SearchResultBean items in the item_record layout. onCreateViewHolder
 * inflates a row into a RecordViewHolder, and onBindViewHolder delegates to that holder's update.
 * update loads the poster through Fresco with a placeholder, sets the title, stores the id in a
 * hidden text view, and attaches a click handler to the row layout. Taps are forwarded to the
 * ItemClickListener given through setItemClickListener, and do nothing while none is set.
 */
package com.qualelio.vrplayerbox.modules.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.qualelio.vrplayerbox.modules.search.SearchResultActivity;
import com.qualelio.vrplayerbox.modules.video.bean.SearchResultBean;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RecordViewHolder> {

    private Context context;
    private List<SearchResultBean> items;

    /**
     * Optional and read at tap time rather than bind time, so setting it after rows are bound
     * still takes effect.
     */
    private ItemClickListener itemClickListener;
    
    /**
     * Only a SearchResultActivity is accepted as context; it is kept for resource lookups in
     * update.
     */
    public SearchResultAdapter(SearchResultActivity context, List<SearchResultBean> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        v.setTag(new RecordViewHolder(v));
        return new RecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView icon;
        private TextView nameView;
        private TextView idView;
        private LinearLayout multiLayout;

        public RecordViewHolder(View itemView) {
            super(itemView);
            multiLayout = (LinearLayout) itemView.findViewById(R.id.mutil_layout);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            idView = (TextView) itemView.findViewById(R.id.multi_tv);
        }

        public void update(final int position) {
            // The poster string is parsed as-is; Uri.parse throws NullPointerException on a null
            // string.
            Uri uri = Uri.parse(items.get(position).getPoster());
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
            // Passing the holder's old controller lets Fresco reuse it when a recycled holder is
            // rebound instead of building an unrelated one.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(icon.getController()).setImageRequest(request).build();

            // A new hierarchy is built on every bind, showing the image_null placeholder stretched
            // with FIT_XY until the poster loads.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY).build();

            icon.setHierarchy(hierarchy);
            icon.setController(controller);

            nameView.setText(items.get(position).getTitle());
            // The id is written into a view that is then hidden, so it sits in the row without
            // being displayed.
            idView.setText(items.get(position).getId());
            idView.setVisibility(View.GONE);

            // The listener captures this bind's position and looks the bean up only when tapped,
            // then passes it on if a listener is set.
            multiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.gotoInfo(items.get(position));
                    }
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * gotoInfo receives the SearchResultBean at the tapped row's bound position.
     */
    public interface ItemClickListener {
        void gotoInfo(SearchResultBean bean);
    }

}
