/*
 * Checks the phone's local-video screen. It reads videos from MediaStore and lists only the .mp4
 * and .ts files. Tapping an item starts VideoPlayerActivity with the file path as data, sets
 * PlayerActivity.currentVideoName and resets the static videoFormat. With storage unmounted the
 * list is simply empty.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.LocationActivityTest;
import com.qualelio.vrplayerbox.modules.video.PlayerActivity;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.qualelio.vrplayerbox.modules.main.DlTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhonLocalActivityTest {
    /**
     * Real temporary files give each video an actual path that the play intent is compared
     * against.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsMp4AndTsVideosAndPlaysOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the MediaStore provider from LocationActivityTest, so the rows addVideo
        // inserts are what the screen's query returns.
        Robolectric.setupContentProvider(LocationActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        addVideo(tmp.newFile("海边.mp4"));
        addVideo(tmp.newFile("live.ts"));
        // The .avi row is in MediaStore too but must be filtered out, which leaves two list rows.
        addVideo(tmp.newFile("old.avi"));

        PhonLocalActivity a = Robolectric.buildActivity(PhonLocalActivity.class).setup().visible().get();
        assertEquals(a.getString(R.string.phon_local), ((TextView) a.findViewById(R.id.toobar_title)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.data_lv);
        // Loading is asynchronous, so the test waits for exactly two rows; live.ts is the second.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("live.ts", ((TextView) list.getChildAt(1).findViewById(R.id.nametv)).getText().toString());

        // Set to a non-zero value first, so the final assertion proves that the tap resets it to
        // 0.
        VideoPlayerActivity.videoFormat = 2;
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(tmp.getRoot(), "海边.mp4").getPath(), play.getDataString());
        assertEquals("海边.mp4", PlayerActivity.currentVideoName);
        assertEquals(0, VideoPlayerActivity.videoFormat);
    }

    /** With no external storage mounted the screen opens on an empty list instead of crashing. */
    @Test
    public void opensEmptyWhenStorageIsNotMounted() throws Exception {
        // The state is set before the activity is built, so the screen sees unmounted storage when
        // it loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PhonLocalActivity a = Robolectric.buildActivity(PhonLocalActivity.class).setup().visible().get();
        assertEquals(0, ((ListView) a.findViewById(R.id.data_lv)).getCount());
    }
}
