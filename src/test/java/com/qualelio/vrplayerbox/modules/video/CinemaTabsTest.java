/*
 * Covers the cinema's tab pages: ChoiceFragmentCopy with its module list, collection strip and
 * banner; ChoiceVideoListAdapter's row reuse on its own; and a CategoryFragment paging through one
 * category. The hosted tests wait for the stub data, then click into views and use next to check
 * which activity each click started and with which extras. The ListView is measured and laid out
 * by hand so that its rows exist as children that can be clicked.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.video.adapter.ChoiceVideoListAdapter;
import com.qualelio.vrplayerbox.modules.video.bean.CategoryBean;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoBean;
import com.qualelio.vrplayerbox.modules.video.bean.ChoiceVideoListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CinemaTabsTest {

    /**
     * Takes the next started intent, fails unless it targets the expected class, and returns it
     * for extra checks. Each call consumes one intent, so the checks must follow the click order.
     */
    private static Intent next(FragmentActivity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void featuredTabShowsBannerCollectionsAndModules() throws Exception {
        VideoTestSupport.reset();
        FragmentActivity a = FragmentTestSupport.host(new ChoiceFragmentCopy());
        ListView list = (ListView) a.findViewById(R.id.news_lv);
        RecyclerView compiles = (RecyclerView) a.findViewById(R.id.recycle_view);
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.conbanner)).getChildAt(0);
        // Waits for all three sources: four list entries, two collections and three banner pages.
        FragmentTestSupport.waitUntil(() -> list.getAdapter().getCount() == 4 && compiles.getAdapter().getItemCount() == 2
                && banner.getAdapter().getCount() == 3);
        assertEquals(View.GONE, a.findViewById(R.id.ll_down).getVisibility());

        // A ListView creates rows only during layout, so it is measured and laid out at 1080 by
        // 20000 pixels, tall enough for every entry to get a child; the third child is the module
        // row under test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View module = list.getChildAt(2);
        String texts = FragmentTestSupport.texts(module);
        assertTrue(texts, texts.contains("热门推荐") && texts.contains("极光之夜") && texts.contains("北极圈的极光，一次看个够") && texts.contains("月球漫步"));
        // The module's title opens its recommendation list with tag 31 and its title, and its head
        // item opens video 1004.
        module.findViewById(R.id.title_layout).performClick();
        Intent rec = next(a, VideoRecommendActivity.class);
        assertEquals("31", rec.getStringExtra("tag_id"));
        assertEquals("热门推荐", rec.getStringExtra("title"));
        module.findViewById(R.id.head_ll).performClick();
        assertEquals("1004", next(a, VideoDetailActivity.class).getStringExtra("video_id"));

        List<View> strip = VideoTestSupport.rows(compiles);
        // A collection card shows its name and video count on separate lines.
        assertTrue(FragmentTestSupport.texts(strip.get(0)).contains("太空专辑\n2部"));
        strip.get(0).performClick();
        assertEquals("21", next(a, VideoCompileActivity.class).getStringExtra("tag_id"));

        // The banner's child pages are not in a fixed order, so the page showing the wanted title
        // is found by its text and clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (FragmentTestSupport.texts(banner.getChildAt(i)).contains("星空漫游")) banner.getChildAt(i).performClick();
        }
        assertEquals("1001", next(a, VideoDetailActivity.class).getStringExtra("video_id"));
    }

    /**
     * Builds a video with rating 8.0, label 4K and a poster link derived from its id.
     */
    private static ChoiceVideoBean video(String id, String title) {
        return new ChoiceVideoBean(title, "http://api.video.example/poster/" + id + ".png", "8.0", "4K", id);
    }

    @Test
    public void aModuleRowReusedForAShorterModuleShowsOnlyItsOwnVideos() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(a);
        ChoiceVideoListAdapter adapter = new ChoiceVideoListAdapter(a, Arrays.asList(
                new ChoiceVideoListBean("1", "热门推荐", "16:9", 3, Arrays.asList(video("1001", "星空漫游"), video("1002", "海底世界"), video("1003", "月球漫步")), video("1004", "极光之夜"), "", "31", ""),
                new ChoiceVideoListBean("1", "自然探索", "16:9", 1, Arrays.asList(video("1005", "雨林探秘")), video("1009", "沙漠星河"), "", "32", "")));
        // Gets row 0's view and passes it back as convertView for row 1. Module 0 holds three
        // videos and module 1 only one, so any leftover of the second or third video would show in
        // the reused row.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        String texts = FragmentTestSupport.texts(row);
        assertTrue(texts, texts.contains("雨林探秘"));
        assertFalse(texts, texts.contains("海底世界") || texts.contains("月球漫步"));
        // The first slot of the reused row now opens module 1's video 1005.
        row.findViewById(R.id.first_layout).performClick();
        assertEquals("1005", next(a, VideoDetailActivity.class).getStringExtra("video_id"));
    }

    @Test
    public void categoryTabPagesThroughItsVideos() throws Exception {
        VideoTestSupport.reset();
        CategoryFragment f = new CategoryFragment();
        Bundle args = new Bundle();
        // The fragment reads its category, here id 11, from the tags argument.
        args.putParcelable("tags", new CategoryBean("11", "电影"));
        f.setArguments(args);
        FragmentActivity a = FragmentTestSupport.host(f);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.video_rv);
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.conbanner)).getChildAt(0);
        // Seven grid items and two banner pages make up the first load.
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 7 && banner.getAdapter().getCount() == 2);
        assertTrue(FragmentTestSupport.texts(VideoTestSupport.rows(grid).get(1)).contains("星空漫游\n8.6"));

        // 换一换: page 2 holds the 7th video and is the last; the next press starts over at page 1
        a.findViewById(R.id.change).performClick();
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        // Row index 1 is checked on both pages; it is also the slot whose poster is clicked to
        // open the detail page.
        assertTrue(FragmentTestSupport.texts(VideoTestSupport.rows(grid).get(1)).contains("草原奔马"));
        a.findViewById(R.id.change).performClick();
        // The next press wraps back to page 1 with its seven items.
        FragmentTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 7);

        // The click goes to the poster image inside the row, and the resulting intent carries the
        // video id and its poster link.
        VideoTestSupport.rows(grid).get(1).findViewById(R.id.video_image).performClick();
        Intent detail = next(a, VideoDetailActivity.class);
        assertEquals("1001", detail.getStringExtra("video_id"));
        assertEquals("http://api.video.example/poster/1001.png", detail.getStringExtra("video_poster"));
    }
}
