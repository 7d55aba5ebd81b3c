/*
 * Drives MainActivity under Robolectric along the launcher's path. fromWelcome builds
 * WelcomeActivity, waits until its start-info answer has set adUrl, and runs two seconds of the
 * paused main looper so that its delayed launch fires; start then opens MainActivity with the
 * intent that launch produced. setUp starts the stub server, grants storage permissions and sets
 * the installed version to 3, which keeps the update check quiet until a test lowers it. Helpers
 * find fragments by class, render tab state as a short string, reach the platform WebView behind
 * the H5 tab, and send the back key.
 */
package com.qualelio.vrplayerbox;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.dortero.csmall.mall_api.util.CsMallParamsUtils;
import com.dortero.csmall.ui.CsStagingMallActivity;
import com.qualelio.vrplayerbox.modules.ad.DetailAdActivity;
import com.qualelio.vrplayerbox.modules.ad.DetailAdFragment;
import com.qualelio.vrplayerbox.modules.ad.TbsH5Fragment;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.main.MainFragment;
import com.qualelio.vrplayerbox.modules.video.CinemaFragment;
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.FragmentTestSupport.idle;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the launcher opens it: tabs, back key and quit dialog, update check, ad page, downloads, mall. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Button ids in the order tabs() prints them and tabsSwitchPagesAndRetappingH5Reloads indexes
     * them: 0 video, 1 gdt, 2 live, 3 main.
     */
    private static final int[] TABS = {R.id.video_btn, R.id.gdt_btn, R.id.live_btn, R.id.mian_btn};
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted in the shadow application, so permission checks made by the code under test
        // return granted for both.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server's update answer names version 3.0 (see resumeChecksForUpdate), so version
        // code 3 counts as current.
        installed(3); // up to date: no update dialog unless a test wants one
    }

    private void installed(int version) {
        // Edits the package info that the shadow package manager returns for the app itself; for
        // example, installed(2) gives versionCode 2 and versionName "2.0".
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = version;
        info.versionName = version + ".0";
    }

    /** The intent the launcher builds after its 2 s, once its start info has answered. */
    private Intent fromWelcome() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // adUrl is private, so reflection reads it; the wait can end as soon as the start-info
        // answer is stored, and an empty string also ends it because it is not null.
        Field ad = WelcomeActivity.class.getDeclaredField("adUrl");
        ad.setAccessible(true);
        waitUntil(() -> ad.get(welcome) != null);
        // The looper is paused, so WelcomeActivity's delayed launch runs only once the clock has
        // been moved past its two seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null if WelcomeActivity started nothing.
        return shadowOf(welcome).getNextStartedActivity();
    }

    private static MainActivity start(Intent intent) {
        // setup runs create, start and resume; visible attaches the window so views get real
        // sizes. idle then runs posted work and frames before any assertion.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        return a;
    }

    private static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
        // Only top-level fragments are searched. Null means no fragment of that type was ever
        // added, which is how a hidden tab's page is shown to be absent.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Visible tab buttons as 1/0 in the order video, gdt, live, main, then the selected one's id. */
    private static String tabs(MainActivity a) {
        StringBuilder s = new StringBuilder();
        int selected = 0;
        for (int id : TABS) {
            View b = a.findViewById(id);
            s.append(b.getVisibility() == View.VISIBLE ? 1 : 0);
            if (b.isSelected()) selected = id;
        }
        // For example, "0011 live_btn" means video and gdt are hidden, live and main are shown,
        // and live is selected. If no button were selected, selected would stay 0 and
        // getResourceEntryName would throw.
        return s + " " + a.getResources().getResourceEntryName(selected);
    }

    private static ShadowWebView h5Web(MainActivity a) {
        View x5 = fragment(a, TbsH5Fragment.class).getView().findViewById(R.id.webview);
        // The webview id holds the SDK's wrapper view; its getView() returns the platform WebView,
        // whose shadow records reloads, history and back calls.
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) x5).getView());
    }

    private static void back(MainActivity a) {
        // Calls onKeyDown directly, so only the activity's own back handling runs; idle lets any
        // dialog or posted work appear.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void tabCodesChooseTheTabsAndTheFirstPage() throws Exception {
        MainActivity a = start(fromWelcome());
        assertEquals("1111 video_btn", tabs(a));
        assertTrue(fragment(a, CinemaFragment.class).isVisible());

        // buttonIdArray lists tab codes 1 to 4 in TABS order. With {1, 4}, video and main are
        // shown and video is selected.
        a = start(new Intent(app, MainActivity.class).putExtra("buttonIdArray", new int[]{1, 4}));
        assertEquals("1001 video_btn", tabs(a));
        a = start(new Intent(app, MainActivity.class).putExtra("buttonIdArray", new int[]{4, 3}));
        // With {4, 3}, live is selected rather than main, so in both cases the leftmost shown tab
        // is selected, whatever the order in the array.
        assertEquals("0011 live_btn", tabs(a));
        assertTrue(fragment(a, DetailAdFragment.class).isVisible());
        // The video page is never created when its tab is hidden.
        assertNull(fragment(a, CinemaFragment.class));
        // no array: all four
        a = start(new Intent(app, MainActivity.class).putExtra(MainActivity.AD_URL_EXTRA, ""));
        // Without buttonIdArray, all four tabs are shown with video selected, the same as on the
        // launcher path.
        assertEquals("1111 video_btn", tabs(a));
    }

    @Test
    public void tabsSwitchPagesAndRetappingH5Reloads() throws Exception {
        MainActivity a = start(fromWelcome());
        Class<?>[] pages = {CinemaFragment.class, TbsH5Fragment.class, DetailAdFragment.class, MainFragment.class};
        // The order 1, 2, 3, 0 visits every page once and ends back on video. After each click
        // exactly one page is visible and only its button is selected; pages not yet created count
        // as not visible.
        for (int tab : new int[]{1, 2, 3, 0}) {
            a.findViewById(TABS[tab]).performClick();
            idle();
            for (int i = 0; i < 4; i++) {
                Fragment f = fragment(a, pages[i].asSubclass(Fragment.class));
                assertEquals(pages[i].getSimpleName(), i == tab, f != null && f.isVisible());
                assertEquals(i == tab, a.findViewById(TABS[i]).isSelected());
            }
        }
        a.findViewById(R.id.gdt_btn).performClick();
        idle();
        // The first click from video only shows the H5 page.
        assertEquals(0, h5Web(a).getReloadInvocations());
        a.findViewById(R.id.gdt_btn).performClick();
        // A click on the tab that is already selected reloads at once, inside the click, with no
        // idle needed.
        assertEquals(1, h5Web(a).getReloadInvocations());
        assertTrue(fragment(a, TbsH5Fragment.class).isVisible());
    }

    @Test
    public void resumeChecksForUpdate() throws Exception {
        // Version 2 is below the server's 3, so resuming shows the update dialog; the check
        // answers on another thread, so the test waits for it.
        installed(2);
        start(fromWelcome());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 3.0", shadowOf(notice).getTitle().toString());
    }

    /** The featured tab's films lie on the screen (not below it), under the category strip. */
    @Test
    public void featuredFilmsLieOnScreen() throws Exception {
        MainActivity a = start(fromWelcome());
        View cinema = fragment(a, CinemaFragment.class).getView();
        // the featured page is made once the categories have loaded
        waitUntil(() -> {
            ListView l = cinema.findViewById(R.id.news_lv);
            // More items than header views means at least one film row has loaded.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount();
        });
        ListView films = cinema.findViewById(R.id.news_lv);
        Rect strip = new Rect(), list = new Rect();
        // getGlobalVisibleRect returns false when a view has no visible area on screen, so both
        // the strip and the list must be visible.
        assertTrue(a.findViewById(R.id.tab_bar).getGlobalVisibleRect(strip) && films.getGlobalVisibleRect(list));
        // The list has height and starts at or below the strip's bottom edge, so the strip does
        // not cover any film.
        assertTrue(list.height() > 0 && list.top >= strip.bottom);
    }

    /** The launcher's start info names an ad (http): its page opens over the main screen; no ad in the data, or another scheme, opens none. */
    @Test
    public void startAdOpensTheAdPageOnlyForHttp() throws Exception {
        String ad = "http://www.media-hub.example/ad/index.html";
        MainActivity a = start(fromWelcome());
        // The first activity MainActivity starts is the ad page, carrying the start info's URL as
        // ad_url.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailAdActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ad, opened.getStringExtra("ad_url"));
        DetailAdActivity page = Robolectric.buildActivity(DetailAdActivity.class, opened).setup().get();
        // The ad page's web view is the first child of its content view.
        View x5 = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ad, shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) x5).getView()).getLastLoadedUrl());
        // Fetches the page over URL and expects its body to contain the page's title text.
        assertTrue(IOUtils.toString(new URL(ad), "UTF-8").contains("VR 观影节"));

        // The extra replaces the start info's ad with a market: URL, and no page opens.
        a = start(fromWelcome().putExtra(MainActivity.AD_URL_EXTRA, "market://details?id=game"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // The start info file lies under the stub data directory, which the stubserver.data
        // property can override.
        Path info = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"), "core", "start_info.json");
        byte[] saved = Files.readAllBytes(info);
        try {
            Files.write(info, "{\"ad_url\": \"\"}".getBytes("UTF-8"));
            a = start(fromWelcome());
        } finally {
            // Restored in finally, so later tests see the original start info even if starting
            // fails.
            Files.write(info, saved);
        }
        // An empty ad_url in the data opens no page either.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backTurnsToPortraitGoesBackInH5ThenAsksToQuit() throws Exception {
        // In landscape, the first back press only requests portrait and shows no dialog.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity a = start(fromWelcome());
        back(a);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertNull(ShadowDialog.getLatestDialog());

        RuntimeEnvironment.setQualifiers("+port");
        a = start(fromWelcome());
        a.findViewById(R.id.gdt_btn).performClick();
        idle();
        // Two history entries make the web view able to go back, so back steps back in history
        // instead of asking to quit.
        h5Web(a).pushEntryToHistory("http://www.videobox.example/h5/news/index.html");
        h5Web(a).pushEntryToHistory("http://www.videobox.example/h5/news/2.html");
        back(a);
        assertEquals(1, h5Web(a).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        a.findViewById(R.id.video_btn).performClick();
        back(a);
        // On the video tab, back shows the quit dialog.
        Dialog quit = ShadowDialog.getLatestDialog();
        ViewGroup ad = quit.findViewById(R.id.container);
        idle();
        // After idle, the dialog's container holds exactly one child, the quit ad.
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, quit.findViewById(R.id.btnContinue).getVisibility());
        // Continue dismisses the dialog and keeps the activity open.
        quit.findViewById(R.id.btnContinue).performClick();
        assertFalse(quit.isShowing());
        assertFalse(a.isFinishing());

        // A second back shows a new dialog; Quit finishes the activity.
        back(a);
        quit = ShadowDialog.getLatestDialog();
        idle();
        quit.findViewById(R.id.btnQuit).performClick();
        assertFalse(quit.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void finishedThirdAppDownloadIsInstalled() throws Exception {
        // as on a device, the public Downloads folder lies in external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        start(fromWelcome());
        shadowOf(app).getNextStartedActivity(); // the start ad's page
        // the queue is kept for the process; earlier tests' downloads had the same ids
        ThirdAdvertisingUtil.Companion.getDownTaskIdList().clear();
        ThirdAdvertisingUtil.Companion.getDowningUrl().clear();
        String url = "http://www.videobox.example/apps/game-main.apk";
        // Queues the download and records the URL against its id in downingUrl; get(url) unboxes,
        // so a missing entry throws NullPointerException.
        ThirdAdvertisingUtil.Companion.startDownThirdApp(url, "attachment; filename=\"game.apk\"", "application/vnd.android.package-archive");
        long id = ThirdAdvertisingUtil.Companion.getDowningUrl().get(url);

        // A completion broadcast for an id that is not queued (id + 100) starts nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // The matching id starts a view intent for the apk through the app's file provider
        // authority. The file name comes from the content disposition, and the id and URL are
        // removed from both lists.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.qualelio.vrplayerbox.file.path.share", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/game.apk"));
        assertFalse(ThirdAdvertisingUtil.Companion.getDownTaskIdList().contains(id));
        assertFalse(ThirdAdvertisingUtil.Companion.getDowningUrl().containsKey(url));
    }

    @Test
    public void mallGetsTheUserAndBaseParamsAndShopOpensIt() throws Exception {
        // The uid set before start becomes the mall's session token, with session index 4.
        LoginUserInfo.getInstance().setUid("main-u1");
        MainActivity a = start(fromWelcome());
        shadowOf(a).getNextStartedActivity(); // the start ad's page
        assertEquals("main-u1", CsMallConstant.sessionToken);
        assertEquals(4, CsMallConstant.sessionIndex);
        // The base params are built from the app's package name, the device UUID and the app key.
        assertEquals(app.getPackageName(), CsMallParamsUtils.getBaseParams().get("app_package"));
        assertEquals(VRApplication.getApp().getDeviceUuid(), CsMallParamsUtils.getBaseParams().get("clientid"));
        assertEquals("YOUR_CS_MALL_APP_KEY", CsMallParamsUtils.getBaseParams().get("app_key"));

        LoginUserInfo.getInstance().setUid("main-u2");
        // The shop button reinitialises the mall with the current uid (main-u2) before it starts
        // the mall activity.
        a.findViewById(R.id.shop_btn).performClick();
        assertEquals("main-u2", CsMallConstant.sessionToken);
        assertEquals(CsStagingMallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // LoginUserInfo is a singleton, so it is reset here to keep the uid from leaking into
        // other tests.
        LoginUserInfo.getInstance().reset();
    }

    @Test
    public void homeAction9RestartsFromWelcome() throws Exception {
        // The controller is kept so that newIntent reaches this same instance.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, fromWelcome()).setup();
        shadowOf(c.get()).getNextStartedActivity(); // the start ad's page
        c.newIntent(new Intent(app, MainActivity.class));
        // A new intent without key_home_action starts nothing.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // key_home_action 9 restarts from WelcomeActivity, finishes this activity and shows a
        // toast.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("key_home_action", 9));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        assertEquals("应用被回收重启走流程", ShadowToast.getTextOfLatestToast());
    }
}
