/*
 * ViewGroup that places children left to right at their natural size and opens a new row when the
 * next child would pass the width. onMeasure and onLayout repeat the same row-breaking walk, so
 * the measured height matches where children are placed. Row offsets use the current child's
 * height times the row index, so rows line up evenly only when all children share one height.
 */
package com.dortero.csmall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CsLineBreakLayout extends ViewGroup {

    public CsLineBreakLayout(Context context) {
        super(context);
    }

    public CsLineBreakLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CsLineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        int lineWidth = 0;
        int lineCount = 0;
        int selefHeight = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // measure(0, 0) gives UNSPECIFIED on both axes, so each child reports its natural
            // size.
            childView.measure(0, 0);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            lineWidth += childWidth;
            // Example: with width 300 and children 120 wide and 40 tall, two children fit in 240.
            // The third reaches 360 > 300, so it opens row 1 and the height becomes 40 + 40 * 1 =
            // 80.
            selefHeight = childHeight + childHeight * lineCount;
            if (lineWidth > selfWidth) {
                lineCount += 1;
                selefHeight = childHeight + childHeight * lineCount;
                lineWidth = childWidth;
            }
        }
        // Width is the spec size in every measure mode; with no children the height is 0.
        setMeasuredDimension(selfWidth, selefHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // lineWidth holds the right edge of the last placed child. A child that would end past the
        // layout width (r - l) starts a new row at 0.
        int lineWidth = 0;
        int lineCount = 0;
        int lineHeigth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeigth = childView.getMeasuredHeight();
            lineWidth += childWidth;
            lineHeigth = 0 + childHeigth + childHeigth * lineCount;
            if (lineWidth > r - l) {
                lineWidth = childWidth;
                lineCount += 1;
                lineHeigth = 0 + childHeigth + childHeigth * lineCount;
            }
            childView.layout(lineWidth - childWidth, lineHeigth - childHeigth, lineWidth, lineHeigth);
        }
    }
}
