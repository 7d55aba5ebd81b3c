/*
 * Checks the recharge history list. Each order renders as order id, status, date, time and amount.
 * Scrolling to the last adapter position shows the final order followed by the no-more-data
 * footer.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.support.v7.widget.RecyclerView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.FragmentTestSupport.idle;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryActivityTest {

    /** All orders are listed, the last one too, with the "no more" footer after it. */
    @Test
    public void listsOrdersThenFooter() throws Exception {
        MeTestSupport.user(null);
        RechargeHistoryActivity activity = UserTestSupport.start(RechargeHistoryActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        assertTrue(texts(list).startsWith("C8216150000\n充值成功\n2017-07-12\n10:13:46\n30.00元\n"));
        // The last adapter position is the footer; scrolling binds it and the final order, and
        // idle() lets layout run before texts() reads the rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        // The rendered text doubles as the failure message, so a mismatch shows what was actually
        // on screen.
        assertTrue(texts(list), texts(list).endsWith("C82161500019\n充值成功\n2017-07-12\n10:13:46\n30.00元\n没有更多数据了\n"));
    }
}
