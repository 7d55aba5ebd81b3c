/*
 * Supplies rows for a ListView-style comment list, binding each CommentMsgBean's time, nickname,
 * text and avatar into a row that is recycled through the convertView tag. The avatar is loaded by
 * Universal Image Loader into a Fresco SimpleDraweeView, whose circular bordered hierarchy is
 * built once per row in ViewHolder.
 */
package com.qualelio.vrplayerbox.modules.hot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.bean.CommentMsgBean;
import com.qualelio.vrplayerbox.utils.FrescoUtils;
import com.qualelio.vrplayerbox.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 评论列表Adapter
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentMsgBean> comments;
    /**
     * Shared by every getView call and reassigned each time, so it refers only to the row being
     * bound at that moment.
     */
    private ViewHolder holder;

    public CommentAdapter(Context context, List<CommentMsgBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated once and keeps its holder as tag, while a recycled row reuses that
        // holder and skips the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentMsgBean commentMsgBean = comments.get(position);
        holder.timestampView.setText(commentMsgBean.getCreated_at());
        holder.nameView.setText(commentMsgBean.getUser_nick());
        holder.commentView.setText(commentMsgBean.getComment());

        // A non-empty avatar address is loaded with the circle display option.
        if (!commentMsgBean.getAvatar().isEmpty()) {
            ImageLoader.getInstance().displayImage(commentMsgBean.getAvatar(), holder.avatarView, ImageLoaderUtil.getCircleOption(Integer.valueOf(0), 0.0F));
        } else {
            // For an empty avatar, any load still pending on this recycled view is cancelled and
            // the controller is cleared, so the previous comment's avatar cannot show up; the
            // default header image is shown instead.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setController(null);
            holder.avatarView.getHierarchy().setPlaceholderImage(R.drawable.fs_header_default_img);
        }

        return convertView;
    }

    public class ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView timestampView;
        public TextView commentView;

        public ViewHolder(View view) {
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
            // Builds the circular avatar with a white border of width 3 around the default header
            // placeholder, once per inflated row.
            avatarView.setHierarchy(FrescoUtils.createCircleImageWithBorder(context.getResources(), R.drawable.fs_header_default_img, R.color.white, 3));
            avatarView.getHierarchy().setPlaceholderImage(R.drawable.fs_header_default_img);
            timestampView = (TextView) view.findViewById(R.id.timestamp);
            nameView = (TextView) view.findViewById(R.id.name);
            commentView = (TextView) view.findViewById(R.id.comment);
        }

    }
}
