package com.qualelio.vrplayerbox.modules.main;

import android.widget.EditText;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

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

    /** Submit needs content and a contact, and a stored uid (else login opens); then the feedback reaches the server. */
    @Test
    public void sendsFeedback() throws Exception {
        MeTestSupport.user(null);
        FeedBackActivity activity = UserTestSupport.start(FeedBackActivity.class);
        TextView submit = (TextView) activity.findViewById(R.id.next_tv);
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.yijian_et)).setText("画面有点暗");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.youxiang_et)).setText("13800000000");
        submit.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        MeTestSupport.assertStarted(activity, "LoginActivity");
        assertFalse(activity.isFinishing());

        SharePreferenceUtil.putString(activity, PreferenceKeys.UID, "2004");
        submit.performClick();
        assertTrue(activity.isFinishing());
        waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[画面有点暗 / 13800000000]", MeApi.feedbacks("2004").toString());
    }
}
