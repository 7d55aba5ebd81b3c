/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served):
 * hosts one content view (the first child that is no header/footer) with a header above it and a
 * footer below it. Pulling down at the top of the content past the header height calls the
 * refresh listener; pulling up at its end past the footer height, or a RecyclerView content
 * scrolling to its end, calls the load-more listener. finishRefresh/finishLoadMore close them.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Simplified refresh layout: dragging and releasing set the spinner offset directly and only
 * request a new layout, so the header and footer snap open and shut with no animation, unlike the
 * library, which animates the spinner between positions.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private int[] primaryColors;
    private int state = IDLE;
    private int spinner;        // >0: header shown this high, <0: footer shown this high
    private int dragDirection;  // 0 none, 1 pulling down, -1 pulling up
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(@NonNull RefreshFooter newFooter) {
        footer = (RefreshFooter) attach(footer, newFooter);
        return this;
    }

    @Override
    public SmartRefreshLayout setPrimaryColorsId(int... primaryColorId) {
        primaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++)
            primaryColors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        if (header != null) header.setPrimaryColors(primaryColors);
        if (footer != null) footer.setPrimaryColors(primaryColors);
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING) close(header);
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        if (state == LOADING) close(footer);
        return this;
    }

    private void close(RefreshInternal part) {
        state = IDLE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moveSpinner(0);
            }
        }, part.onFinish(this, true));
    }

    private RefreshInternal attach(RefreshInternal old, RefreshInternal part) {
        if (old != null && old.getView() != part.getView()) removeView(old.getView());
        if (part.getView().getParent() == null)
            addView(part.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (primaryColors != null) part.setPrimaryColors(primaryColors);
        return part;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) header = (RefreshHeader) child;
            else if (child instanceof RefreshFooter && footer == null) footer = (RefreshFooter) child;
            else if (content == null) content = child;
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && spinner == 0 && !recyclerView.canScrollVertically(1)) startLoadMore();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null) header = (RefreshHeader) attach(null, headerCreator != null
                ? headerCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext()));
        if (footer == null) footer = (RefreshFooter) attach(null, footerCreator != null
                ? footerCreator.createRefreshFooter(getContext(), this) : new BallPulseFooter(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++)
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (content != null) content.layout(0, spinner, w, spinner + content.getMeasuredHeight());
        if (header != null) {
            View v = header.getView();
            v.layout(0, spinner - v.getMeasuredHeight(), w, spinner);
        }
        if (footer != null) {
            View v = footer.getView();
            int top = h + spinner;
            v.layout(0, top, w, footer.getSpinnerStyle() == SpinnerStyle.Scale ? Math.max(top, h) : top + v.getMeasuredHeight());
        }
    }

    /**
     * Closing after finishRefresh or finishLoadMore is just this jump to 0, run after the delay
     * that the header or footer returns from onFinish, with no animation.
     */
    private void moveSpinner(int value) {
        if (spinner != value) {
            spinner = value;
            requestLayout();
        }
    }

    private boolean canDrag(float dy) {
        if (state != IDLE || spinner != 0 || content == null) return false;
        if (dy > touchSlop && enableRefresh && refreshListener != null && header != null && !content.canScrollVertically(-1))
            dragDirection = 1;
        else if (dy < -touchSlop && enableLoadMore && loadMoreListener != null && footer != null && !content.canScrollVertically(1))
            dragDirection = -1;
        else
            dragDirection = 0;
        return dragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            canDrag(ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection == 0 && !canDrag(dy)) return true;
                // half of the finger's way, and only in the direction the drag started
                moveSpinner(dragDirection > 0 ? Math.max(0, (int) (dy / 2)) : Math.min(0, (int) (dy / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                dragDirection = 0;
                if (direction > 0 && spinner >= header.getView().getMeasuredHeight()) startRefresh();
                else if (direction < 0 && -spinner >= footer.getView().getMeasuredHeight()) startLoadMore();
                else if (state == IDLE) moveSpinner(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        state = REFRESHING;
        int height = header.getView().getMeasuredHeight();
        moveSpinner(height);
        header.onStartAnimator(this, height, 2 * height);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (state != IDLE || !enableLoadMore || loadMoreListener == null || footer == null) return;
        state = LOADING;
        int height = footer.getView().getMeasuredHeight();
        moveSpinner(-height);
        footer.onStartAnimator(this, height, 2 * height);
        loadMoreListener.onLoadMore(this);
    }

    /** header used when no default header creator is set */
    private static class ClassicsHeader extends InternalClassics implements RefreshHeader {
        ClassicsHeader(Context context) {
            super(context, null, 0);
        }
    }
}
