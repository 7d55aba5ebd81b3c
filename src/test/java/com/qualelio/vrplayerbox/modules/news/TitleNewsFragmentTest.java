/*
 * Loads one channel's news in TitleNewsFragment, hosted by FragmentTestSupport.host, and follows
 * its banner and rows. The channel is passed as the "tag" argument, and the list fills with a
 * banner header plus rows. The banner then turns by itself, and an idle scroll at the end loads
 * page 2. Last, a row's intent is replayed into NewsActivity to check what its WebView loads.
 */
package com.qualelio.vrplayerbox.modules.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.news.DragGridView.bean.ChannelItem;
import com.qualelio.vrplayerbox.modules.search.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;

import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 3000dp-tall screen lets every entry be laid out at once, so getChildCount can reach getCount
 * (11, later 13).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TitleNewsFragmentTest {

    /** A channel's banner and news pages; a banner page or a row opens the article page. */
    @Test
    public void channelNewsBannerAndArticle() throws Exception {
        TitleNewsFragment fragment = new TitleNewsFragment();
        Bundle args = new Bundle();
        // The "头条" channel is the fragment's only argument; its constructor numbers are passed as
        // they stand.
        args.putSerializable("tag", new ChannelItem(1, "1", "头条", 1, 1));
        fragment.setArguments(args);
        FragmentActivity activity = host(fragment);
        ListView list = activity.findViewById(R.id.news_lv);
        TextView bannerTitle = activity.findViewById(R.id.imagetitle_tv);
        // Eleven entries make up page one, the banner header included, and the banner title must
        // also be set before checking.
        waitUntil(() -> list.getCount() == 11 && list.getChildCount() == 11 && bannerTitle.length() > 0);
        assertEquals("头条专题1：本周精选", bannerTitle.getText().toString());
        assertTrue(texts(list), texts(list).contains("全景直播首次走进音乐节现场\n科技日报  2018-06-19 10:42\n"));

        // the banner's first page opens its article
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) activity.findViewById(R.id.conbanner)).getChildAt(0);
        // The ViewPager is the first child of conbanner and holds two pages.
        assertEquals(2, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivity();
        // The title travels under the extra key "tilte", spelled as the app reads it.
        assertEquals("头条专题1：本周精选", banner.getStringExtra("tilte"));
        assertEquals("http://api.example/home/vr/zx_detail?id=113", banner.getStringExtra("url"));

        // the banner turns by itself every 3 s, its title follows
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Idling 3100 ms, just past the 3 s period, must move the pager to page 1 and switch the
        // title.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("头条专题2：本周精选", bannerTitle.getText().toString());

        // idle at the end of the list: page 2 is appended
        Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 appends two rows, taking the count from 11 to 13.
        waitUntil(() -> list.getCount() == 13 && list.getChildCount() == 13);
        assertTrue(texts(list).contains("新一代定位追踪方案亮相\n"));

        // a row (below the banner header) opens the article page
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals("全景直播首次走进音乐节现场", row.getStringExtra("tilte"));
        // The row's intent is replayed into NewsActivity, whose WebView must load the article URL
        // with "&view=app" added and with JavaScript on.
        NewsActivity article = Robolectric.buildActivity(NewsActivity.class, row).setup().get();
        assertEquals("资讯", ((TextView) article.findViewById(R.id.toobar_title)).getText().toString());
        WebView web = article.findViewById(R.id.webView);
        assertEquals("http://api.example/home/vr/zx_detail?id=102&view=app", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
