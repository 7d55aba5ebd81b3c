/*
 * Turns SeekBar vertical: width and height are swapped in measurement and size changes, the canvas
 * is rotated when drawing, and touch height is mapped to progress so the top gives the maximum.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VSeekBar extends SeekBar {
	
	@TargetApi(21)
	public VSeekBar(Context context, AttributeSet attrs, int defStyle,
			int styleRes) {
		super(context, attrs, defStyle, styleRes);
 
	}

	public VSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
 
	}

	public VSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VSeekBar(Context context) {
		super(context);
 
	}

	/**
	 * After the -90 degree rotation the drawing's x axis runs from bottom to top, and the shift by
	 * -getHeight() puts the start of the track at the bottom edge.
	 */
	@Override
	protected synchronized void onDraw(Canvas c) {
		// 将SeekBar转转90度
		c.rotate(-90);
		// 将旋转后的视图移动回原来的位置
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		// Passes height as width and width as height, so the base class lays out its track for the
		// rotated drawing.
		super.onSizeChanged(h,w,oldw,oldh);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result so the view reports a tall size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	/**
	 * The finger's height along the view sets the progress, maximum at the top, as the bar is drawn.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Example: with max 100 and height 200, a touch at y 50 gives 100 - 25 = 75.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				// Re-runs the swapped size handling with the current dimensions after each
				// progress change.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
}
