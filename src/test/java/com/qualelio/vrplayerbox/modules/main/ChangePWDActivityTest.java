/*
 * Walks the change-password screen through its three outcomes in order: mismatched new passwords,
 * a wrong current password, and success. It then proves that the new password logs in.
 */
package com.qualelio.vrplayerbox.modules.main;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.modules.main.UserTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangePWDActivityTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void checksInputAndOldPasswordThenChangesIt() throws Exception {
        login(PHONE, PASSWORD);
        ChangePWDActivity a = start(ChangePWDActivity.class);
        TitleBar bar = (TitleBar) a.findViewById(R.id.titlebar);
        type(a, R.id.input_old_pwd, PASSWORD);
        type(a, R.id.input_new_pwd, "newpw123");
        type(a, R.id.input_confirm_pwd, "newpw124");
        bar.getRightText().performClick();
        // The mismatch is caught before any request, so the toast is checked at once without
        // waiting.
        assertEquals("俩次新密码输入不一致", toast());

        type(a, R.id.input_old_pwd, "wrongpw1");
        type(a, R.id.input_confirm_pwd, "newpw123");
        bar.getRightText().performClick();
        // A wrong current password is only reported after the server answers, hence the wait.
        waitUntil(() -> "当前密码错误".equals(toast()));

        type(a, R.id.input_old_pwd, PASSWORD);
        bar.getRightText().performClick();
        waitUntil(a::isFinishing);
        assertEquals("修改密码成功", toast());

        // Clearing the local login and signing in again with the new password checks that the
        // server stored it.
        LoginUserInfo.getInstance().reset();
        login(PHONE, "newpw123");
        assertEquals("10001", LoginUserInfo.getInstance().getUid());
    }
}
