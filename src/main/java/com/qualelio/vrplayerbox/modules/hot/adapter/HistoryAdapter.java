/*
 * Shows playback history entries in a RecyclerView and supports an edit mode in which rows are
 * ticked for deletion. editMode and selectedIndexes are public and shared with the caller: update
 * reads them to draw each row's check box, and a click toggles that row's position in
 * selectedIndexes. delSelIndex then removes the selected entries both from the LitePal database
 * and from the items list. Clicks are also forwarded to the ItemClickListener with the clicked
 * HistoryInfo.
 */
package com.qualelio.vrplayerbox.modules.hot.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.RecordViewHolder> {

    /**
     * Read at bind time and at click time; after changing it, the caller has to refresh the list
     * for the check boxes to appear or hide.
     */
    public boolean editMode;
    /**
     * Holds adapter positions rather than ids, so they match the right entries only while items is
     * unchanged.
     */
    public List<Integer> selectedIndexes = new ArrayList<>();
    private Context context;
    public List<HistoryInfo> items;

    public HistoryAdapter(Context context, List<HistoryInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        view.setTag(new RecordViewHolder(view));
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, final int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView multiTextView;
        private LinearLayout multiLayout;
        private ImageView checkView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            multiLayout = (LinearLayout) itemView.findViewById(R.id.mutil_layout);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            multiTextView = (TextView) itemView.findViewById(R.id.multi_tv);
            checkView = (ImageView) itemView.findViewById(R.id.imgCheck);
        }

        public void update(final int position) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(items.get(position).getPoster())).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(iconView.getController()).setImageRequest(request).build();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                    .build();
            iconView.setHierarchy(hierarchy);
            iconView.setController(controller);
            nameView.setText(items.get(position).getName());
            // The multi text view is hidden for every row in this list.
            multiTextView.setVisibility(View.GONE);

            if (editMode) {
                checkView.setVisibility(View.VISIBLE);
                // A row is drawn ticked when its position is in selectedIndexes; for example, with
                // [1, 4], rows 1 and 4 show box_check.
                if (selectedIndexes.contains(position)) {
                    checkView.setImageResource(R.drawable.box_check);
                } else {
                    checkView.setImageResource(R.drawable.box_uncheck);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
            // The listener captures the position from bind time, and it is set on the inner layout
            // rather than on the whole item view.
            multiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedIndexes.contains(position)) {
                            // indexOf is needed because passing the int position straight to
                            // remove would remove by list index, not by value; with [5, 2] and
                            // position 2, indexOf gives 1, and the entry 2 is removed.
                            selectedIndexes.remove(selectedIndexes.indexOf(position));
                            checkView.setImageResource(R.drawable.box_uncheck);
                        } else {
                            selectedIndexes.add(position);
                            checkView.setImageResource(R.drawable.box_check);
                        }
                    }
                    // The listener is called on every click, in edit mode after the toggle as well
                    // as outside it.
                    if (itemClickListener != null) {
                        itemClickListener.gotoInfo(items.get(position));
                    }
                }
            });
        }
    }

    //实现播放历史Item点击事件
    public interface ItemClickListener {
        void gotoInfo(HistoryInfo info);
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //长按事件
    public interface ItemLongClickListener {
        void gotoInfo(HistoryInfo info);
    }

    private ItemLongClickListener itemLongClickListener;

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }


    /**
     * 删除选中
     */
    public void delSelIndex() {
        // Entries are collected first and removed only after the loop, so the stored positions
        // still point at the right items while the loop runs; removing inside the loop would shift
        // later positions.
        List<HistoryInfo> delItems = new ArrayList<>();
        for (int it = 0; it < selectedIndexes.size(); it++) {
            HistoryInfo info = items.get(selectedIndexes.get(it));
            delItems.add(info);
            // Deletes every stored history row with this video id, so duplicate records of the
            // same video leave the database together.
            DataSupport.deleteAll(HistoryInfo.class, "video_id=?", info.getVideoId());//删除指定HistoryInfo
        }
        // removeAll drops every matching entry from items. selectedIndexes is left as it is and
        // the adapter is not notified, so clearing the selection and refreshing the list are left
        // to the caller.
        items.removeAll(delItems);
    }

}
