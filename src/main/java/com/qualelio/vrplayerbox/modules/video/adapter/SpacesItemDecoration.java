/*
 * Gives every RecyclerView item an inset of space pixels on all four sides. Two neighbours are
 * therefore 2×space apart; space 8 gives 16 px between them.
 */
package com.qualelio.vrplayerbox.modules.video.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项四周留同样的间距（像素）。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
