/*
 * A GridView that lets the user long-press an item and drag a scaled, translucent copy of it
 * across the grid while the items in between slide over to open a gap. A down event seen in
 * onInterceptTouchEvent arms a long-click listener; when it fires, the listener snapshots the
 * item, shows the snapshot in a WindowManager overlay and hides the original. onTouchEvent then
 * moves the overlay on each move and calls OnMove, which animates the items between the start
 * position and the one under the finger. When the drop target's animation ends, OnMove calls the
 * adapter's exchange with the two positions. isAnimating blocks new moves while animations run,
 * and release removes the overlay and shows the hidden item again.
 */
package com.qualelio.vrplayerbox.modules.news.DragGridView.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.news.DragGridView.adapter.DragGridAdapter;
import com.qualelio.vrplayerbox.utils.DensityUtil;

public class DragGrid extends GridView {

    /**
     * Applied to the snapshot's width and height in startDrag: a 200 x 100 px item gives a 240 x
     * 120 px overlay.
     */
    private static final double DEFAULT_SCALE_RANGE = 1.2;
    /**
     * Floating image of the dragged item
     */
    private View dragView = null;

    /**
     * The grid item being dragged
     */
    private ViewGroup dragItemView = null;

    /**
     * Set in startDrag and read by removeDragView, which runs only while dragView is non-null, so
     * it is always set when used.
     */
    private WindowManager windowManager = null;

    /**
     * Layout parameters of the floating image
     */
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * Position of the dragged item
     */
    public int dragPosition;

    /**
     * Each item in the GridView width and height
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Distance from the touch-down point to the dragged item's top-left corner. It is subtracted
     * from raw screen coordinates so the overlay keeps the same grip point: down at x 130 on an
     * item whose left is 100 gives 30, and a raw x of 500 puts the overlay at 470.
     */
    private int itemOffsetX;
    private int itemOffsetY;


    /**
     * Adapter position the current drag counts from; after each completed exchange it becomes the
     * drop position, so the next OnMove counts its steps from there.
     */
    private int dragStartPosition;

    /**
     * Item most recently chosen as the target in OnMove; onDrop overwrites it with the release
     * point, which may be INVALID_POSITION.
     */
    private int dropPosition;

    /**
     * Grid-relative touch-down coordinates, recorded on every ACTION_DOWN; startX and startY feed
     * itemOffsetX and itemOffsetY when the long-press fires.
     */
    public int downX;
    public int downY;
    public int startY;
    public int startX;

    /**
     * GridView Number of columns in a row
     */
    private int columnCount = 4;

    /**
     * GridView Number of Rows
     */
    private int rowCount;

    /**
     * GridView Number of items
     */
    private int itemCount;

    /**
     * The number of items in the last row GridView
     */
    private int lastRowItemCount;
    private double scaleFactor;

    private Vibrator vibrator;

    /**
     * Position of the neighbour animated in the current iteration of the OnMove loop.
     */
    private int targetPosition;

    /**
     * The toString of the animation started on the drop target; onAnimationEnd compares each
     * finished animation against it, so only that animation triggers the exchange.
     */
    private String pendingAnimationId;

