/*
 * Exercises the me tab fragment. Its header follows LoginUserInfo whenever EventBus delivers a
 * LoginRefreshEvent or LogoutRefreshEvent, and a header tap leads to login or nickname editing
 * depending on that state. Each grid entry starts a different activity. The second test checks
 * that changes made on other screens, a nickname edit and a logout in settings, reach the header.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static com.qualelio.vrplayerbox.FragmentTestSupport.idle;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The header follows login and logout events and leads to login or nickname; the grid opens the me screens. */
    @Test
    public void headerFollowsLoginAndGridOpensScreens() throws Exception {
        // user(null) resets to logged out, so the header starts on the 点击登录 prompt.
        MeTestSupport.user(null);
        MainFragment me = new MainFragment();
        FragmentActivity activity = host(me);
        assertTrue(texts(me.getView()).contains("点击登录"));
        me.getView().findViewById(R.id.main_header).performClick();
        MeTestSupport.assertStarted(activity, "LoginActivity");

        // The singleton is filled directly, not through the login screen, so the event alone must
        // make the header rebind.
        LoginUserInfo user = LoginUserInfo.getInstance();
        user.setUid("3001");
        user.setName("小明");
        user.setCoins(120);
        EventBus.getDefault().post(new LoginRefreshEvent());
        // EventBus delivery and the view update run on the main looper, so idle() is needed before
        // reading the text.
        idle();
        // Name and coins render as one text joined by a newline; 120 coins gives the second line
        // 金币：120.
        assertTrue(texts(me.getView()).contains("小明\n金币：120"));
        me.getView().findViewById(R.id.main_header).performClick();
        MeTestSupport.assertStarted(activity, "NicknameActivity");

        // The user is cleared before the logout event so that the redraw reads an empty user.
        user.reset();
        EventBus.getDefault().post(new LogoutRefreshEvent());
        idle();
        assertTrue(texts(me.getView()).contains("点击登录"));

        GridView grid = (GridView) me.getView().findViewById(R.id.main_grid);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each click starts one activity and started() consumes that intent, so each iteration
            // sees only its own; child index matches adapter position since all 15 children exist.
            grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
            String cls = MeTestSupport.started(activity);
            opened.add(cls.substring(cls.lastIndexOf('.') + 1));
        }
        assertEquals(15, grid.getChildCount());
        assertTrue(opened.containsAll(Arrays.asList("FeedBackActivity", "DaySignActivity", "EquipmentActivity", "RuleActivity",
                "DuolaCoinActivity", "memberActivity", "RecommandAppActivity", "downloadActivity", "SettingActivity", "ReceiveActivity")));
        // The 15 opened class names are pairwise different, so no two entries lead to the same
        // screen; only ten of them are named above.
        assertEquals(15, opened.stream().distinct().count());
    }

    /** A nickname changed on its screen shows when the tab is back; logging out in Settings shows 点击登录. */
    @Test
    public void headerAfterNicknameChangeAndLogout() throws Exception {
        MeTestSupport.user(UserTestSupport.PHONE);
        MainFragment me = new MainFragment();
        // The host is built by hand rather than through host(), so the test keeps the controller
        // and can pause and resume it around the nickname screen.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup().visible().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        assertTrue(texts(me.getView()).contains("看片达人"));

        me.getView().findViewById(R.id.main_header).performClick();
        // The nickname screen is built from the exact intent the header tap fired, so it gets
        // whatever extras that tap set.
        NicknameActivity nickname = Robolectric.buildActivity(NicknameActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        // Pausing here and resuming after the save mimics returning to the tab; the header must
        // refresh on resume to show the new name.
        host.pause();
        ((TextView) nickname.findViewById(R.id.nickname_et)).setText("新名字");
        nickname.findViewById(R.id.save_tv).performClick();
        waitUntil(nickname::isFinishing);
        host.resume();
        assertTrue(texts(me.getView()).contains("新名字"));

        // open() creates a separate fragment and host, so the first fragment's switch to 点击登录 has
        // to come from the logout itself.
        SettingActivity settings = MeTestSupport.open("设置", SettingActivity.class);
        settings.findViewById(R.id.tuichu_tv).performClick();
        waitUntil(() -> settings.isFinishing() && texts(me.getView()).contains("点击登录"));
    }
}
