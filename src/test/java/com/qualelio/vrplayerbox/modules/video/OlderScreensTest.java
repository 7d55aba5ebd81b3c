/*
 * Robolectric tests of two cinema screens against the server data that VideoTestSupport.reset
 * restores. The first hosts VideoFragment, waits for its three tabs, pages to the second tab and
 * checks the tag tabs and video grid of the BeautifulFragment the pager attaches there. The second
 * hosts SpecialFragment, taps a topic, captures the started intent and builds SubjectInfoActivity
 * from it to check the topic's video list.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void oldCinemaTabShowsCategoriesTagsAndVideos() throws Exception {
        VideoTestSupport.reset();
        FragmentTestSupport.addAndRemove(new VideoFragment()); // one closed before its categories arrive drops the answer
        VideoFragment video = new VideoFragment();
        FragmentActivity a = FragmentTestSupport.host(video);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_bar);
        // The tabs come from a server reply, so the test polls until all three exist before
        // reading the second one's title.
        FragmentTestSupport.waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("探索", tabs.getTabAt(1).getText());
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Running pending work lets the pager attach the child fragment for page 1 before the
        // child fragment manager is searched.
        FragmentTestSupport.idle();
        BeautifulFragment explore = null;
        // If several BeautifulFragment children exist the last one wins; if none exists, explore
        // stays null and the next line fails with a NullPointerException.
        for (Fragment f : video.getChildFragmentManager().getFragments()) if (f instanceof BeautifulFragment) explore = (BeautifulFragment) f;
        TabLayout tags = (TabLayout) explore.getView().findViewById(R.id.tab_bar);
        assertEquals("太空", tags.getTabAt(0).getText());
        assertEquals("海洋", tags.getTabAt(1).getText());
        RecyclerView grid = (RecyclerView) explore.getView().findViewById(R.id.video_rv);
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertTrue(FragmentTestSupport.texts(VideoTestSupport.rows(grid).get(1)).contains("月球漫步"));
    }

    @Test
    public void topicsOpenTheirDetail() throws Exception {
        VideoTestSupport.reset();
        FragmentActivity a = FragmentTestSupport.host(new SpecialFragment());
        ListView topics = (ListView) a.findViewById(R.id.listView);
        FragmentTestSupport.waitUntil(() -> topics.getAdapter().getCount() == 2);
        // Clicks position 1 with row id 1, the second topic, whose id the assertion below expects
        // to be "2".
        topics.performItemClick(null, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("topic_id"));

        // Building the detail screen from the captured intent means it reads exactly the extras
        // SpecialFragment put there.
        SubjectInfoActivity s = Robolectric.buildActivity(SubjectInfoActivity.class, open).setup().visible().get();
        ListView videos = (ListView) s.findViewById(R.id.subject_lv);
        FragmentTestSupport.waitUntil(() -> videos.getAdapter().getCount() == 3);
        String texts = FragmentTestSupport.texts(videos.getAdapter().getView(1, null, videos));
        assertTrue(texts, texts.contains("海底世界") && texts.contains("播放量 980"));
        assertTrue(FragmentTestSupport.texts(videos.getAdapter().getView(0, null, videos)).contains("海洋里的全景故事。"));
    }
}
