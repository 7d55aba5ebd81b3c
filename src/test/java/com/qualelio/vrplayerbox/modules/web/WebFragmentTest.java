/*
 * Robolectric test of WebFragment's live page. It checks the first loaded address and the WebView
 * settings, then drives the shadow WebView's client and download listener by hand: an error
 * followed by a page finish shows the retry footer, a tap on the footer reloads the home address,
 * and a download hands the file address to UpdateService.
 */
package com.qualelio.vrplayerbox.modules.web;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private static final String HOME = "http://live.portal.example:83/liuapp/?qd=z_14";

    /** The live page loads; an error shows the retry footer, a tap reloads; downloads go to UpdateService. */
    @Test
    public void pageRetryAndDownload() throws Exception {
        FragmentActivity activity = host(new WebFragment());
        WebView web = activity.findViewById(R.id.web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertFalse("the page, loaded over http, gets no file access", web.getSettings().getAllowFileAccess());
        // Apart from the WebView, fetches the home address directly to check it answers 200 with a
        // page holding the live heading.
        HttpURLConnection c = (HttpURLConnection) new URL(HOME).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>直播</h1>"));

        View footer = activity.findViewById(R.id.ll_down);
        TextView text = activity.findViewById(R.id.loading);
        WebViewClient client = shadow.getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        // The error and the page finish are sent in the order a WebView sends them, and the footer
        // is checked only after both.
        client.onPageFinished(web, HOME);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("网络出错了\n点击重新加载", text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // Loading another page first means the check below can only pass if the footer tap loaded
        // the home address again.
        web.loadUrl("about:blank");
        footer.performClick();
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertEquals("正在加载中。。。", text.getText().toString());
        // A finish with no error before it hides the footer again.
        client.onPageFinished(web, HOME);
        assertEquals(View.GONE, footer.getVisibility());

        // The shadow WebView keeps the listener WebFragment set, so calling it here imitates the
        // page starting a package download.
        shadow.getDownloadListener().onDownloadStart("http://live.portal.example:83/liuapp/live.apk", "ua", "", "application/vnd.android.package-archive", 100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://live.portal.example:83/liuapp/live.apk", service.getStringExtra("url"));
        assertEquals("花间直播", service.getStringExtra("title"));
    }
}
