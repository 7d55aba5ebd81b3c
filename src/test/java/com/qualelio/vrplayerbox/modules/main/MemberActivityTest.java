/*
 * Checks the membership purchase screen. Tapping a plan sets the total in 爱钻, and the login state
 * decides whether pay is enabled, whether the login button shows and whether the member name is
 * filled.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.view.View;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    /** Plans set the total; logged out the pay button is off and login opens; logged in the name shows. */
    @Test
    public void plansAndLoginState() throws Exception {
        MeTestSupport.user(null);
        memberActivity activity = UserTestSupport.start(memberActivity.class);
        TextView sum = (TextView) activity.findViewById(R.id.sum_money);
        // 1500 is the total before any tap; the one-year plan gives 2400 and the one-day plan 10.
        assertEquals("1500爱钻", sum.getText().toString());
        activity.findViewById(R.id.one_year_view).performClick();
        assertEquals("2400爱钻", sum.getText().toString());
        activity.findViewById(R.id.one_day_view).performClick();
        assertEquals("10爱钻", sum.getText().toString());
        // Logged out, the page reads 未登录 and the pay button stays disabled.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("未登录"));
        assertFalse(activity.findViewById(R.id.btn_pay).isEnabled());
        activity.findViewById(R.id.btn_login).performClick();
        MeTestSupport.assertStarted(activity, "LoginActivity");

        // A uid and name on the singleton are enough to count as logged in; a new screen instance
        // is started so it reads the changed state from scratch.
        LoginUserInfo.getInstance().setUid("3003");
        LoginUserInfo.getInstance().setName("会员甲");
        memberActivity again = UserTestSupport.start(memberActivity.class);
        assertEquals("会员甲", ((TextView) again.findViewById(R.id.member_name)).getText().toString());
        // Once logged in the login button is GONE, not merely invisible, and pay is enabled.
        assertEquals(View.GONE, again.findViewById(R.id.btn_login).getVisibility());
        assertTrue(again.findViewById(R.id.btn_pay).isEnabled());
    }
}
