/*
 * Drives the uploader screen under Robolectric: it builds the activity with a ClipVideoBean extra,
 * waits for its list to fill, checks the head row and the clip rows, then clicks a clip and reads
 * the intent the activity started. Server and login state are reset first so the list depends only
 * on the fixed stub data.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.media.HotActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HotApi;
import stubserver.StubServer;

import static com.qualelio.vrplayerbox.FragmentTestSupport.texts;
import static com.qualelio.vrplayerbox.FragmentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploaderActivityTest {
    /** Opened from a feed row: the uploader's head, the uploader's clips from the server; a clip opens its detail. */
    @Test
    public void uploaderHeadClipsAndDetail() throws Exception {
        // Stub data and the login singleton are reset before the activity is built, so nothing
        // left by an earlier test changes what the list shows.
        StubServer.start();
        HotApi.reset();
        LoginUserInfo.getInstance().reset();
        ClipVideoBean clip = new ClipVideoBean(1, "2001", "雪山日出延时摄影", "", 95L, "12", "1", "", 0, 0, 1,
                "http://api.mall.example/img/avatar.png", "旅行日记", 1200);
        UploaderActivity a = Robolectric.buildActivity(UploaderActivity.class, new Intent().putExtra("clipVideoBean", clip)).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // Three rows are expected: the head at position 0, then two clips. Both the adapter count
        // and the laid-out children are awaited because the list fills asynchronously.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("旅行日记", ((TextView) list.getChildAt(0).findViewById(R.id.name_head)).getText().toString());
        String rows = texts(list);
        // endsWith skips the head row's texts. The clip passed in the intent comes first, followed
        // by the other clip.
        assertTrue(rows, rows.endsWith("雪山日出延时摄影\n1200次播放\n古镇夜景\n300次播放\n"));

        // Child 2 is the second clip row, and its id, 2003, must travel as the video_id extra.
        list.getChildAt(2).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(HotActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2003", detail.getStringExtra("video_id"));
    }
}
