/*
 * Drives the phone-number login screen under Robolectric and checks both outcomes. A valid login
 * fills the LoginUserInfo singleton, stores uid and token, returns result code 2 with a
 * login_state extra, and passes the session on to the mall and live modules. Bad input of any kind
 * leaves nobody logged in. reset() clears state before each test and returns the event counter
 * that the assertions read afterwards.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Context;

import com.dortero.csmall.mall_api.util.CsMallConstant;
import com.qualelio.vrplayerbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.UserApi;

import static com.qualelio.vrplayerbox.CoreTestSupport.idleFor;
import static com.qualelio.vrplayerbox.modules.main.UserTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Holds the counter returned by reset(); its login and logout fields count events since the
     * last reset, so each test starts from zero.
     */
    private UserTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        events = reset();
    }

    @Test
    public void phoneLoginKeepsUserJoinsMallAndLive() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.phon_et, PHONE);
        type(a, R.id.pass_et, PASSWORD);
        // With both phone and password filled the login button is enabled; the second test shows
        // that a password alone leaves it disabled.
        assertTrue(a.findViewById(R.id.loading_tv).isEnabled());
        click(a, R.id.loading_tv);
        // The login request is asynchronous, so the test polls until the activity finishes itself
        // instead of asserting right after the click.
        waitUntil(a::isFinishing);

        LoginUserInfo user = LoginUserInfo.getInstance();
        assertEquals("10001", user.getUid());
        assertEquals("看片达人", user.getName());
        assertEquals(120, user.getCoins());
        assertEquals("phone", user.getLoginType());
        // Only the length is checked because the token comes from the server; the stored copy is
        // compared against this same value below.
        assertEquals(32, user.getAccessToken().length());
        assertEquals("登录成功", toast());
        assertEquals(1, events.login);
        assertEquals("10001", stored("uid"));
        assertEquals(user.getAccessToken(), stored("access_token"));
        // The caller reads result code 2 and the login_state extra; the mall session token is set
        // to the uid, not the access token.
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("login_state", false));
        assertEquals("10001", CsMallConstant.sessionToken);
        // 直播模块用 uid 登录成功后保存 open id
        waitUntil(() -> "10001".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("brivarix_live", Context.MODE_PRIVATE).getString("open_id", null)));
        // The live account's nickname on the server matches the app user's name, so the live login
        // carried the profile across.
        assertEquals("看片达人", UserApi.liveNickname("10001"));
    }

    @Test
    public void wrongPasswordBadPhoneAndEmptyFieldLogNobodyIn() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.pass_et, PASSWORD);
        assertFalse(a.findViewById(R.id.loading_tv).isEnabled());

        type(a, R.id.phon_et, PHONE);
        // A seven-character password still enables the button, but the server rejects it, so the
        // error toast only arrives after a round trip.
        type(a, R.id.pass_et, "abc1234");
        assertTrue(a.findViewById(R.id.loading_tv).isEnabled());
        click(a, R.id.loading_tv);
        waitUntil(() -> "手机号或密码错误".equals(toast()));

        // A five-digit phone fails the local check: the toast shows at once and the phone field is
        // cleared.
        type(a, R.id.phon_et, "12345");
        type(a, R.id.pass_et, PASSWORD);
        click(a, R.id.loading_tv);
        assertEquals("手机号非法", toast());
        assertEquals("", ((android.widget.TextView) a.findViewById(R.id.phon_et)).getText().toString());
        // Gives any pending asynchronous work 300 ms before checking that no login happened.
        idleFor(300);
        assertFalse(a.isFinishing());
        assertFalse(LoginUserInfo.getInstance().getLoginState());
        assertEquals(0, events.login);
        assertEquals(null, stored("uid"));
    }
}
