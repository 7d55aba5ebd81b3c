/*
 * Item decoration for a RecyclerView grid that stores a spacing value and a GridLayoutManager
 * span-size lookup. getItemOffsets only defers to the base class and reads neither stored value,
 * so item offsets come from the base decoration alone.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CinemaChoiceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    @NonNull
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;


    public CinemaChoiceDecoration(int spacing, GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spacing = spacing;
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
