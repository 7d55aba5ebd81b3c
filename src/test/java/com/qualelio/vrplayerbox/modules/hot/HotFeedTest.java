/*
 * Hosts HotFragment, picks the pager page whose category is "98", and drives its RecyclerView
 * rows. The test covers inline playback that records history and stops when hidden, liking behind
 * the login gate, and a like update from a posted ClickZanEvent. It also covers paging on scroll,
 * pull-to-refresh back to page 1, and opening the uploader page. Server state, the login singleton
 * and the HistoryInfo table are reset first, so counts and the first history entry are
 * predictable.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickZanEvent;
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.HotApi;
import stubserver.StubServer;
import stubserver.UserApi;

import static com.qualelio.vrplayerbox.FragmentTestSupport.host;
import static com.qualelio.vrplayerbox.FragmentTestSupport.idle;
import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotFeedTest {
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * wait for a non-null holder first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String zan(RecyclerView list) {
        return ((TextView) row(list, 0).findViewById(R.id.af_tv_feeds_zan_num)).getText().toString();
    }

    /** Category tabs; the first feed plays inline, likes (sign-in first), loads more, refreshes, opens the uploader. */
    @Test
    public void feedPlayLikeMoreRefresh() throws Exception {
        StubServer.start();
        HotApi.reset();
        UserApi.reset();
        LoginUserInfo.getInstance().reset();
        DataSupport.deleteAll(HistoryInfo.class);
        HotFragment fragment = new HotFragment();
        FragmentActivity a = host(fragment);
        NoScrollViewPager pager = a.findViewById(R.id.hot_viewpager);
        // The pager adapter appears only after the categories arrive from the server.
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        VideoListLayout feed = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("98".equals(((VideoListLayout) pager.getChildAt(i)).category)) feed = (VideoListLayout) pager.getChildAt(i);
        }
        RecyclerView list = feed.findViewById(R.id.video_list);
        // The first page holds three clips.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        // The row texts read, in view order: duration, title, uploader, like count, the comment
        // label and the comment count.
        assertTrue(texts(row(list, 0)).startsWith("01:35\n雪山日出延时摄影\n旅行日记\n12\n评论\n1\n"));

        // 点封面：行内播放，记入观看历史；页面隐藏时停播
        View cover = row(list, 0).findViewById(R.id.showview);
        cover.performClick();
        assertEquals(View.GONE, cover.getVisibility());
        VideoPlayView player = (VideoPlayView) ((ViewGroup) row(list, 0).findViewById(R.id.layout_video)).getChildAt(0);
        waitUntil(player::isPlay);
        // The history table was emptied at the start, so entry 0 is this clip.
        assertEquals("2001", DataSupport.findAll(HistoryInfo.class).get(0).getVideoId());
        // Hiding the fragment must stop playback; showing it again restores the page for the steps
        // that follow.
        a.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        assertFalse(player.isPlay());
        a.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();

        // 未登录点赞：提示并转登录页
        row(list, 0).findViewById(R.id.af_layout_zan).performClick();
        waitUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((TextView) login.findViewById(R.id.phon_et)).setText("13800138000");
        ((TextView) login.findViewById(R.id.pass_et)).setText("abc12345");
        login.findViewById(R.id.loading_tv).performClick();
        waitUntil(login::isFinishing);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // After login, the row is rebound before it is tapped again; the count goes from 12 to 13.
        row(list, 0).findViewById(R.id.af_layout_zan).performClick();
        waitUntil(() -> "13".equals(zan(list)));

        // 详情页点赞后发来的 ClickZanEvent 换下列表里的同一条
        EventBus.getDefault().post(new ClickZanEvent(new ClipVideoBean(1, "2001", "雪山日出延时摄影", "", 95L, "14", "1", "", 1, 0, 1, "", "旅行日记", 1200)));
        // The event's clip has id 2001 and like count 14; the list swaps in this clip for its
        // matching row.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null && "14".equals(zan(list)));

        // 滑到底：下一页；下拉：回到第 1 页
        list.smoothScrollToPosition(2);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(0);
        idle();
        PullRefreshLayout refresh = feed.findViewById(R.id.refresh);
        // A synthetic drag from y=10 to y=400 in 50 ms steps (down, two moves, up) pulls the
        // layout to refresh, which reloads page 1 and brings the count back to 3.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);

        // 点上传者：上传者页，带着这条短视频
        row(list, 0).findViewById(R.id.ll_upload).performClick();
        // The uploader screen receives the clip as the parcelable clipVideoBean extra.
        Intent up = shadowOf(a).getNextStartedActivity();
        assertEquals(UploaderActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("旅行日记", ((ClipVideoBean) up.getParcelableExtra("clipVideoBean")).getUploader_name());
    }
}
