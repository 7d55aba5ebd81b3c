/*
 * Checks that the vertical seek bar maps a touch's y position to progress, with the top end
 * holding the maximum.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VSeekBarTest {

    /** A finger a quarter of the way down the upright bar sets three quarters of the maximum. */
    @Test
    public void verticalDragSetsTheProgressAtTheFingersHeight() {
        VSeekBar bar = new VSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 400);
        // A touch at y=100 on a 400-pixel bar is 25% from the top, so with max 100 the progress is
        // 100 - 25 = 75. Measure and layout must run first so the bar's height is known.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        assertEquals(75, bar.getProgress());
    }
}
