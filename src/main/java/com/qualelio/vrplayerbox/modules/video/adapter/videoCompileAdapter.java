/*
 * Feeds compilation cards to a RecyclerView. Each card shows a Fresco poster, a title and a video
 * count. Views are cached in Holder when a card is created and filled in onBindViewHolder. A tap
 * passes that card's CinemaCompile to the ItemClickListener, if one is set.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.CinemaCompile;

import java.util.List;

/**
 * 精选页横向的影院合集：海报、标题、视频数。
 */
public class videoCompileAdapter extends RecyclerView.Adapter<videoCompileAdapter.Holder> {
    private final Context context;
    private final List<CinemaCompile> compiles;
    /**
     * Can stay null; clicks are then ignored.
     */
    private ItemClickListener itemClickListener;

    public videoCompileAdapter(Context context, List<CinemaCompile> compiles) {
        this.context = context;
        this.compiles = compiles;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cinema_compile, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CinemaCompile compile = compiles.get(position);
        // Fresco loads the poster from its URL string.
        holder.poster.setImageURI(Uri.parse(compile.getPoster()));
        holder.title.setText(compile.getTitle());
        // The count gets a counting suffix, so "12" becomes "12部".
        holder.count.setText(compile.getVideoNum() + "部");
        // A new click listener is attached on every bind. It captures this position's compile, so
        // a recycled card reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so a listener set after binding still
                // receives clicks.
                if (itemClickListener != null) itemClickListener.gotoInfo(compile);
            }
        });
    }

    @Override
    public int getItemCount() {
        return compiles.size();
    }

    /**
     * Looks up the three child views once per created card, so binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView poster;
        final TextView title, count;

        Holder(View itemView) {
            super(itemView);
            poster = (SimpleDraweeView) itemView.findViewById(R.id.compile_poster);
            title = (TextView) itemView.findViewById(R.id.compile_title);
            count = (TextView) itemView.findViewById(R.id.compile_num);
        }
    }

    /**
     * Callback the owner implements to open the tapped compilation.
     */
    public interface ItemClickListener {
        void gotoInfo(CinemaCompile cinemaCompile);
    }
}
