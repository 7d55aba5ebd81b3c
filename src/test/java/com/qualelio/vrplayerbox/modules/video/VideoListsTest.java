/*
 * Robolectric tests of list screens reached from the cinema: VideoCompileActivity pages a tag's
 * collection as its grid is scrolled to the end and opens video detail on an image tap,
 * VideoRecommendActivity lists a module's videos, and ActionActivity shows a web page under a
 * toolbar title. Each screen is started from extras only, as start builds them.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {

    private static <T extends Activity> T start(Class<T> cls, String tagId, String title) {
        // The intent has no component; Robolectric's buildActivity points it at cls.
        Intent i = new Intent().putExtra("tag_id", tagId).putExtra("title", title);
        return Robolectric.buildActivity(cls, i).setup().visible().get();
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void collectionListAppendsTheNextPageAtTheEnd() throws Exception {
        VideoTestSupport.reset();
        VideoCompileActivity a = start(VideoCompileActivity.class, "11", "电影合集");
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.collect_rv);
        // The first page for tag 11 holds six videos.
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("电影合集", ((TextView) a.findViewById(R.id.title_bar_title)).getText());

        // Scrolling to the last row is what asks for the next page; the count growing from 6 to 7
        // shows the second page held one video, appended after the first page.
        grid.smoothScrollToPosition(5);
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 7);
        assertTrue(FragmentTestSupport.texts(VideoTestSupport.rows(grid).get(6)).contains("草原奔马"));
        // rows lays the grid out afresh; tapping the image of row 0 opens VideoDetailActivity for
        // that video, id 1001.
        VideoTestSupport.rows(grid).get(0).findViewById(R.id.video_image).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("video_id"));
    }

    @Test
    public void recommendListShowsTheModuleVideos() throws Exception {
        VideoTestSupport.reset();
        VideoRecommendActivity a = start(VideoRecommendActivity.class, "31", "热门推荐");
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.collect_rv);
        // Tag 31 yields four videos, and the checks on rows 0 and 3 pin their order.
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertTrue(FragmentTestSupport.texts(VideoTestSupport.rows(grid).get(0)).contains("极光之夜"));
        assertTrue(FragmentTestSupport.texts(VideoTestSupport.rows(grid).get(3)).contains("月球漫步"));
    }

    @Test
    public void actionPageLoadsTheLinkAndGoesBackInHistory() {
        Intent i = new Intent().putExtra("url", "http://api.video.example/h5/event.html").putExtra("title", "VR 观影节");
        ActionActivity a = Robolectric.buildActivity(ActionActivity.class, i).setup().visible().get();
        WebView web = (WebView) a.findViewById(R.id.webView);
        assertEquals("http://api.video.example/h5/event.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("VR 观影节", ((TextView) a.findViewById(R.id.toobar_title)).getText());
        // Only one page has been loaded, so there is no history to go back through and the back
        // key finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
