/*
 * Checks VideoInfoActivity against the stub server in one scenario whose steps depend on each
 * other. The login flag and user id are written to preferences first. A resource the server lacks
 * is then opened to show that play starts nothing. Resource 1001 is then loaded and its play,
 * favourite and follow buttons are driven, with SearchApi reading the server's play counts and
 * marks to show what each click sent. Finally the same controller receives a new intent, and the
 * page loads the other resource.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.modules.video.VideoInfoActivity;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.SearchApi;
import stubserver.StubServer;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the old video detail page opened from search. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoActivityTest {
    /**
     * Reads a TextView's text by id as a plain string, for use in polling conditions and
     * assertions.
     */
    private static String text(VideoInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The detail shows; play reports the play and opens the player on the video's link in its VR format;
     * favourite asks for sign-in, then favourite and follow toggle on the server; a new intent loads its own resource. */
    @Test
    public void detailPlaysAndMarks() throws Exception {
        StubServer.start();
        Context c = RuntimeEnvironment.getApplication();
        // Starts signed out so the first favourite tap goes to the login screen; the server marks
        // are recorded under the user id set here.
        SharePreferenceUtil.putBoolean(c, PreferenceKeys.IS_LOGGED_IN, false);
        SharePreferenceUtil.putString(c, PreferenceKeys.USER_ID, "search-u1");
        // a resource the server no longer has: play does nothing, as there is no link
        Intent gone = new Intent(c, VideoInfoActivity.class).putExtra("id", "9999").putExtra("type", "video");
        VideoInfoActivity g = Robolectric.buildActivity(VideoInfoActivity.class, gone).setup().visible().get();
        g.findViewById(R.id.play).performClick();
        // No activity is started because the play button found no link for the missing resource.
        assertNull(shadowOf(g).getNextStartedActivity());

        Intent intent = new Intent(c, VideoInfoActivity.class).putExtra("id", "1001").putExtra("type", "video");
        // The controller is kept so that a new intent can later be delivered to the same activity.
        ActivityController<VideoInfoActivity> controller = Robolectric.buildActivity(VideoInfoActivity.class, intent).setup().visible();
        VideoInfoActivity a = controller.get();
        waitUntil(() -> "星空漫游".equals(text(a, R.id.title)));
        assertEquals("8.6评分", text(a, R.id.count_tv));
        assertEquals("天文台", text(a, R.id.user));
        assertEquals(View.GONE, a.findViewById(R.id.ll_down).getVisibility());
        // The shown play count is the base of 1520 plus the plays the server has recorded, read
        // here before playing; for example, 3 recorded plays show "播放量 1523".
        int plays = SearchApi.plays("1001");
        assertEquals("播放量 " + (1520 + plays), text(a, R.id.tvMsg));

        // videoFormat is a static shared with the player, so it is reset to 0 first; a value of 2
        // after the click proves the page set it from the video's format.
        VideoPlayerActivity.videoFormat = 0;
        a.findViewById(R.id.play).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.player.example/media/1001-1.mp4", next.getDataString());
        assertEquals("1001", next.getStringExtra("videoId"));
        assertEquals(2, VideoPlayerActivity.videoFormat);
        // The play report is sent asynchronously, so the test polls until the server count rises
        // by exactly one.
        waitUntil(() -> SearchApi.plays("1001") == plays + 1);

        a.findViewById(R.id.cllt_btn).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent names this page under the info extra.
        assertEquals("VideoInfoActivity", next.getStringExtra("info"));

        // Setting the flag in preferences is enough for the next tap to go to the server instead
        // of the login screen.
        SharePreferenceUtil.putBoolean(c, PreferenceKeys.IS_LOGGED_IN, true);
        a.findViewById(R.id.cllt_btn).performClick();
        // Both the button's selected state and the server mark must be set before the toast is
        // checked.
        waitUntil(() -> a.findViewById(R.id.cllt_btn).isSelected() && SearchApi.marked("favorite", "search-u1", "1001"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.follow_btn).performClick();
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The follow mark is recorded under id 21 rather than the video id.
        assertTrue(SearchApi.marked("follow", "search-u1", "21"));
        // A second favourite tap toggles it off, both on the button and on the server.
        a.findViewById(R.id.cllt_btn).performClick();
        waitUntil(() -> !a.findViewById(R.id.cllt_btn).isSelected());
        assertFalse(SearchApi.marked("favorite", "search-u1", "1001"));

        // reused through a new intent, the page shows the new resource
        controller.newIntent(new Intent(c, VideoInfoActivity.class).putExtra("id", "1002").putExtra("type", "video"));
        waitUntil(() -> "海底世界".equals(text(a, R.id.title)));
    }
}
