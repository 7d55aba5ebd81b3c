/*
 * Works like SpacesItemDecoration, except that the item at adapter position 0 gets no inset, so a
 * header there sits flush with the list edges.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项四周留同样的间距（像素），第 0 项（头部）不留。
 */
public class SpacesItemDecorationWithHeader extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecorationWithHeader(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1), and it then takes the spaced branch.
        if (parent.getChildAdapterPosition(view) == 0) outRect.set(0, 0, 0, 0);
        else outRect.set(space, space, space, space);
    }
}
