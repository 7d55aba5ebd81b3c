/*
 * Checks the invite-rules web screen. The URL it loads serves a page containing the invite rule
 * text, and the progress bar hides once the page finishes. BACK with no history closes the
 * activity.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {

    /** The rules page is loaded and served; the bar hides when it finishes; BACK without history closes. */
    @Test
    public void showsInviteRules() throws Exception {
        MeTestSupport.user(null);
        RuleActivity activity = UserTestSupport.start(RuleActivity.class);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        // Robolectric's WebView fetches nothing, so the URL is opened directly to prove the page
        // is served; trim() removes any surrounding whitespace first.
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(url.trim()).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("每成功邀请一位好友"));
        }
        // The client's onPageFinished is called by hand because no real page load would trigger
        // it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The WebView has no back history, so BACK finishes the activity instead of going back a
        // page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
