/*
 * Robolectric tests of the multi-part video player against the stub server's play API. Each test
 * writes the series state into shared preferences with series, opens VideoPlayerActivity or
 * Video2PlayerActivity on a part's address, and waits in closeAdWhenReady for the pre-roll ad and
 * a prepared video. Short clips are then run past their end by advancing the main looper, and the
 * tests check which part is opened next, what is reported to the server and what stays in
 * preferences.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import com.qualelio.vrplayerbox.CoreTestSupport;

import java.util.concurrent.Callable;

import stubserver.PlayApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Parts 1 and 2 of video 1001; the tests expect durations of 00:03 and 00:02 for them.
     */
    static final String PART1 = "http://api.player.example/media/1001-1.mp4", PART2 = "http://api.player.example/media/1001-2.mp4";

    @Before
    public void setUp() {
        StubServer.start();
        LoginUserInfo.getInstance().reset();
        // videoFormat is static and one test expects the player to set it to 2, so it is put back
        // to 0 before every test.
        VideoPlayerActivity.videoFormat = 0;
    }

    static void series(String isTV, String path, String total, String videoId) {
        Context c = RuntimeEnvironment.getApplication();
        // Tests write path as the current part and totalPath as the part count; for example "1",
        // "1", "2" is part 1 of two, after which the first test expects path to become "2".
        SharePreferenceUtil.putString(c, "isTV", isTV);
        SharePreferenceUtil.putString(c, "path", path);
        SharePreferenceUtil.putString(c, "totalPath", total);
        SharePreferenceUtil.putString(c, "video_id", videoId);
    }

    /** As PlayerActivity.start builds it. */
    static <T extends PlayerActivity> T open(Class<T> cls, String url, String videoId) {
        // The address goes in as the intent data and the id as the videoId extra;
        // setup().visible() takes the activity through create, start and resume and attaches its
        // window so views can be clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).setData(Uri.parse(url)).putExtra("videoId", videoId);
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        CoreTestSupport.waitUntil(condition);
    }

    static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The pre-roll ad shows while the video prepares paused behind it; closing the ad plays it. */
    static void closeAdWhenReady(PlayerActivity a, String duration) throws Exception {
        // Both conditions are waited for: the close control appears with the ad, while the
        // duration text reads the expected value once the clip has been prepared behind it.
        waitUntil(() -> a.findViewById(R.id.real_close_ad).getVisibility() == View.VISIBLE && duration.equals(text(a, R.id.changdu_tv)));
        assertFalse(a.mediaPlayer.getPlayer().isPlaying());
        a.findViewById(R.id.real_close_ad).performClick();
        assertTrue(a.mediaPlayer.getPlayer().isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.gl_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_paly).getVisibility());
    }

    @Test
    public void playsAPartThenOpensTheNextPartFromTheServer() throws Exception {
        series("1", "1", "2", "1001");
        PlayerActivity.currentVideoName = "星空漫游";
        VideoPlayerActivity a = open(VideoPlayerActivity.class, PART1, "1001");
        // The title is the stored video name, a dash and the part number kept in path.
        assertEquals("星空漫游-1", text(a, R.id.ap_contoller_title));
        closeAdWhenReady(a, "00:03");

        // 2D/VR and single/dual screen buttons switch the VR library
        a.findViewById(R.id.mode_2d_vr).performClick();
        // Each click of the 2D/VR button toggles the projection mode, first to 201 and then back
        // to 207.
        assertEquals(201, a.vrLibrary.getProjectionMode());
        a.findViewById(R.id.ping_1_2).performClick();
        assertEquals(MDVRLibrary.DISPLAY_MODE_GLASS, a.vrLibrary.getDisplayMode());
        a.findViewById(R.id.mode_2d_vr).performClick();
        assertEquals(207, a.vrLibrary.getProjectionMode());

        // completion asks /api/play/realurl for part 2 and hands it to Video2PlayerActivity
        int reports = PlayApi.count("/api/play/report", "1001");
        // Advancing the main looper 4 seconds runs the 3-second clip past its end, which triggers
        // the completion handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The report count taken beforehand makes the wait require a new /api/play/report call,
        // not one left from an earlier test.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null && PlayApi.count("/api/play/report", "1001") > reports);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Video2PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PART2, next.getDataString());
        assertEquals("2", SharePreferenceUtil.getString(a, "path", ""));
        assertEquals(2, VideoPlayerActivity.videoFormat);
        assertTrue(a.isFinishing());
    }

    @Test
    public void closingTheExitAdItselfClosesTheExitDialog() throws Exception {
        series("0", "0", "1", "1001");
        VideoPlayerActivity a = open(VideoPlayerActivity.class, PART1, "1001");
        closeAdWhenReady(a, "00:03");
        // The back key does not close the player at once; it pauses the video and shows an exit
        // dialog holding an ad view.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(a.mediaPlayer.getPlayer().isPlaying());
        // the ad SDK reports its own close control as onADClosed
        a.onADClosed((NativeExpressADView) ((ViewGroup) dialog.findViewById(R.id.container)).getChildAt(0));
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aRefusedNextPartKeepsTheStoredPart() throws Exception {
        // The stored video id 1099 differs from the 1001 being played; the test expects the
        // next-part request to start nothing and to leave path at "1".
        series("1", "1", "2", "1099");
        VideoPlayerActivity a = open(VideoPlayerActivity.class, PART1, "1001");
        closeAdWhenReady(a, "00:03");
        a.findViewById(R.id.nextButton).performClick();
        // A fixed second of idling gives the server reply time to arrive, since there is no
        // visible change to wait for.
        CoreTestSupport.idleFor(1000);
        assertEquals("1", SharePreferenceUtil.getString(a, "path", ""));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aBrokenAddressIsReportedToTheServer() throws Exception {
        series("0", "0", "1", "1002");
        int before = PlayApi.count("/api/play/urlreport", "1002");
        // The stub server cannot serve this address, so preparing fails; the test expects a
        // network error toast and an /api/play/urlreport call for video 1002.
        VideoPlayerActivity a = open(VideoPlayerActivity.class, "http://api.player.example/media/gone.mp4", "1002");
        waitUntil(() -> "网络错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && PlayApi.count("/api/play/urlreport", "1002") > before);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void theLastPartClosesThePlayerWhenItEnds() throws Exception {
        // path equals totalPath, so this is the last part: completion must finish the player
        // without starting another.
        series("1", "2", "2", "1001");
        PlayerActivity.currentVideoName = "星空漫游";
        Video2PlayerActivity a = open(Video2PlayerActivity.class, PART2, "1001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.nextButton).getVisibility());
        closeAdWhenReady(a, "00:02");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aPartTheServerCannotGiveIsNotSkipped() throws Exception {
        series("1", "2", "3", "1001");
        PlayerActivity.currentVideoName = "星空漫游";
        Video2PlayerActivity a = open(Video2PlayerActivity.class, PART2, "1001");
        closeAdWhenReady(a, "00:02");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the server has no part 3 (ret 1): the stored part stays 2, so the next try asks for 3 again
        CoreTestSupport.idleFor(500);
        assertEquals("2", SharePreferenceUtil.getString(a, "path", ""));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
