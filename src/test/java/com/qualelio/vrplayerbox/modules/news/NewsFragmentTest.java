/*
 * Covers the news tab's channel editor. NewsFragment is added into MainActivity, its tabs come
 * from StubServer, and the channel panel moves channels between the user's grid and the other grid
 * by tap and by long-press drag. After the panel closes, the order is checked in the tab bar, in
 * the local channel table, and by starting a fresh fragment. Each test stores a new USER_ID built
 * from System.nanoTime, so an order saved by an earlier run never shows up.
 */
package com.qualelio.vrplayerbox.modules.news;

import android.content.Intent;

import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.MainActivity;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed w360dp-h640dp size decides which grid cells get laid out, and names and drag reach
 * those cells through getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsFragmentTest {

    /** Channels come from the server; edited in the panel (tap to move, long-press drag to reorder) they are kept. */
    @Test
    public void channelsEditedAndKept() throws Exception {
        SharePreferenceUtil.putString(VRApplication.getApp(), PreferenceKeys.USER_ID, "news-" + System.nanoTime());
        // Adding and removing a first fragment checks that an answer arriving after removal does
        // no harm to the next instance.
        FragmentTestSupport.addAndRemove(new NewsFragment()); // one closed before its channels arrive drops the answer
        View root = startInMain(new NewsFragment());
        TabLayout tabs = root.findViewById(R.id.tab_bar);
        // Five tabs are expected for a user with no saved order.
        waitUntil(() -> tabs.getTabCount() == 5);
        assertEquals("头条 VR 游戏 影视 科技", titles(tabs));

        View panel = root.findViewById(R.id.ll_rank);
        root.findViewById(R.id.more_title).performClick();
        // The panel slides in: translationY reaching 0 marks it fully shown, and a negative value
        // (checked after closing) means it is hidden above.
        waitUntil(() -> panel.getTranslationY() == 0);
        GridView mine = root.findViewById(R.id.gridview_select);
        GridView other = root.findViewById(R.id.gridview_normol);
        waitUntil(() -> names(other).equals("动漫 体育 数码"));
        // Tapping index 1 of the other grid ("体育") appends it to the end of the user's channels.
        other.performItemClick(other.getChildAt(1), 1, 1);
        waitUntil(() -> names(mine).equals("头条 VR 游戏 影视 科技 体育") && names(other).equals("动漫 数码"));
        // Tapping index 2 of the user's grid ("游戏") moves it to the end of the other grid.
        mine.performItemClick(mine.getChildAt(2), 2, 2);
        waitUntil(() -> names(mine).equals("头条 VR 影视 科技 体育") && names(other).equals("动漫 数码 游戏"));
        // Dragging cell 1 ("VR") onto cell 3 ("科技") puts it at index 3 and shifts the cells in
        // between one place left.
        drag(mine, 1, 3);
        waitUntil(() -> names(mine).equals("头条 影视 科技 VR 体育"));

        root.findViewById(R.id.close_iv).performClick();
        waitUntil(() -> titles(tabs).equals("头条 影视 科技 VR 体育") && panel.getTranslationY() < 0);
        // Rows with selected=1, ordered by orderId, must match the tab order; selected=0 holds the
        // rest.
        assertEquals("头条 影视 科技 VR 体育", table(1));
        assertEquals("动漫 数码 游戏", table(0));

        // started again: the server kept the order
        TabLayout tabs2 = startInMain(new NewsFragment()).findViewById(R.id.tab_bar);
        waitUntil(() -> titles(tabs2).equals("头条 影视 科技 VR 体育"));
    }

    /** Opening and closing the channel editor before the channels have arrived leaves the screen working. */
    @Test
    public void editorClosedBeforeChannelsArrive() throws Exception {
        SharePreferenceUtil.putString(VRApplication.getApp(), PreferenceKeys.USER_ID, "news-" + System.nanoTime());
        View root = startInMain(new NewsFragment());
        // Opened and closed at once, before the channel request returns; the tabs must still reach
        // five afterwards.
        root.findViewById(R.id.more_title).performClick();
        root.findViewById(R.id.close_iv).performClick();
        TabLayout tabs = root.findViewById(R.id.tab_bar);
        waitUntil(() -> tabs.getTabCount() == 5);
    }

    /** NewsFragment in the app's MainActivity (it hides / shows MainActivity's tab bar); returns its view. */
    private static View startInMain(NewsFragment fragment) {
        // This is called again on every start within one test, so calling it while the server
        // already runs must be harmless.
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("buttonIdArray", new int[]{1, 2, 3, 4});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // commitNow adds the fragment synchronously, so getView is already non-null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Long press on one cell, move over another, let go. */
    private static void drag(GridView grid, int from, int to) throws Exception {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // Touch points lie 5 px inside each cell's top-left corner, in the grid's coordinates.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        // Idling the main looper past the long-press timeout, plus 200 ms, lets the long press
        // fire before the move arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        // The 400 ms idle runs the work posted by the move before the release is sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
    }

    /**
     * Tab titles joined by single spaces, the format the assertions compare against.
     */
    private static String titles(TabLayout tabs) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        return s.toString();
    }

    /** The channel names the grid shows, visible cells only. */
    private static String names(GridView grid) {
        // Only cells marked VISIBLE count, so a cell hidden at that moment is left out of the
        // string.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.getVisibility() == View.VISIBLE) {
                s.append(s.length() == 0 ? "" : " ").append(((TextView) cell.findViewById(R.id.tagName)).getText());
            }
        }
        return s.toString();
    }

    /** The channel table's names for selected (1: user's channels, 0: others), in order. */
    private static String table(int selected) {
        StringBuilder s = new StringBuilder();
        // The selected flag is bound as a string parameter, and rows come back in orderId order,
        // the saved channel order.
        try (Cursor c = VRApplication.getApp().getSQLHelper().getReadableDatabase().rawQuery(
                "select name from channel where selected = ? order by orderId", new String[]{"" + selected})) {
            while (c.moveToNext()) s.append(s.length() == 0 ? "" : " ").append(c.getString(0));
        }
        return s.toString();
    }
}
