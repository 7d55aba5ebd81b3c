/*
 * Stand-in for PullRefreshLayout (com.baoyz.pullrefreshlayout, not served): hosts one content view.
 * Pulling down while the content is at its top moves it down (half the finger's distance); let go
 * past the trigger distance, it stays open with a spinner and calls the refresh listener, else it
 * springs back. setRefreshing(false) closes it. One style (material) only.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullRefreshLayout extends ViewGroup {
    public static final int STYLE_MATERIAL = 0;

    private final ProgressBar spinner;
    private final int touchSlop, trigger, spinnerSize;
    private OnRefreshListener listener;
    private boolean refreshing, dragging;
    private float downY;
    private int offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (64 * dp);
        spinnerSize = (int) (36 * dp);
        // A plain ProgressBar stands in for the library's style drawable, which tracks the pull
        // distance.
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, so every style shows the same spinner; the library swaps its refresh drawable
     * to match the style.
     */
    public void setRefreshStyle(int style) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        moveTo(refreshing ? trigger : 0);
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) return getChildAt(i);
        }
        return null;
    }

    /**
     * Jumps to y at once on the next layout; the library animates the content back to the top or
     * to the refresh position after release.
     */
    private void moveTo(int y) {
        offset = y;
        spinner.setVisibility(y > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View t = target();
        if (t != null) t.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        int left = getPaddingLeft(), top = getPaddingTop();
        if (target != null) target.layout(left, top + offset, left + target.getMeasuredWidth(), top + offset + target.getMeasuredHeight());
        int sl = (r - l - spinnerSize) / 2, st = top + Math.max(0, (offset - spinnerSize) / 2);
        spinner.layout(sl, st, sl + spinnerSize, st + spinnerSize);
    }

    private boolean canPull() {
        View t = target();
        return isEnabled() && !refreshing && t != null && !t.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) dragging = true;
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (refreshing) return false;
                moveTo(Math.max(0, (int) ((ev.getY() - downY) / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (refreshing) return false;
                if (offset >= trigger) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                } else {
                    moveTo(0);
                }
                return true;
        }
        return false;
    }
}
