/*
 * Opens HotActivity for video 2001 against StubServer's HotApi and UserApi. It checks the loaded
 * clip fields and comments, inline playback, and the login gate on liking. It also checks that
 * like, collect and comment calls made after login persist on the server when a fresh activity is
 * opened. Events is registered on the default EventBus so that the like counts and collect states
 * posted along the way can be checked in order.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.HotActivity;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickCollectEvent;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickZanEvent;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.HotApi;
import stubserver.StubServer;
import stubserver.UserApi;

import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {
    /**
     * EventBus requires subscriber methods to be public; the two on methods are told apart by
     * their event type.
     */
    public static class Events {
        final List<String> zan = new ArrayList<>(), collect = new ArrayList<>();

        @Subscribe
        public void on(ClickZanEvent e) {
            zan.add(e.clipVideo.getLikeNum());
        }

        @Subscribe
        public void on(ClickCollectEvent e) {
            // Records title plus favorite flag: "…1" after collecting, "…0" after uncollecting.
            collect.add(e.clipVideo.getTitle() + e.clipVideo.getIsFavorite());
        }
    }

    /** Opened with a video_id as the collect list does; the clip and its comments come from the server. */
    private static HotActivity open() throws Exception {
        // visible() lays out the views. The wait ends only once both the title and at least one
        // comment have arrived from the server.
        HotActivity a = Robolectric.buildActivity(HotActivity.class, new Intent().putExtra("video_id", "2001")).setup().visible().get();
        ListView list = a.findViewById(R.id.hot_comment_list);
        waitUntil(() -> ((TextView) a.findViewById(R.id.hot_title)).getText().length() > 0 && list.getCount() > 0);
        return a;
    }

    private static String text(HotActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clipCommentsLikeCollectAndLogin() throws Exception {
        StubServer.start();
        // Resets server-side likes, collects and comments, and the logged-in user, so the counts
        // start at 12 likes and 1 comment.
        HotApi.reset();
        UserApi.reset();
        LoginUserInfo.getInstance().reset();
        Events events = new Events();
        EventBus.getDefault().register(events);

        HotActivity a = open();
        assertEquals("雪山日出延时摄影", text(a, R.id.hot_title));
        assertEquals("旅行日记", text(a, R.id.hot_uploader_name));
        assertEquals("12", text(a, R.id.hot_zan_num));
        assertEquals("评论(1)", text(a, R.id.hot_comment_num));
        assertTrue(texts(a.findViewById(R.id.hot_comment_list)).contains("山里人\n2017-06-01 08:30\n太壮观了"));
        // Tapping the poster hides it and inserts a VideoPlayView as the container's second child.
        a.findViewById(R.id.hot_poster).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.hot_poster).getVisibility());
        assertTrue(((android.view.ViewGroup) a.findViewById(R.id.hot_video_container)).getChildAt(1) instanceof VideoPlayView);

        // 未登录点赞：转登录页，服务器不变
        a.findViewById(R.id.hot_zan).performClick();
        // Polls until the LoginActivity start appears; each call consumes one started intent.
        waitUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No like event is posted without a login.
        assertTrue(events.zan.isEmpty());

        // Robolectric does not launch started activities, so the login screen is built by hand.
        // Its finishing marks the sign-in as done.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((TextView) login.findViewById(R.id.phon_et)).setText("13800138000");
        ((TextView) login.findViewById(R.id.pass_et)).setText("abc12345");
        login.findViewById(R.id.loading_tv).performClick();
        waitUntil(login::isFinishing);

        // A new activity is opened so that it reads the logged-in state.
        HotActivity b = open();
        b.findViewById(R.id.hot_zan).performClick();
        // The like count goes from 12 to 13.
        waitUntil(() -> "13".equals(text(b, R.id.hot_zan_num)));
        b.findViewById(R.id.hot_collect).performClick();
        waitUntil(() -> b.findViewById(R.id.hot_collect).isSelected());
        ((EditText) b.findViewById(R.id.hot_comment_edit)).setText("日出真美");
        b.findViewById(R.id.hot_comment_send).performClick();
        waitUntil(() -> "评论(2)".equals(text(b, R.id.hot_comment_num)) && ((ListView) b.findViewById(R.id.hot_comment_list)).getCount() == 2);
        // The new comment is listed first, under the logged-in user's name.
        assertTrue(texts(b.findViewById(R.id.hot_comment_list)).startsWith("看片达人\n"));
        // Exactly one like event and one collect event were posted.
        assertEquals("[13]", events.zan.toString());
        assertEquals("[雪山日出延时摄影1]", events.collect.toString());

        // 服务器记住了点赞、收藏、评论；再点收藏即取消
        HotActivity c = open();
        // Reopening shows that the server kept the like, the collect and the comment.
        assertEquals("13", text(c, R.id.hot_zan_num));
        assertTrue(c.findViewById(R.id.hot_collect).isSelected());
        assertTrue(texts(c.findViewById(R.id.hot_comment_list)).contains("日出真美"));
        c.findViewById(R.id.hot_collect).performClick();
        waitUntil(() -> !c.findViewById(R.id.hot_collect).isSelected());
        // Uncollecting posts a second event with flag 0.
        assertEquals("[雪山日出延时摄影1, 雪山日出延时摄影0]", events.collect.toString());
        EventBus.getDefault().unregister(events);
    }
}
