/*
 * Shows CollectBean records in a RecyclerView; each row has a poster loaded through Fresco, a
 * title and a play count. Rows bind by position into collectList, which is the same list the
 * caller passed in. In edit mode each row shows a checkbox whose state lives in checkedPositions,
 * a list of row positions. Tapping a row toggles its position in edit mode and then reports the
 * item to the click listener, and a long press reports it to the long-click listener. delSelIndex
 * turns the checked positions into items and removes them from collectList.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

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

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {
    private Context              context;
    private ItemClickListener    itemClickListener;   //条目单击事件监听
    private ItemLongClickListener itemLongClickListener;  //条目长按单击事件
    /**
     * Public so the owner can switch modes; a row redraws its checkbox only when it is next bound.
     */
    public  boolean              editMode;    //是否是编辑模式
    //选中的条目
    public  List<Integer> checkedPositions = new ArrayList<>();
    /**
     * Shared by reference with the caller; getItemCount reads its size on each call.
     */
    public List<CollectBean> collectList;

    public RecordAdapter(Context context, List<CollectBean> collectList) {
        this.context = context;
        this.collectList = collectList;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //引入布局
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        v.setTag(new RecordViewHolder(v));

        return new RecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        // Binding is handed to the holder, which reads collectList at this position.
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return collectList.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    /**
     * Checked indexes are turned into items first and removed together, because removing by index
     * one at a time would shift the later indexes. For example, with checked positions [1, 3] on
     * five items, the items at 1 and 3 are collected and then removeAll drops them. removeAll
     * matches by equals, so any other equal element is removed too.
     */
    public void delSelIndex() {
        // 找到与选中的索引对应的条目并构造列表
        List<CollectBean> elementsToDelete = new ArrayList<CollectBean>();
        for (int i = 0; i < checkedPositions.size(); i++) {
            // Throws IndexOutOfBoundsException if a checked position is no longer inside
            // collectList.
            elementsToDelete.add(collectList.get(checkedPositions.get(i)));
        }
        // 从清单中删除这些元素
        collectList.removeAll(elementsToDelete);

    }

    /**
     * Both listener interfaces declare the same method, gotoInfo, which receives the row's
     * CollectBean.
     */
    public interface ItemLongClickListener {
        void gotoInfo(CollectBean CollectBean);
    }

    public interface ItemClickListener {
        void gotoInfo(CollectBean CollectBean);
    }

    /**
     * Looks up the row's views once at creation so that update can reuse them on every bind.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
       private LinearLayout multiLayout;
       private SimpleDraweeView iconView;
       private TextView nameView;
       private TextView playTimesView;
       private ImageView checkView;
        public RecordViewHolder(View itemView) {
            super(itemView);
            multiLayout = (LinearLayout) itemView.findViewById(R.id.mutil_layout);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            playTimesView = (TextView) itemView.findViewById(R.id.multi_tv);
            checkView = (ImageView) itemView.findViewById(R.id.imgCheck);
        }

        /**
         * Runs on each bind. The listeners created here capture the final position, so they act on
         * the position the row had when it was last bound.
         */
        public void update(final int position) {
            // Builds a Fresco image request from this row's poster string.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(collectList.get(position).getPoster()))
                    .build();
            // Passing the old controller lets Fresco reuse it when a recycled view is bound again.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(iconView.getController())
                    .setImageRequest(request)
                    .build();
            // On every bind this builds a new hierarchy with the image_null placeholder, stretched
            // FIT_XY, which replaces the view's previous hierarchy.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null), ScalingUtils.ScaleType.FIT_XY)
                    .build();
            iconView.setHierarchy(hierarchy);
            iconView.setController(controller);
            nameView.setText(collectList.get(position).getTitle());
            // Prefixes the count with the label 播放次数： (play count).
            playTimesView.setText("播放次数：" + collectList.get(position).getPlayTimes());
            // In edit mode the box shows checked or unchecked according to checkedPositions.
            // Otherwise it is set to GONE, so a recycled row does not keep a box from an earlier
            // bind.
            if(editMode) {
                checkView.setVisibility(View.VISIBLE);
                if(checkedPositions.contains(position))
                    checkView.setImageResource(R.drawable.box_check);
                else

                    checkView.setImageResource(R.drawable.box_uncheck);
            }
            else
                checkView.setVisibility(View.GONE);
            multiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        if (checkedPositions.contains(position)) {
                            // List.remove(int) removes by index, so indexOf first finds where this
                            // position value sits. For example, with checkedPositions [5, 2] and
                            // position 2, indexOf returns 1 and the entry 2 is removed.
                            checkedPositions.remove(checkedPositions.indexOf(position));
                            checkView.setImageResource(R.drawable.box_uncheck);
                        } else {
                            // Only the icon is changed here; the row is not rebound.
                            checkedPositions.add(position);
                            checkView.setImageResource(R.drawable.box_check);
                        }
                    }
                    // Runs in both modes, so a tap in edit mode toggles the box and also reports
                    // the item.
                    if (itemClickListener != null) {
                        itemClickListener.gotoInfo(collectList.get(position));
                    }
                }
            });
            multiLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // With no listener, returning false leaves the long press unconsumed. With a
                    // listener, returning true after reporting consumes it, so no ordinary click
                    // follows.
                    if (itemLongClickListener == null) {
                        return false;
                    }
                    itemLongClickListener.gotoInfo(collectList.get(position));
                    return true;
                }
            });
        }
    }
}
