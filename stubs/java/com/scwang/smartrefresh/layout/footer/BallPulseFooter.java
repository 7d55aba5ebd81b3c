/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served):
 * load-more footer drawing three dots that pulse while loading.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View implements RefreshFooter {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    private long startTime = -1;    // -1: not loading

    public BallPulseFooter(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFF999999);
    }

    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (60 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 4 * density, gap = 4 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        long t = startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
        for (int i = -1; i <= 1; i++) {
            // each dot swells and shrinks in turn, 120 ms after its left neighbour
            float scale = startTime < 0 ? 1f : 0.4f + 0.6f * (float) Math.abs(Math.sin((t - (i + 1) * 120) / 300.0));
            canvas.drawCircle(cx + i * (2 * r + gap), cy, r * scale, paint);
        }
        if (startTime >= 0) postInvalidateOnAnimation();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) paint.setColor(colors[0]);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        startTime = -1;
        invalidate();
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
}
