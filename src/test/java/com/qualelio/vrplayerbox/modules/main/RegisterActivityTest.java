/*
 * Drives phone registration. Asking for a code for an already registered number is refused. A new
 * number gets a code generated by the server, a wrong code is rejected, and the right one creates
 * user 20001 and logs it in.
 */
package com.qualelio.vrplayerbox.modules.main;

import com.qualelio.vrplayerbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.UserApi;

import static com.qualelio.vrplayerbox.modules.main.UserTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private UserTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        events = reset();
    }

    @Test
    public void smsCodeFromServerRegistersAndLogsIn() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.phon_et, PHONE);
        type(a, R.id.pwd_et, "newpass1");
        // PHONE is the account already present after reset(), so the server answers with 该手机号已注册.
        click(a, R.id.getcode);
        waitUntil(() -> "该手机号已注册".equals(toast()));

        type(a, R.id.phon_et, "13700001111");
        type(a, R.id.pwd_et, "newpass1");
        click(a, R.id.getcode);
        // The code button disables right on click, before the server replies.
        assertFalse(a.findViewById(R.id.getcode).isEnabled());
        waitUntil(() -> "验证码已发送".equals(toast()));
        // UserApi.lastCode reads back the code the server issued for this number, so the test can
        // type it.
        String code = UserApi.lastCode("13700001111");

        type(a, R.id.yzm_et, "abcdef");
        click(a, R.id.rjs_tv);
        waitUntil(() -> "验证码错误".equals(toast()));

        type(a, R.id.yzm_et, code);
        click(a, R.id.rjs_tv);
        waitUntil(a::isFinishing);
        LoginUserInfo user = LoginUserInfo.getInstance();
        assertEquals("20001", user.getUid());
        // The default nickname ends in the phone's last four digits: 13700001111 gives 用户1111.
        assertEquals("用户1111", user.getName());
        assertEquals("phone", user.getLoginType());
        assertEquals("20001", stored("uid"));
        // In this flow events.login reaches 2, one more than a plain phone login produces.
        assertEquals(2, events.login);
        assertEquals("登录成功", toast());
    }
}
