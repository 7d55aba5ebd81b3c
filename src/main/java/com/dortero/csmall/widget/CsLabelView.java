/*
 * Line-wrapping container filled from a BaseAdapter, with one child per item built by getView with
 * no recycled view and no parent. It reads the chosen label back when the adapter is a
 * CsLabelViewAdapter.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.dortero.csmall.widget.adapter.CsLabelViewAdapter;

public class CsLabelView extends CsLineBreakLayout {
    private Context context;
    private BaseAdapter adapter;

    public CsLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CsLabelView(Context context) {

        super(context);
    }

    public BaseAdapter getmAdapter() {
        return adapter;
    }

    /**
     * Appends the new views to any existing children; setAdapterForDIDIComment removes all
     * children first.
     */
    public void setmAdapter(BaseAdapter mAdapter) {
        this.adapter = mAdapter;
        refreshLayout();
    }

    private void refreshLayout() {
        bindLayout();
    }

    /**
     * Needs an adapter set beforehand; each item's view is inserted at index i.
     */
    public void bindLayout() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, null);
            addView(view, i);
        }
    }

    public void setAdapterForDIDIComment(BaseAdapter adapterForDIDI) {
        removeAllViews();
        this.adapter = adapterForDIDI;
        bindLayout();
    }

    /**
     * Returns null for any other adapter type, or when no adapter is set.
     */
    public String getSelectedLabelString() {
        String s = null;
        if (adapter instanceof CsLabelViewAdapter) {
            s = ((CsLabelViewAdapter) adapter).getSelectedLabel();
        }
        return s;
    }
}
