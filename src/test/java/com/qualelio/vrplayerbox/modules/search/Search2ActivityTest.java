/*
 * Checks the older search screen, Search2Activity, which uses one ListView both for search history
 * and for hits. History is kept in the "search_history" shared preferences as a comma-separated
 * string under "history", which the tests seed and read directly. Hot words and hits come from
 * StubServer. A query is submitted through an IME_ACTION_DONE editor action on editView.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.VideoInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** the older search screen, one list for history and hits. */
@RunWith(RobolectricTestRunner.class)
public class Search2ActivityTest {
    /**
     * file_title of every laid-out row joined by commas; history rows and hit rows are read the
     * same way.
     */
    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.file_title)).getText());
        }
        return sb.toString();
    }

    /** Hot words fill the grid; a history row searches again; a typed query lists hits with their source and
     * enters the history; a hit opens the old detail page; "清空" leaves no history. */
    @Test
    public void historyHotWordsAndHits() throws Exception {
        StubServer.start();
        // clear() before putString makes the seeded history exactly "海底", whatever an earlier run
        // left behind.
        RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)
                .edit().clear().putString("history", "海底").commit();
        Search2Activity a = Robolectric.buildActivity(Search2Activity.class).setup().visible().get();
        GridView hot = a.findViewById(R.id.gridview);
        ListView list = a.findViewById(R.id.data_lv);
        // Five hot words must load in the grid, and the list must show the one history row.
        waitUntil(() -> hot.getAdapter().getCount() == 5 && list.getChildCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_hot).getVisibility());
        assertEquals("海底", titles(list));

        // Tapping the history row searches "海底" again; hits replace the history and ll_hot is
        // hidden.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> "海底世界".equals(titles(list)));
        assertEquals(View.GONE, a.findViewById(R.id.ll_hot).getVisibility());

        EditText input = a.findViewById(R.id.editView);
        input.setText("星空");
        // Calling onEditorAction with IME_ACTION_DONE submits the typed query, as the keyboard's
        // done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> "星空漫游".equals(titles(list)));
        // Each hit row shows its source in referfrom.
        assertEquals("天文台", ((TextView) list.getChildAt(0).findViewById(R.id.referfrom)).getText().toString());
        // The new query is appended after the existing entry, so "海底" plus "星空" becomes "海底,星空".
        // The re-run "海底" was not added a second time.
        assertEquals("海底,星空", a.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", null));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("id"));
        assertEquals("video", next.getStringExtra("type"));

        // After "清空", the preference holds the text "暂时没有搜索记录" instead of being removed, and the
        // list adapter is empty.
        a.findViewById(R.id.clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂时没有搜索记录", a.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", null));
    }

    /** A query that is part of an earlier one still enters the history. */
    @Test
    public void shorterQueryEntersHistory() throws Exception {
        StubServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)
                .edit().clear().putString("history", "星空").commit();
        Search2Activity a = Robolectric.buildActivity(Search2Activity.class).setup().visible().get();
        EditText input = a.findViewById(R.id.editView);
        input.setText("星");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Read right after the action without waiting, so the history must be written
        // synchronously. "星", though contained in "星空", still becomes its own entry.
        assertEquals("星空,星", a.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", null));
    }

    /** The whole query reaches the server, "&" included: no title holds "星空&海底", so none is listed. */
    @Test
    public void queryWithAmpersandIsSentWhole() throws Exception {
        StubServer.start();
        Search2Activity a = Robolectric.buildActivity(Search2Activity.class).setup().visible().get();
        EditText input = a.findViewById(R.id.editView);
        input.setText("星空&海底");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test waits on null_search, the no-results view, becoming visible.
        waitUntil(() -> a.findViewById(R.id.null_search).getVisibility() == View.VISIBLE);
    }
}
