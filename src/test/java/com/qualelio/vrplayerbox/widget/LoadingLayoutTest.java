/*
 * Checks the states LoadingLayout shows after inflation from its layout, driven by onShow, button
 * clicks and onHide.
 */
package com.qualelio.vrplayerbox.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

    /** A message with a retry button; the button shows the loading state and calls the listener once one is set. */
    @Test
    public void showRetryAndLoad() {
        LoadingLayout loading = (LoadingLayout) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.widget_loading, null);
        int[] clicks = {0};
        // With -1 as the image argument the image stays hidden.
        loading.onShow("没有网络", "请检查网络后重试", -1, "重试", true);
        assertEquals(View.GONE, loading.findViewById(R.id.image).getVisibility());
        assertEquals("没有网络", ((TextView) loading.findViewById(R.id.text)).getText().toString());
        assertEquals("重试", loading.button.getText().toString());
        // A click before any listener is set must not fail and leaves the message in view.
        loading.button.performClick();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.text).getVisibility());

        loading.setOnLoadingClickListener(() -> clicks[0]++);
        // Once a listener is set, a click calls it once and swaps the button for the progress
        // view.
        loading.button.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, loading.button.getVisibility());

        // The three-argument form with 0 shows the image and, with false, no button.
        loading.onShow("出错了", 0, false);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, loading.button.getVisibility());
        loading.onHide();
        assertEquals(View.GONE, loading.getVisibility());
    }
}
