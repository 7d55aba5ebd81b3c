/*
 * Covers the settings screen. The wifi-only switch toggles a stored boolean, and clearing the
 * cache deletes files and resets the size label. The version check offers the release that
 * MainActivity's startup check found and hands the downloaded apk to the installer. Logout ends
 * the app, mall and live sessions. reset() runs before each test and returns the counter the
 * logout test reads.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.qualelio.vrplayerbox.MainActivity;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.service.UpdateService;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.qualelio.vrplayerbox.modules.main.UserTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private UserTestSupport.Events events;
    private Application app;

    @Before
    public void setUp() throws Exception {
        events = reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void wifiOnlySwitchIsStored() {
        SettingActivity a = start(SettingActivity.class);
        // Each tap flips the stored UseWifi value and a new screen reads it back, so the second
        // tap writes false. The defaults differ, false then true, so each assertion can only pass
        // on the written value.
        click(a, R.id.kaiguan_iv);
        assertTrue(SharePreferenceUtil.getBoolean(app, "UseWifi", false));
        a = start(SettingActivity.class);
        click(a, R.id.kaiguan_iv);
        assertFalse(SharePreferenceUtil.getBoolean(app, "UseWifi", true));
    }

    @Test
    public void clearCacheEmptiesCacheDir() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        // 4096 bytes make the displayed size non-zero before clearing.
        Files.write(junk.toPath(), new byte[4096]);
        SettingActivity a = start(SettingActivity.class);
        TextView size = (TextView) a.findViewById(R.id.cacheSize);
        assertNotEquals("0.00kb", size.getText().toString());
        click(a, R.id.ll_clear);
        // An empty cache is shown as 0.00kb.
        assertEquals("0.00kb", size.getText().toString());
        assertFalse(junk.exists());
    }

    /** The main screen's update check finds a newer release: 检查新版本 offers it and OK starts UpdateService; once up to date, nothing. */
    @Test
    public void checkForNewVersionOffersTheReleaseFoundAtStart() throws Exception {
        // Storage permissions let the update flow write the downloaded apk.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The loop runs twice: installed version 2 sees release 3 as newer, while installed
        // version 3 is current and gets no dialog.
        for (int installed = 2; installed <= 3; installed++) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installed;
            // The stored version code is cleared so that the wait below passes only once this
            // iteration's MainActivity has run its check and stored 3.
            SharePreferenceUtil.putString(app, "key_version_code", "");
            // Starting MainActivity runs the startup update check whose stored result the settings
            // screen later uses.
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("buttonIdArray", new int[]{4})).setup();
            waitUntil(() -> "3".equals(SharePreferenceUtil.getString(app, "key_version_code", "")));
            // After the reset, getLatestDialog can only return a dialog opened by the
            // version-check tap.
            ShadowDialog.reset();
            SettingActivity a = MeTestSupport.open("设置", SettingActivity.class);
            click(a, R.id.ll_chackVs);
            Dialog d = ShadowDialog.getLatestDialog();
            if (installed == 3) {
                assertNull(d);
                continue;
            }
            assertEquals("1. 新增直播页\n2. 优化下载速度\n现在去更新。。。", ((TextView) d.findViewById(R.id.versionlog)).getText().toString());
            d.findViewById(R.id.buttonok).performClick();
            // OK starts UpdateService and dismisses the dialog.
            Intent update = shadowOf(app).getNextStartedService();
            assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
            assertFalse(d.isShowing());
            // the service fetches the release's .apk and hands it to the installer
            Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
            // The download runs asynchronously; the test waits until the installer activity is
            // started.
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The apk name carries the release version: release 3 gives vrplayerbox-3.0.apk.
            assertTrue(install.getData().getPath().endsWith("/vrplayerbox-3.0.apk"));
        }
    }

    @Test
    public void logoutEndsSessionsEverywhere() throws Exception {
        login(PHONE, PASSWORD);
        // Waits for the live login, so the test can then show that logout clears the live open_id.
        waitUntil(() -> "10001".equals(app.getSharedPreferences("brivarix_live", Context.MODE_PRIVATE).getString("open_id", null)));
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.tuichu_tv);
        waitUntil(a::isFinishing);
        assertEquals("退出登录成功", toast());
        assertFalse(LoginUserInfo.getInstance().getLoginState());
        assertNull(stored("uid"));
        assertEquals(1, events.logout);
        // Logout clears the mall session token and the live module's open_id, not just the local
        // user.
        assertNull(CsMallConstant.sessionToken);
        assertNull(app.getSharedPreferences("brivarix_live", Context.MODE_PRIVATE).getString("open_id", null));

        // A second logout with nobody logged in gets the session-expired toast 登录已失效，请重新登录 after
        // the server round trip.
        a = start(SettingActivity.class);
        click(a, R.id.tuichu_tv);
        waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
    }
}
