/*
 * Drives SearchFragment's rank screen. Its category tabs come from the server as children of
 * ll_laypot, and each category has a child fragment keyed by its "key" argument, whose list the
 * list helper finds. Row clicks then check the intents the video, news and game lists start. The
 * helpers return null or an empty string while a page's view is not yet made, so waitUntil can
 * poll them without throwing.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.adapter.GameListAdapater;
import com.qualelio.vrplayerbox.modules.video.VideoInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.qualelio.vrplayerbox.FragmentTestSupport.addAndRemove;
import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** rank categories as icon tabs, one ranked list per category. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
    /** The list of the category's page, once its view is made. */
    private static ListView list(FragmentActivity a, String key) {
        // Searches the child fragments of the activity's first fragment, the hosted
        // SearchFragment. A page whose view is not created yet is skipped, so the result stays
        // null until then.
        for (Fragment f : a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (key.equals(f.getArguments().getString("key")) && f.getView() != null) return f.getView().findViewById(R.id.data_lv);
        }
        return null;
    }

    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        // A null list yields an empty string rather than an exception.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }
        return sb.toString();
    }

    /** Three category tabs come from the server; the video list opens the old detail page, the news list the
     * article, the game list has its own rows; the search box opens search. */
    @Test
    public void categoriesAndRankedLists() throws Exception {
        addAndRemove(new SearchFragment()); // one closed before its categories arrive drops the answer
        FragmentActivity a = host(new SearchFragment());
        LinearLayout tabs = a.findViewById(R.id.ll_laypot);
        // The tabs and the video rows are awaited together, because the video page is the one
        // shown first.
        waitUntil(() -> tabs.getChildCount() == 3 && "星空漫游,极光之夜,海底世界".equals(titles(list(a, "video"))));
        list(a, "video").performItemClick(list(a, "video").getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("id"));
        assertEquals("video", next.getStringExtra("type"));

        // Tab 1 brings up the news page; startsWith is enough because only its first title is
        // checked.
        tabs.getChildAt(1).performClick();
        waitUntil(() -> titles(list(a, "news")).startsWith("城市绿道全线贯通"));
        list(a, "news").performItemClick(list(a, "news").getChildAt(0), 0, 0);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // A news row passes the article address to NewsActivity as the "url" extra.
        assertEquals("http://api.video.example/api/news/article?id=1", next.getStringExtra("url"));

        tabs.getChildAt(2).performClick();
        waitUntil(() -> "节奏光剑,太空驾驶舱".equals(titles(list(a, "game"))));
        // The game page uses GameListAdapater rows, whose down_tv button only toasts "去下载游戏".
        assertTrue(list(a, "game").getAdapter() instanceof GameListAdapater);
        list(a, "game").getChildAt(0).findViewById(R.id.down_tv).performClick();
        assertEquals("去下载游戏", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ll_search).performClick();
        // The search box opens SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
