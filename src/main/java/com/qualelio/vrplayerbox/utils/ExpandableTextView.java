/*
 * A TextView that switches between three lines with a trailing ellipsis and unlimited lines on
 * each click.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可展开的文字：默认只显示 COLLAPSED_LINES 行，点击展开全部，再点收起。
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    private static final int COLLAPSED_LINES = 3;

    private int expandState = STATE_COLLAPSED;

    /**
     * Only the two-argument constructor exists, so the view can be inflated from XML but not
     * created with a context alone.
     */
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setClickable(true);
    }

    public int getExpandState() {
        return expandState;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so click listeners that read getExpandState
        // see the new state.
        expandState = expandState == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED;
        setMaxLines(expandState == STATE_EXPANDED ? Integer.MAX_VALUE : COLLAPSED_LINES);
        return super.performClick();
    }
}
