/*
 * Checks the coin recharge screen for a logged-out user and then a logged-in one. It covers the
 * balance shown, whether recharge is enabled, the nine pack cells, how a selected pack and a
 * selected pay method are marked, and that the title bar's right button opens the history screen.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.graphics.Color;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import static com.qualelio.vrplayerbox.FragmentTestSupport.idle;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuolaCoinActivityTest {

    /** Packs, pay choice and balance: recharge only when logged in; "记录" opens the history. */
    @Test
    public void packsPayChoiceAndBalance() throws Exception {
        MeTestSupport.user(null);
        // The controller is kept so the activity can be paused and resumed later to refresh it.
        ActivityController<DuolaCoinActivity> screen = Robolectric.buildActivity(DuolaCoinActivity.class).setup().visible();
        DuolaCoinActivity activity = screen.get();
        Button recharge = (Button) activity.findViewById(R.id.arc_button_recharge);
        assertEquals("0", ((TextView) activity.findViewById(R.id.coins)).getText().toString());
        assertFalse(recharge.isEnabled());

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(9, grid.getChildCount());
        // Index 8 is the last of the nine cells: its amount and its price.
        assertEquals("10000\n1000元\n", texts(grid.getChildAt(8)));
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        // idle() runs pending main-looper work before the colours are read.
        idle();
        // A selected pack shows white text, and an unselected one does not.
        assertEquals(Color.WHITE, ((TextView) grid.getChildAt(4).findViewById(R.id.duolaCoin)).getCurrentTextColor());
        assertTrue(Color.WHITE != ((TextView) grid.getChildAt(0).findViewById(R.id.duolaCoin)).getCurrentTextColor());

        activity.findViewById(R.id.alipay).performClick();
        // getCreatedFromResId reports which drawable resource each pay icon was created from, so
        // the selected and normal states can be told apart.
        assertEquals(R.drawable.icon_btn_pay_selected, shadowOf(((ImageView) activity.findViewById(R.id.img_ali_pay)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_btn_pay_normal, shadowOf(((ImageView) activity.findViewById(R.id.img_weixin_pay)).getDrawable()).getCreatedFromResId());

        LoginUserInfo.getInstance().setUid("3002");
        LoginUserInfo.getInstance().setCoins(500);
        // After login data is set, pausing and resuming the screen makes it show the new balance
        // and enable recharge.
        screen.pause().resume();
        assertEquals("500", ((TextView) activity.findViewById(R.id.coins)).getText().toString());
        assertTrue(recharge.isEnabled());

        activity.findViewById(R.id.title_bar_right).performClick();
        MeTestSupport.assertStarted(activity, "RechargeHistoryActivity");
    }
}
