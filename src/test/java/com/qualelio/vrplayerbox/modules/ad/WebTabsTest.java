/*
 * Hosts TbsH5Fragment, DetailAdFragment and DetailAdActivity, and drives their pages through the
 * system WebView inside each X5 view. ShadowWebView is used to read loaded URLs and history and to
 * call the web view client directly. Downloads are fired through the web view's DownloadListener.
 * Queued requests are found through ThirdAdvertisingUtil's URL-to-id map and the shadow
 * DownloadManager. Storage permission is granted or denied on the application shadow to cover
 * three cases: queued at once, queued after a grant, and refused.
 */
package com.qualelio.vrplayerbox.modules.ad;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 tab, the live tab and the full-screen ad page: configured pages, in-page navigation, downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    /**
     * Both storage permissions are always granted or denied together, which is why the permission
     * results passed later have two entries.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists when this returns and
     * getView() can be used straight away.
     */
    private FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    /** The system WebView inside the X5 WebView (X5 falls back to it without its core). */
    private static WebView system(View x5) {
        // Assumes the X5 view's getView() returns an android.webkit.WebView, which holds here
        // because X5 runs without its core.
        return (WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
    }

    private static ShadowWebView web(View x5) {
        return shadowOf(system(x5));
    }

    /**
     * The Content-Disposition filename game.apk is what the destination path is later checked
     * against; 3096 is the reported content length.
     */
    private static void download(View x5, String url) {
        web(x5).getDownloadListener().onDownloadStart(url, "test", "attachment; filename=\"game.apk\"",
                "application/vnd.android.package-archive", 3096);
    }

    /**
     * Returns null when the URL has no id in the map, which the tests read as nothing queued.
     * Otherwise it returns the request the shadow DownloadManager recorded for that id.
     */
    private DownloadManager.Request queued(String url) {
        Long id = ThirdAdvertisingUtil.Companion.getDowningUrl().get(url);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        return id == null ? null : ((ShadowDownloadManager) Shadow.extract(dm)).getRequest(id);
    }

    @Test
    public void fetchedConfigurationOpensInH5AndLiveTabs() throws Exception {
        // The configuration fetch is asynchronous; msg_url becoming non-empty shows it has been
        // stored.
        ThirdAdvertisingUtil.Companion.getThirdAdUrlFromNet();
        waitUntil(() -> !SharePreferenceUtil.getString(app, "msg_url", "").isEmpty());
        assertEquals("http://live.portal.example/live/index.html", SharePreferenceUtil.getString(app, "third_ad", ""));

        TbsH5Fragment h5 = TbsH5Fragment.Companion.getInstance(ThirdAdvertisingUtil.Companion.getMsgUrl());
        host(h5);
        assertEquals("http://www.videobox.example/h5/news/index.html", web(h5.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        DetailAdFragment live = DetailAdFragment.Companion.getInstacne(ThirdAdvertisingUtil.Companion.getThirdAdUrl());
        host(live);
        // For the live fragment, the root view is itself the X5 view, so no findViewById is
        // needed.
        assertEquals("http://live.portal.example/live/index.html", web(live.getView()).getLastLoadedUrl());
    }

    @Test
    public void h5TabNavigatesRefreshesAndGoesBackInsidePage() throws Exception {
        TbsH5Fragment h5 = TbsH5Fragment.Companion.getInstance("http://www.videobox.example/h5/news/index.html");
        FragmentActivity a = host(h5);
        View x5 = h5.getView().findViewById(R.id.webview);
        ShadowWebView web = web(x5);
        web.getWebViewClient().shouldOverrideUrlLoading(system(x5), "http://www.videobox.example/h5/news/2.html");
        assertEquals("http://www.videobox.example/h5/news/2.html", web.getLastLoadedUrl());
        // Two history entries give the shadow exactly one step back for the back-key checks below.
        web.pushEntryToHistory("http://www.videobox.example/h5/news/index.html");
        web.pushEntryToHistory("http://www.videobox.example/h5/news/2.html");
        web.getWebViewClient().shouldOverrideUrlLoading(system(x5), "mailto:news@videobox.example");
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals("mailto:news@videobox.example", out.getDataString());

        h5.getView().findViewById(R.id.btn_refresh).performClick();
        h5.refreshH5();
        // The refresh button and refreshH5() each reload once, giving 2.
        assertEquals(2, web.getReloadInvocations());

        // The first back press is consumed and goes back once. The second returns false, leaving
        // back handling to the caller.
        assertTrue(h5.onkeyBack());
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(h5.onkeyBack());
    }

    @Test
    public void h5DownloadQueuesThirdAppOverWifi() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        TbsH5Fragment h5 = TbsH5Fragment.Companion.getInstance("http://www.videobox.example/h5/news/index.html");
        host(h5);
        String url = "http://www.videobox.example/apps/game-h5.apk";
        download(h5.getView().findViewById(R.id.webview), url);
        DownloadManager.Request r = queued(url);
        assertEquals(url, shadowOf(r).getUri().toString());
        // The request is limited to Wi-Fi, and its file lands in the Download folder under the
        // name from the header.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(r).getAllowedNetworkTypes());
        assertTrue(shadowOf(r).getDestination().getPath().endsWith("/Download/game.apk"));
        assertTrue(ThirdAdvertisingUtil.Companion.getDownTaskIdList().contains(ThirdAdvertisingUtil.Companion.getDowningUrl().get(url)));
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsWaitForStoragePermission() throws Exception {
        String adUrl = "http://live.portal.example/ad/full.html";
        DetailAdActivity ad = Robolectric.buildActivity(DetailAdActivity.class,
                new Intent(app, DetailAdActivity.class).putExtra("ad_url", adUrl)).setup().get();
        // In the ad activity, the X5 view is the first child of the content frame.
        View x5 = ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(adUrl, web(x5).getLastLoadedUrl());

        String url = "http://live.portal.example/apps/game-ad.apk";
        download(x5, url);
        // Without storage permission nothing is queued; permission is requested instead.
        assertNull(queued(url));
        ShadowActivity.PermissionsRequest asked = shadowOf(ad).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(STORAGE);
        // After the grant, the result callback queues the download that was held back.
        ad.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(url, shadowOf(queued(url)).getUri().toString());

        // The fragment case goes through its host activity's permission request; denying it leaves
        // nothing queued and shows a toast.
        shadowOf(app).denyPermissions(STORAGE);
        DetailAdFragment live = DetailAdFragment.Companion.getInstacne("http://live.portal.example/live/index.html");
        FragmentActivity a = host(live);
        String url2 = "http://live.portal.example/apps/game-live.apk";
        download(live.getView(), url2);
        asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(queued(url2));
        assertEquals("请给与存储权限", ShadowToast.getTextOfLatestToast());
    }
}
