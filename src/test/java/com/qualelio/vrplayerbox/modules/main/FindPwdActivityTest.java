/*
 * Checks password recovery by SMS code. An unregistered number is refused, and a registered one
 * receives a code that the test reads back from the stub. The reset password then logs in as that
 * user.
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void smsCodeResetsPasswordForLaterLogin() throws Exception {
        FindPwdActivity a = start(FindPwdActivity.class);
        type(a, R.id.phon_et, "13700002222");
        type(a, R.id.pwd_et, "reset888");
        click(a, R.id.getcode);
        waitUntil(() -> "该手机号未注册".equals(toast()));

        type(a, R.id.phon_et, "13900139000");
        click(a, R.id.getcode);
        waitUntil(() -> "验证码已发送".equals(toast()));
        // The stub keeps the last code sent to each number, so the test types the real code.
        type(a, R.id.yzm_et, UserApi.lastCode("13900139000"));
        assertTrue(a.findViewById(R.id.rjs_tv).isEnabled());
        click(a, R.id.rjs_tv);
        waitUntil(a::isFinishing);
        assertEquals("修改密码成功", toast());

        // Logging in with reset888 as uid 10002 shows that the password was changed on the server.
        login("13900139000", "reset888");
        assertEquals("10002", LoginUserInfo.getInstance().getUid());
    }
}
