package com.qualelio.vrplayerbox.modules.main;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.service.UpdateService;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        click(a, R.id.kaiguan_iv);
        assertTrue(SharePreferenceUtil.getBoolean(app, "UseWifi", false));
        a = start(SettingActivity.class);
        click(a, R.id.kaiguan_iv);
        assertFalse(SharePreferenceUtil.getBoolean(app, "UseWifi", true));
    }

    @Test
    public void clearCacheEmptiesCacheDir() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[4096]);
        SettingActivity a = start(SettingActivity.class);
        TextView size = (TextView) a.findViewById(R.id.cacheSize);
        assertNotEquals("0.00kb", size.getText().toString());
        click(a, R.id.ll_clear);
        assertEquals("0.00kb", size.getText().toString());
        assertFalse(junk.exists());
    }

    @Test
    public void storedNewVersionIsOfferedAndUpdateServiceStarted() {
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.ll_chackVs);
        assertNull(ShadowDialog.getLatestDialog());

        SharePreferenceUtil.putString(app, "versionName", "3.0");
        SharePreferenceUtil.putString(app, "shuoming", "新增直播页");
        click(a, R.id.ll_chackVs);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("新增直播页\n现在去更新。。。", ((TextView) d.findViewById(R.id.versionlog)).getText().toString());
        d.findViewById(R.id.buttonok).performClick();
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(d.isShowing());
    }

    @Test
    public void logoutEndsSessionsEverywhere() throws Exception {
        login(PHONE, PASSWORD);
        waitUntil(() -> "10001".equals(app.getSharedPreferences("brivarix_live", Context.MODE_PRIVATE).getString("open_id", null)));
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.tuichu_tv);
        waitUntil(a::isFinishing);
        assertEquals("退出登录成功", toast());
        assertFalse(LoginUserInfo.getInstance().getLoginState());
        assertNull(stored("uid"));
        assertEquals(1, events.logout);
        assertNull(CsMallConstant.sessionToken);
        assertNull(app.getSharedPreferences("brivarix_live", Context.MODE_PRIVATE).getString("open_id", null));

        a = start(SettingActivity.class);
        click(a, R.id.tuichu_tv);
        waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
    }
}
