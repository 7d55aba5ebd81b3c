/*
 * Exercises the video detail screen against the stub server. Two helpers do the common work: one
 * opens a detail page and waits for its title, and the other collects the next started intent of a
 * given class. The first test walks a film's page through play, the history record, a download to
 * a file identical to the served one, the login gate on collect, a series' part grid and other
 * films. The second checks that a reload after logout replaces the part pager instead of appending
 * to it. Each test resets server and login state, and database state where downloads are involved.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.DownloadVideoInfo;
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.main.downloadActivity;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;
import com.qualelio.vrplayerbox.modules.main.wifi.connect.Constant;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.HotApi;
import stubserver.StubServer;

import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    /**
     * Builds the activity with the video_id extra and returns once the title text is non-empty,
     * which is taken as the sign that the detail has been bound.
     */
    private static VideoDetailActivity open(String id) throws Exception {
        Intent intent = new Intent().putExtra("video_id", id);
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().visible().get();
        TextView title = a.findViewById(R.id.video_detail_title);
        waitUntil(() -> title.getText().length() > 0);
        return a;
    }

    /**
     * Polls the activity's started-intent queue until an intent for cls appears. Intents for other
     * classes are consumed and dropped on the way, so calls must ask for classes in the order they
     * were started. A one-slot array carries the match out of the lambda because locals captured
     * by a lambda must be effectively final.
     */
    private static Intent started(VideoDetailActivity a, Class<?> cls) throws Exception {
        Intent[] out = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) out[0] = i;
            return out[0] != null;
        });
        return out[0];
    }

    /** A film's page from the server; play, download until finished in the downloads list, collect needs login; a series
     * plays the tapped part; other films of the cinema open and play. */
    @Test
    public void filmPlaysDownloadsAndSeriesPlaysPart() throws Exception {
        StubServer.start();
        HotApi.reset();
        LoginUserInfo.getInstance().reset();
        // Earlier download records are cleared so the lookup below finds only this film's row. The
        // StatFs stats give external storage plenty of reported free space before the download is
        // tried.
        DataSupport.deleteAll(DownloadVideoInfo.class);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        VideoDetailActivity film = open("1002");
        String page = texts(film.findViewById(R.id.scroll_layout));
        assertTrue(page, page.contains("海底世界\n") && page.contains("2016\n30分钟\n澳大利亚\n自然\n") && page.contains("星空漫游"));
        assertEquals(View.GONE, film.findViewById(R.id.videodetail_xuanji_lay).getVisibility());

        film.findViewById(R.id.video_detail_play).performClick();
        assertEquals("http://api.player.example/media/1002-1.mp4", started(film, VideoPlayerActivity.class).getDataString());
        // Playing also writes a HistoryInfo row for the id, here with video type 2.
        assertEquals(2, DataSupport.where("video_id=?", "1002").find(HistoryInfo.class).get(0).getVideoType());

        film.findViewById(R.id.download).performClick();
        Intent downloads = started(film, downloadActivity.class);
        assertEquals("海底世界.mp4", DataSupport.where("video_id=?", "1002").find(DownloadVideoInfo.class).get(0).getName());
        // The started intent is replayed into a real downloadActivity, whose list is polled until
        // the row shows the finished text. The saved file must then match the served file byte for
        // byte.
        View list = Robolectric.buildActivity(downloadActivity.class, downloads).setup().visible().get().findViewById(R.id.res_lv);
        waitUntil(() -> texts(list).contains("下载完成"));
        File served = new File(System.getProperty("stubserver.data"), "static/api.player.example/media/1002-1.mp4");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(Constant.videoDir, "海底世界.mp4").toPath()));

        film.findViewById(R.id.collect).performClick();
        // With no logged-in user, collect opens the login screen and shows a toast instead of
        // collecting.
        started(film, LoginActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        VideoDetailActivity series = open("1001");
        ViewPager parts = series.findViewById(R.id.videodetail_viewPager);
        // Both parts sit under a single tab labelled 1-2, and its page holds a grid.
        assertEquals("1-2", texts(series.findViewById(R.id.tab_layout)).trim());
        GridView grid = (GridView) parts.getChildAt(0);
        // Clicking grid position 1 plays the second part, whose URL ends in 1001-2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("http://api.player.example/media/1001-2.mp4", started(series, VideoPlayerActivity.class).getDataString());

        // Each triple is an id, the title expected on its page, and the media file its play button
        // must open.
        for (String[] f : new String[][]{{"1004", "极光之夜", "1001-1"}, {"1006", "火山纪行", "1002-1"}}) {
            VideoDetailActivity other = open(f[0]);
            assertEquals(f[1], ((TextView) other.findViewById(R.id.video_detail_title)).getText().toString());
            other.findViewById(R.id.video_detail_play).performClick();
            assertEquals("http://api.player.example/media/" + f[2] + ".mp4", started(other, VideoPlayerActivity.class).getDataString());
        }
    }

    /** Logging out reloads a series' page; its part tabs and pages are built anew, not added to the old ones. */
    @Test
    public void seriesReloadKeepsOneSetOfParts() throws Exception {
        StubServer.start();
        HotApi.reset();
        LoginUserInfo.getInstance().reset();
        VideoDetailActivity series = open("1001");
        ViewPager parts = series.findViewById(R.id.videodetail_viewPager);
        PagerAdapter first = parts.getAdapter();
        // Calling the logout handler directly reloads the page, and the adapter changing identity
        // marks the rebuild as done.
        series.logoutRefreshEvent(new LogoutRefreshEvent());
        waitUntil(() -> parts.getAdapter() != first);
        assertEquals("1-2", texts(series.findViewById(R.id.tab_layout)).trim());
        // One tab label and one page show that the old parts were not kept alongside the new ones.
        assertEquals(1, parts.getAdapter().getCount());
    }
}
