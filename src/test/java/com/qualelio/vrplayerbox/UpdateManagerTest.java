/*
 * Tests UpdateManager's update dialog against the release list served by StubServer. The installed
 * version is faked by editing the package manager shadow. Each test starts the server, builds a
 * bare Activity to host dialogs, sets versionCode and versionName, and runs checkNewVersion. The
 * tests cover three cases: an optional newer release that ends in a download and an installer
 * intent, a forced release, and no dialog when the app is current or offline.
 */
package com.qualelio.vrplayerbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.qualelio.vrplayerbox.utils.FileUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.CoreTestSupport.idleFor;
import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check against data/core/version.json: releases 1.0, 2.0 (forced) and 3.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // A plain Activity is enough, because it only has to host the dialog that checkNewVersion
        // shows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Mutates the shadow's own PackageInfo in place, so later package lookups by the app see the
     * new code and name.
     */
    private void installedVersion(int code, String name) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = code;
        info.versionName = name;
    }

    /**
     * checkNewVersion finishes asynchronously, so this polls until a dialog exists. It relies on
     * no earlier dialog having been shown in the same test.
     */
    private AlertDialog checkAndWaitForDialog() throws Exception {
        new UpdateManager(activity).checkNewVersion();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsDownloadedIntoCacheAndHandedToInstaller() throws Exception {
        // With 2.0 installed, 3.0 is the newest release. The forced 2.0 is not newer, so the
        // dialog is optional: it has a cancel button and can be cancelled.
        installedVersion(2, "2.0");
        AlertDialog notice = checkAndWaitForDialog();
        assertEquals("发现新版本 3.0", shadowOf(notice).getTitle().toString());
        assertTrue(shadowOf(notice).getMessage().toString().contains("新增直播页"));
        assertEquals("取消", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(notice).isCancelable());

        // The download runs off the main thread; the installer intent is started through the
        // application context, so it is read from the application's shadow.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.qualelio.vrplayerbox.utils.fileProvider", uri.getAuthority());
        // The APK URI is a content URI from the file provider, so the installer needs the read
        // grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Comparing the cached file byte for byte with the file under the StubServer data folder
        // (property stubserver.data, default stubs/server/data) shows that the whole APK was
        // saved.
        byte[] served = Files.readAllBytes(new File(System.getProperty("stubserver.data", "stubs/server/data"),
                "static/api.video.example/apk/vrplayerbox-3.0.apk").toPath());
        File apk = new File(FileUtils.getCacheDirectory(app, true), "vrplayerbox-3.0.apk");
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertTrue(uri.getPath().endsWith("/vrplayerbox-3.0.apk"));
    }

    @Test
    public void forcedUpdateCannotBeDeclined() throws Exception {
        // With 1.0 installed, the forced 2.0 lies between the installed version and the newest
        // one, so the dialog is expected to be forced.
        installedVersion(1, "1.0");
        AlertDialog notice = checkAndWaitForDialog();
        assertEquals("立即更新", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(notice).isCancelable());
    }

    @Test
    public void noDialogWhenUpToDateOrOffline() throws Exception {
        installedVersion(3, "3.0");
        new UpdateManager(activity).checkNewVersion();
        // The stored key_version_code becoming "3" marks the check as finished. The extra 200 ms
        // then gives a late dialog post time to run before asserting that none appeared.
        waitUntil(() -> "3".equals(SharePreferenceUtil.getString(app, "key_version_code", "")));
        idleFor(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installedVersion(1, "1.0");
        // The stored code is cleared, and the active network is set to null, so this pass is
        // offline.
        SharePreferenceUtil.putString(app, "key_version_code", "");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UpdateManager(activity).checkNewVersion();
        idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After one second there is still no dialog and the stored value is still empty, which
        // shows the offline check stopped before recording a version.
        assertEquals("", SharePreferenceUtil.getString(app, "key_version_code", ""));
    }
}
