/*
 * Checks third-party sign-in on the login and register screens. Before each click, Tencent,
 * WXAPIFactory or SsoHandler gets signIn with an open id, a nickname and an optional avatar, and
 * the app's social login turns that profile into a server account with login type third. New
 * social accounts take uids upward from 20001, so uids climb within one test after reset().
 * Another test calls socialLogin directly and checks that the imported avatar is saved under DCIM
 * and uploaded.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Intent;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.qualelio.vrplayerbox.modules.main.UserTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ/WeChat/Weibo sign-in through the SDK stand-ins, the app's social_auth and the avatar import. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Avatar URL given to the signed-in profiles; calls that pass null give the account no
     * imported avatar.
     */
    private static final String FACE = "http://api.videoservice.example/img/face.png";
    private UserTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        events = reset();
    }

    @Test
    public void qqOnRegisterScreenLogsInThroughSocialAuth() throws Exception {
        // The QQ profile is set before the click, so the sign-in answers as this user.
        Tencent.signIn("qq-7788", "QQ小王", FACE);
        RegisterActivity a = start(RegisterActivity.class);
        click(a, R.id.btn_login_qq);
        waitUntil(a::isFinishing);

        LoginUserInfo user = LoginUserInfo.getInstance();
        assertEquals("QQ小王", user.getName());
        assertEquals("third", user.getLoginType());
        // The first new social account after reset gets uid 20001, the same number the first
        // registration gets.
        assertEquals("20001", user.getUid());
        assertEquals("20001", stored("uid"));
        assertEquals(1, events.login);
        assertEquals("登录成功", toast());
    }

    @Test
    public void socialLoginWithoutServerAvatarUploadsTheImportedOne() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // 第三方资料，如 QQ/微博 SDK 交给 UiHandler 的那样
        LoginActivity.ThirdPartyAccountInfo info = a.new ThirdPartyAccountInfo();
        info.openId = "wb-5566";
        info.platType = LoginActivity.ThirdPartyAccountInfo.PLAT_WEIBO;
        info.nickname = "微博用户";
        info.unionId = "wb-5566";
        info.avatarUrl = FACE;
        a.socialLogin(info);
        // The upload runs in the background, and only when it finishes does the avatar become the
        // server URL for uid 20001, so the test polls for that prefix.
        waitUntil(() -> LoginUserInfo.getInstance().getAvatar().startsWith("http://api.videoservice.example/avatar/20001_"));

        String avatar = LoginUserInfo.getInstance().getAvatar();
        assertEquals(avatar, stored("avatar"));
        assertEquals("third", stored("login_type"));
        String saved = SharePreferenceUtil.getString(RuntimeEnvironment.getApplication(), "avatar", "");
        assertTrue(saved, saved.startsWith("file://") && saved.contains("/DCIM/Photo/"));
        byte[] local = Files.readAllBytes(new File(saved.substring(7)).toPath());
        assertTrue(local.length > 0);
        try (InputStream in = new URL(avatar).openStream()) {
            // The uploaded bytes must equal the local copy, which shows that the imported image
            // itself was sent.
            assertArrayEquals(local, org.apache.commons.io.IOUtils.toByteArray(in));
        }
    }

    @Test
    public void weChatQqAndWeiboOnLoginScreenGoThroughProviderHostsToSocialAuth() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        LoginActivity w = c.get();
        click(w, R.id.btn_login_weixin);
        // No WeChat profile is signed in yet, so the first click only toasts 请先下载微信.
        assertEquals("请先下载微信", toast());
        // 微信授权后回调 wxapi.WXEntryActivity，登录页回到前台时取授权码
        WXAPIFactory.signIn("wx-1", "微信用户", null);
        click(w, R.id.btn_login_weixin);
        // The second click starts the WXEntryActivity callback, whose intent is taken from the
        // application's started activities.
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pausing the login screen, running the callback until it finishes and then resuming
        // matches the WeChat round trip; the login screen collects the code on resume.
        c.pause();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
        c.resume();
        waitUntil(w::isFinishing);
        assertEquals("微信用户", LoginUserInfo.getInstance().getName());
        assertEquals("20001", LoginUserInfo.getInstance().getUid());

        Tencent.signIn("qq-1", "QQ", null);
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.btn_login_qq);
        waitUntil(a::isFinishing);
        assertEquals("QQ", LoginUserInfo.getInstance().getName());
        // Each provider creates a new account in this test, so uids climb 20001, 20002, 20003.
        assertEquals("20002", LoginUserInfo.getInstance().getUid());

        SsoHandler.signIn("55", "微博用户", null);
        LoginActivity b = start(LoginActivity.class);
        click(b, R.id.btn_login_sian_weibo);
        waitUntil(b::isFinishing);
        assertEquals("微博用户", LoginUserInfo.getInstance().getName());
        assertEquals("20003", stored("uid"));
        assertEquals("third", stored("login_type"));
        // Three logins are counted, one per provider.
        assertEquals(3, events.login);
    }
}
