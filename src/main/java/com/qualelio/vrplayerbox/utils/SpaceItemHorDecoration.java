/*
 * Gives every item except adapter position 0 a left offset of space pixels, so n items get n − 1
 * gaps.
 */
package com.qualelio.vrplayerbox.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** 横向列表的间距：每两项之间留 space 像素 */
public class SpaceItemHorDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemHorDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only left is set; the other sides stay 0.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : space;
    }
}
