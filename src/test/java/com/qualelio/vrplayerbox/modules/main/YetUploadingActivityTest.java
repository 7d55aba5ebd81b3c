/*
 * Exercises the received-files screen on the MyVRVideo folder in external storage. The first test
 * seeds a video and a text file, then checks three things: tapping plays the video in
 * VideoPlayerActivity, the other file opens through ACTION_VIEW with a content URI, and a
 * confirmed long press deletes a file. The second test opens the screen with storage unmounted.
 * Storage state is set through ShadowEnvironment before each activity is built, because the screen
 * reads it while being set up.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.qualelio.vrplayerbox.modules.main.DlTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YetUploadingActivityTest {

    @Test
    public void listsReceivedFilesPlaysOpensAndDeletes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "MyVRVideo");
        dir.mkdirs();
        File video = new File(dir, "旅行.mp4");
        Files.copy(clip().toPath(), video.toPath());
        File note = new File(dir, "note.txt");
        Files.write(note.toPath(), "hello".getBytes());

        YetUploadingActivity a = Robolectric.buildActivity(YetUploadingActivity.class).setup().visible().get();
        ListView list = (ListView) a.findViewById(R.id.res_lv);
        // Both the adapter count and the laid-out child count are awaited, because the clicks
        // below need a view for each row.
        waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.null_ll).getVisibility());
        // The row order is not assumed: v is 0 when the first row shows "旅行.mp4" and 1 otherwise,
        // so 1 - v is the text file's row.
        int v = list.getChildAt(0).findViewById(R.id.file_title) != null
                && "旅行.mp4".equals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.file_title)).getText().toString()) ? 0 : 1;

        // a video plays in the app's player, another file opens in whatever app views it
        VideoPlayerActivity.videoFormat = 2;
        // videoFormat was set to 2 just before, so the later assertion of 0 proves that starting
        // the player reset it.
        list.performItemClick(list.getChildAt(v), v, v);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + video.getAbsolutePath(), play.getDataString());
        assertEquals(0, VideoPlayerActivity.videoFormat);
        list.performItemClick(list.getChildAt(1 - v), 1 - v, 1 - v);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The non-video file must go out as a content URI with MIME type text/plain, not as a file
        // URI.
        assertEquals("content", view.getData().getScheme());

        // a long press asks, then deletes the file
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(v), v, v);
        // The confirmation is taken as the latest shown dialog, and its message must be
        // confirm_dialog_msg.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirm_dialog_msg), shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the deletion,
        // toast and adapter update are finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(a.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // One row remains: only the video was removed.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** With no external storage mounted the screen opens on its empty notice instead of crashing. */
    @Test
    public void opensEmptyWhenStorageIsNotMounted() {
        // With MEDIA_UNMOUNTED, the null_ll notice must be visible right after setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        YetUploadingActivity a = Robolectric.buildActivity(YetUploadingActivity.class).setup().visible().get();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.null_ll).getVisibility());
    }
}
