/*
 * Unlike the library, the indicatorName and indicatorColor attributes are ignored: this stub
 * always draws one white turning arc.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for AVLoadingIndicatorView (not served): a turning arc, shown by show() and hidden by hide(). */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void show() {
        setVisibility(VISIBLE);
        postInvalidateOnAnimation();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = paint.getStrokeWidth();
        oval.set(w, w, getWidth() - w, getHeight() - w);
        canvas.drawArc(oval, angle, 270, false, paint);
        angle = (angle + 12) % 360;
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
