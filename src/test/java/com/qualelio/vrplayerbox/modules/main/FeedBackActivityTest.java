/*
 * Checks feedback submission step by step. The submit button follows the content field, and a
 * missing contact is reported with a toast. A logged-out user is sent to login with the screen
 * kept open, while a logged-in user's feedback is stored by the stub under that user's uid.
 * Logging out from settings makes submission ask for login again. fill() opens the screen and
 * types both fields.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.widget.EditText;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeApi;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private static FeedBackActivity fill() {
        FeedBackActivity activity = MeTestSupport.open("意见反馈", FeedBackActivity.class);
        ((EditText) activity.findViewById(R.id.yijian_et)).setText("画面有点暗");
        ((EditText) activity.findViewById(R.id.youxiang_et)).setText("13800000000");
        return activity;
    }

    /** Submit needs content and a contact, and a logged-in user (else login opens); then the feedback reaches the server under that user. */
    @Test
    public void sendsFeedbackAsTheLoggedInUser() throws Exception {
        MeTestSupport.user(null);
        FeedBackActivity activity = MeTestSupport.open("意见反馈", FeedBackActivity.class);
        TextView submit = (TextView) activity.findViewById(R.id.next_tv);
        // Empty content keeps submit disabled. Typing content alone enables it, and the contact is
        // checked only on click.
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.yijian_et)).setText("画面有点暗");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());

        activity = fill();
        activity.findViewById(R.id.next_tv).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        MeTestSupport.assertStarted(activity, "LoginActivity");
        // The screen stays open behind login, so the same activity is used again after the login
        // below.
        assertFalse(activity.isFinishing());

        UserTestSupport.login(UserTestSupport.PHONE, UserTestSupport.PASSWORD);
        activity.findViewById(R.id.next_tv).performClick();
        // The screen finishes at once on click, while the thank-you toast appears only after the
        // server replies.
        assertTrue(activity.isFinishing());
        waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // 10001 is the uid that PHONE logs in as, so the stub's feedback list for that uid holds
        // the content and contact.
        assertEquals("[画面有点暗 / 13800000000]", MeApi.feedbacks("10001").toString());

        SettingActivity settings = MeTestSupport.open("设置", SettingActivity.class);
        settings.findViewById(R.id.tuichu_tv).performClick();
        // Logging out through settings clears the login, so a freshly filled form is refused
        // again.
        waitUntil(settings::isFinishing);
        activity = fill();
        activity.findViewById(R.id.next_tv).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
