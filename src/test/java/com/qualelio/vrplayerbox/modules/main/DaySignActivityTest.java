/*
 * Opens the daily sign-in screen for a logged-in user and checks three of its seven rows: the day
 * number, the coin reward and the signed state.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.widget.ListView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DaySignActivityTest {

    /** The seven days with their coins, the first three signed for the logged-in user, three days in. */
    @Test
    public void listsDaysWithSignedStatus() throws Exception {
        MeTestSupport.user(UserTestSupport.PHONE);
        DaySignActivity activity = MeTestSupport.open("每日签到", DaySignActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.day_lv);
        // All seven rows must be laid out before children 0, 2 and 6 are read. The first three
        // days are signed and the seventh is not.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 7);
        assertEquals("第1天\n+5金币\n已签到\n", texts(list.getChildAt(0)));
        assertEquals("第3天\n+15金币\n已签到\n", texts(list.getChildAt(2)));
        assertEquals("第7天\n+50金币\n未签到\n", texts(list.getChildAt(6)));
    }
}