    /**
     * Difference between the raw and the view-relative down coordinates, which is the grid's
     * offset on screen.
     */
    int dragOffsetX;
    int dragOffsetY;

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scaleFactor = DEFAULT_SCALE_RANGE;
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleFactor = DEFAULT_SCALE_RANGE;
        init(context);
    }

    public DragGrid(Context context) {
        super(context);
        this.scaleFactor = DEFAULT_SCALE_RANGE;
        init(context);
    }




    /**
     * Called once by each constructor; a second call would convert the already converted pixel
     * distances again.
     */
    public void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Field initializers have already set these to 15 dp, and they are converted to pixels
        // once here.
        horizontalMoveDistance = DensityUtil.dip2px(context, horizontalMoveDistance);
        verticalMoveDistance = DensityUtil.dip2px(context, verticalMoveDistance);
    }

    /**
     * The down event is taken here because it reaches this method even when a child handles the
     * touch. Each down re-registers the long-click listener with that event's coordinates, so a
     * drag starts from the latest touch. Returning the superclass result means this method never
     * takes the gesture itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = (int) ev.getX();
            this.downY = (int) ev.getY();
            this.startX = (int) ev.getX();
            this.startY = (int) ev.getY();
            armLongPressDrag(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True from the start of any shift animation until the drop target's animation ends; while it
     * is set, moves still reposition the overlay but skip OnMove.
     */
    private boolean isAnimating = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while an overlay exists; a long-press on position 0 creates
        // none, so those events go straight to the GridView.
        if ((dragView != null) && (dragPosition != AdapterView.INVALID_POSITION)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = (int) ev.getX();
                    this.startX = (int) ev.getX();
                    this.downY = (int) ev.getY();
                    this.startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are passed because the overlay is a separate window placed
                    // in screen space.
                    updateDragViewPosition(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    if (!isAnimating) {
                        OnMove(x, y);
                    }
                    int dropPosition = pointToPosition(x,y);
                    if (dropPosition != AdapterView.INVALID_POSITION) {
                    }
                    break;
                // On release or cancel, the floating image is removed and the drop item is shown
                // again. The parent may then intercept touches again.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The overlay is removed first, then onDrop re-shows the hidden item through
                    // the adapter, and only then may the parent intercept touches again.
                    removeDragView();
                    onDrop(x, y);
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The alpha is lowered on the first move, so the overlay turns translucent only once the
     * finger starts dragging.
     */
    private void updateDragViewPosition(int x, int y, int rawX, int rawY) {
        if (dragView != null) {
            layoutParams.alpha = 0.6f;
            layoutParams.x = rawX - itemOffsetX;
            layoutParams.y = rawY - itemOffsetY;
            windowManager.updateViewLayout(dragView, layoutParams);
        }
    }

    /**
     * Runs on release. It records the drop position and makes the hidden drop item visible again.
     */
    private void onDrop(int x, int y) {
        // Only the adapter's show flag changes here; the exchanges were already made during the
        // moves.
        dropPosition = pointToPosition(x, y);
        DragGridAdapter adapter = (DragGridAdapter) getAdapter();
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
    }


    /**
     * The down coordinates are copied into final locals because MotionEvent objects are recycled
     * once dispatch returns, long before the long-press fires. Returning true consumes the
     * long-press and starts the drag; returning false leaves it to the GridView.
     */
    public void armLongPressDrag(final MotionEvent ev) {
        final float downEventX = ev.getX();
        final float downEventY = ev.getY();
        final float downEventRawX = ev.getRawX();
        final float downEventRawY = ev.getRawY();
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isPerforms = false;
                int x = (int) downEventX;
                int y = (int) downEventY;
                dragStartPosition = position;
                dragPosition = position;

                // Position 0 stays fixed: the listener returns false and creates no overlay,
                // though both positions already hold 0.
                if(dragStartPosition < 1){
                    return false;
                }
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted from the adapter position.
                ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                TextView dragTextView = (TextView) itemView.findViewById(R.id.tagName);
                dragTextView.setSelected(true);
                dragTextView.setEnabled(false);
                itemHeight = itemView.getHeight();
                itemWidth = itemView.getWidth();

                itemCount = getCount();

                // This is a ceiling division: 10 items in 4 columns give 2 full rows and a
                // remainder of 2, so rowCount is 3 and lastRowItemCount is 2.
                int rowCount;
                rowCount = itemCount / columnCount;
                lastRowItemCount = itemCount % columnCount;

                if (lastRowItemCount != 0) {
                    rowCount++;
                    DragGrid.this.rowCount = rowCount;
                } else {
                    DragGrid.this.rowCount = rowCount;
                }

                if (dragPosition != AdapterView.INVALID_POSITION) {

                    itemOffsetX = startX - itemView.getLeft();
                    itemOffsetY = startY - itemView.getTop();
                    dragOffsetX = (int) (downEventRawX - x);
                    dragOffsetY = (int) (downEventRawY - y);
                    dragItemView = itemView;
                    // The old cache is destroyed first so the snapshot shows the item as it looks
                    // now, including the label state just set.
                    itemView.destroyDrawingCache();
                    itemView.setDrawingCacheEnabled(true);
                    Bitmap dragBitmap = Bitmap.createBitmap(itemView
                            .getDrawingCache());
                    startDrag(dragBitmap, (int) downEventRawX, (int) downEventRawY);
                    // The adapter is told to hide the drop item and the view is made invisible, so
                    // only the floating copy is seen.
                    hideDropItem();
                    itemView.setVisibility(View.INVISIBLE);
                    isAnimating = false;
                    isPerforms = true;
                    // Keeps parent views, such as a scrolling container, from taking the moves
                    // that follow.
                    requestDisallowInterceptTouchEvent(true);
                }
                return isPerforms;
            }
        });
    }


    /**
     * Any previous overlay is removed before an ImageView of the bitmap is added as a new window
     * at the raw touch point minus the item offset. FLAG_NOT_TOUCHABLE lets touches pass through
     * the overlay, so the grid keeps receiving the moves. The window lives until removeDragView
     * runs on release, on cancel or on detach.
     */
    public void startDrag(Bitmap bm, int x, int y) {
        removeDragView();

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = x - itemOffsetX;
        layoutParams.y = y - itemOffsetY;

        layoutParams.width = (int) (scaleFactor * bm.getWidth());
        layoutParams.height = (int) (scaleFactor * bm.getHeight());

        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, layoutParams);
        dragView = iv;
    }

    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    /**
     * Removes the overlay window so it does not outlive the grid.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeDragView();
        super.onDetachedFromWindow();
    }

    /**
     * AT_MOST with the largest size a measure spec can hold (the top two bits store the mode) lets
     * the grid grow to the height of all its rows, so it shows every item inside a scrolling
     * parent.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void hideDropItem() {
        ((DragGridAdapter) getAdapter()).setShowDropItem(false);
    }




    /**
     * Builds the animation that shifts an item by the given fractions of its own size.
     */
    public Animation getMoveAnimation(float toXDelta,
                                      float toYDelta) {
        // RELATIVE_TO_SELF makes the deltas multiples of the item's own size, so -1.1 moves it
        // left by 1.1 widths; fillAfter keeps it there after the 300 ms run.
        TranslateAnimation  mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toYDelta);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(300);
        return mTranslateAnimation;
    }

    /**
     * The gap between items in dp, converted to pixels in init and added to one item size to give
     * one slot's step.
     */
    private int horizontalMoveDistance = 15;
    private int verticalMoveDistance = 15;

    /**
     * Runs on each move while no animation is running. When the finger is over an item other than
     * position 0 that differs from the current one, each item between the start and that item
     * slides one slot toward the start. Going forward, an item that opens a new row jumps to the
     * last column of the row above; going backward, an item that ends a row jumps to the first
     * column of the row below.
     */
    public void OnMove(int x, int y) {
        int newDragPosition = pointToPosition(x, y);
        // Position 0 is excluded as a target as well as a source.
        if (newDragPosition > 0 && newDragPosition != AdapterView.INVALID_POSITION && newDragPosition != dragPosition) {
            dropPosition = newDragPosition;
            // Resetting to the start position means moveCount below always counts from where the
            // drag began.
            if (dragPosition != dragStartPosition) {
                dragPosition = dragStartPosition;
            }
            int moveCount = 0;
            if(dragPosition == dragStartPosition || dragPosition != dropPosition){
                // The sign gives the direction: start 2 and drop 5 give 3 forward steps, animating
                // items 3, 4 and 5.
                moveCount = dropPosition - dragPosition;
            }
            if(moveCount !=0){
                int moveSteps = Math.abs(moveCount);
                int MoveRowCount = 0;
                if (newDragPosition != dragPosition) {
                    ((ViewGroup) getChildAt(dragPosition)).setVisibility(View.INVISIBLE);
                    // One slot measured in item sizes, gap included: a 200 px width and a 30 px
                    // gap give 1.15.
                    float x_value = 1 + horizontalMoveDistance / (float) itemWidth;
                    float y_value = 1 + verticalMoveDistance / (float) itemHeight;
                    Log.d("x_vlaue","x_vlaue = " + x_value);
                    for (int index = 0; index < moveSteps; index++) {
                        float toXDelta = 0.0f;
                        float toYDelta = 0.0f;
                        if (moveCount > 0) {
                            targetPosition = dragPosition + index+ 1;
                            // Integer division gives the row, so the target needs the wrap case
                            // only when it sits in a different row from the start.
                            MoveRowCount = dragPosition / columnCount == targetPosition / columnCount ? 0: 1;
                            if (MoveRowCount > 0) {
                                // Example with 4 columns, start 2 and target 4: toXDelta is 3
                                // x_value and toYDelta is -y_value, moving item 4 to the last
                                // column of the row above.
                                if (targetPosition % 4 == 0) {
                                    toXDelta = columnCount - 1;
                                    toXDelta = toXDelta*x_value;
                                    toYDelta = -y_value;
                                } else {
                                    toXDelta = -x_value;
                                }
                            } else {
                                toXDelta = -x_value;
                            }
                        } else {
                            targetPosition = dragPosition - index - 1;
                            MoveRowCount = dragPosition / columnCount == targetPosition / columnCount ? 0: 1;
                            if (MoveRowCount > 0) {
                                // Example with start 5 and target 3: toXDelta is -3 x_value and
                                // toYDelta is y_value, moving item 3 to the first column of the
                                // row below.
                                if ((targetPosition + 1) % 4 == 0) {
                                    toXDelta = (1 - columnCount);
                                    toXDelta = toXDelta*x_value;
                                    toYDelta = y_value;
                                } else {
                                    toXDelta = x_value;
                                }
                            } else {
                                toXDelta = x_value;
                            }
                        }
                        ViewGroup dropItemView = (ViewGroup) getChildAt(targetPosition);
                        Animation mTranslateAnimation = getMoveAnimation(toXDelta, toYDelta);
                        dropItemView.startAnimation(mTranslateAnimation);

                        // Only the animation of the item under the finger is recorded, so the
                        // exchange happens once per OnMove.
                        if(targetPosition == dropPosition){
                            pendingAnimationId = mTranslateAnimation.toString();
                        }

                        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Any shift that starts blocks further OnMove calls.
                                isAnimating = true;
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the exchange, the start and current positions both become
                                // the drop position and moves are allowed again.
                                if(animation.toString().equalsIgnoreCase(pendingAnimationId)){
                                    DragGridAdapter adapter = (DragGridAdapter) getAdapter();
                                    adapter.exchange(dragStartPosition, dropPosition);
                                    dragStartPosition = dropPosition;
                                    dragPosition = dropPosition;
                                    isAnimating = false;
                                }
                            }
                        });
                    }
                }
            }
        }

    }
}
