/*
 * Drives the search screens under Robolectric against the stub server: SearchActivity's hot words,
 * hint, typed queries and stored history, and SearchResultActivity's paging, empty result and
 * opening a hit. setUp starts the stub server and clears the history before each test, so every
 * test starts from an empty history unless it writes one first. Each test builds its activity and
 * waits with waitUntil for the asynchronous answers. It then clicks views and reads the intents
 * the activity started from its shadow. The helpers give shared access to the history preferences,
 * a tag layout rendered as comma-joined text, and a result page for a keyword.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hhl.library.FlowTagLayout;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity (hot words, tip, history, queries) and SearchResultActivity (results, paging, opening a hit). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Opens the same private preferences file the search screen keeps its history in; the tests
     * both seed it and read it back through here.
     */
    private static SharedPreferences history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    /**
     * Renders a FlowTagLayout as its tag texts joined by commas in child order, so tags A then B
     * give "A,B" and an empty layout gives an empty string; each child must hold a TextView with
     * id tv_tag.
     */
    private static String tags(FlowTagLayout layout) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) layout.getChildAt(i).findViewById(R.id.tv_tag)).getText());
        }
        return sb.toString();
    }

    @Before
    public void setUp() {
        // The server is started before any activity is built, since the tests wait on the answers
        // the screens request from it.
        StubServer.start();
        // commit writes synchronously, unlike apply, so the cleared history is in place before the
        // next activity reads it.
        history().edit().clear().commit();
    }

    /** The server's tip and hot words show; tapping a hot word opens its results and, back from them, it is in the history. */
    @Test
    public void hotWordOpensResultsAndEntersHistory() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        FlowTagLayout hot = a.findViewById(R.id.search_hot_gridview);
        EditText input = a.findViewById(R.id.editView);
        // The five hot words and the hint arrive asynchronously, so the test waits for both before
        // reading either.
        waitUntil(() -> hot.getChildCount() == 5 && "星空漫游".equals(String.valueOf(input.getHint())));
        assertEquals("星空,海底,极光,深海,火山", tags(hot));
        // Once the data is in, the loading overlay is hidden, and the history block stays hidden
        // while the history is empty.
        assertEquals(View.GONE, a.findViewById(R.id.ll_down).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_history).getVisibility());

        // The click is made on the inner view with id layout of the second tag.
        hot.getChildAt(1).findViewById(R.id.layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("海底", next.getStringExtra("search_string"));
        assertEquals(1, next.getIntExtra("page", 0));
        // The history block appears only after the cancelled result is fed back, and it then holds
        // just the tapped word.
        shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_history).getVisibility());
        assertEquals("海底", tags((FlowTagLayout) a.findViewById(R.id.search_history_gridview)));
    }

    /** Typing shows the clear icon and tapping it empties the box; an empty query only warns; queries enter the history newest first; "清空" empties it. */
    @Test
    public void typedQueriesAndHistory() throws Exception {
        // Seeds one earlier query before the activity starts, so the history shows from creation.
        history().edit().putString("history", "海底").commit();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        EditText input = a.findViewById(R.id.editView);
        FlowTagLayout tags = a.findViewById(R.id.search_history_gridview);
        assertEquals("海底", tags(tags));

        // Blank-only text still counts as typed, so the right-hand compound drawable (index 2, the
        // clear icon) appears. The search action still treats the text as empty and starts
        // nothing.
        input.setText("  ");
        assertNotNull(input.getCompoundDrawables()[2]);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.lastSearchTime = 0;
        input.setText("VR");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("VR", next.getStringExtra("search_string"));
        shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
        // The new query is placed before the seeded one, so the history reads newest first.
        assertEquals("VR,海底", tags(tags));

        // Builds a touch-up event two pixels inside the right padding edge, where the clear icon
        // sits, at y 5. For example, a box 300 pixels wide with 20 pixels of right padding gets x
        // 278.
        long t = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, input.getWidth() - input.getPaddingRight() - 2, 5, 0));
        assertEquals("", input.getText().toString());
        assertNull(input.getCompoundDrawables()[2]);

        // After clearing, the stored history value becomes a placeholder text instead of being
        // removed, and the history block is hidden.
        a.findViewById(R.id.clear).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_history).getVisibility());
        assertEquals("暂时没有搜索记录", history().getString("history", null));
    }

    /** A query lists a page of hits (poster, title; one a page); the end of the list loads the next page; a hit opens the detail page; no hit leaves the notice. */
    @Test
    public void resultsPageAndOpenDetail() throws Exception {
        // The stub answers one hit per page, so this keyword's first page holds one item.
        SearchResultActivity a = results("星");
        RecyclerView list = a.findViewById(R.id.search_result_lv);
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.null_search).getVisibility());
        assertEquals("星空漫游", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Scrolling the one-row list to its end requests the next page, after which the adapter
        // holds two items.
        list.smoothScrollBy(0, 100);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        SearchResultActivity b = results("星空");
        RecyclerView list2 = b.findViewById(R.id.search_result_lv);
        waitUntil(() -> list2.getChildCount() == 1);
        list2.getChildAt(0).performClick();
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the hit's id and poster link taken from its result row.
        assertEquals("1001", next.getStringExtra("video_id"));
        assertEquals("http://api.video.example/poster/1001.png", next.getStringExtra("video_poster"));

        // For a keyword with no match, the list is empty once the loading overlay is gone, and the
        // no-result notice is visible.
        SearchResultActivity c = results("没有这部片");
        waitUntil(() -> c.findViewById(R.id.ll_down).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) c.findViewById(R.id.search_result_lv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, c.findViewById(R.id.null_search).getVisibility());
    }

    /**
     * Builds a result page the way the search screen starts one: the keyword under search_string
     * and page 1.
     */
    private static SearchResultActivity results(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("search_string", keyword).putExtra("page", 1);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().visible().get();
    }
}
