/*
 * Tests the favourites and watch-history screens, which share one edit flow: the title bar's right
 * button enters edit mode, select-all and delete buttons act on the rows, and a bottom dialog
 * confirms. Favourites come from the stub server and need login, so the test answers the login
 * request with a result before the list loads. History rows are saved locally with LitePal and
 * checked both in the list and in the database.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.VideoApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectHistoryTest {

    /** Edit mode, select all, delete and confirm in the bottom dialog. */
    private static void deleteAll(android.app.Activity a) {
        a.findViewById(R.id.title_bar_right).performClick();
        a.findViewById(R.id.btn_sel_tv).performClick();
        a.findViewById(R.id.btn_del_tv).performClick();
        // getLatestDialog returns the dialog the delete button has just opened, and its pop_del
        // view confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_del).performClick();
    }

    @Test
    public void favouritesAskForLoginThenListOpenAndDelete() throws Exception {
        VideoTestSupport.reset();
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().visible().get();
        // When not signed in, the screen shows a toast and starts LoginActivity for a result.
        FragmentTestSupport.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // login is called before the result is fed back, so the reload that follows finds the
        // user's favourites.
        VideoTestSupport.login();
        // Result code 2 with login_state set to true is delivered as LoginActivity's answer.
        shadowOf(a).receiveResult(login.intent, 2, new Intent().putExtra("login_state", true));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_collect_rv);
        FragmentTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        List<View> rows = VideoTestSupport.rows(list);
        // A row shows the title and the play count on separate lines.
        assertTrue(FragmentTestSupport.texts(rows.get(0)).contains("雨林探秘\n播放次数：430"));
        assertEquals(View.GONE, a.findViewById(R.id.null_ll).getVisibility());
        rows.get(1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("video_id"));

        deleteAll(a);
        FragmentTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // The deletion reaches the server: afterwards, user 10001 has no favourites left.
        assertTrue(VideoApi.favorites("10001").isEmpty());
        // With nothing left in the list, the edit button is disabled.
        assertFalse(a.findViewById(R.id.title_bar_right).isEnabled());
    }

    /**
     * Saves one watched video into the local LitePal store, with a poster link derived from its
     * id. The test saves oldest first, so the last one saved is expected at the top of the list.
     */
    private static void watched(String id, String name, int type) {
        HistoryInfo h = new HistoryInfo();
        h.setVideoId(id);
        h.setName(name);
        h.setPoster("http://api.video.example/poster/" + id + ".png");
        h.setVideoType(type);
        h.save();
    }

    @Test
    public void historyListsNewestFirstDeletesOneAndClears() {
        watched("1001", "星空漫游", 2);
        watched("1002", "海底世界", 2);
        watched("1004", "极光之夜", 2);
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_history_rv);
        List<View> rows = VideoTestSupport.rows(list);
        // All three saved rows are listed, with the last one saved on top.
        assertEquals(3, rows.size());
        assertTrue(FragmentTestSupport.texts(rows.get(0)).contains("极光之夜"));
        rows.get(1).performClick();
        assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("video_id"));

        // In edit mode a row tap selects the row instead of opening it, and the delete label
        // counts the selection.
        a.findViewById(R.id.title_bar_right).performClick();
        VideoTestSupport.rows(list).get(0).performClick();
        assertEquals("删除(1)", ((TextView) a.findViewById(R.id.btn_del_tv)).getText());
        a.findViewById(R.id.btn_del_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_del).performClick();
        // The confirmed delete removes one row from both the list and the database.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, DataSupport.findAll(HistoryInfo.class).size());

        deleteAll(a);
        // History deletion is local, so it is checked at once without waiting.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DataSupport.findAll(HistoryInfo.class).isEmpty());
        assertFalse(a.findViewById(R.id.title_bar_right).isEnabled());
    }
}
