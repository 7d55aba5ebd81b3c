/*
 * Tests the local video list. A ContentProvider is registered under the media store authority and
 * serves back the rows the test inserts. Three video rows are added and read permission is granted
 * before LocationActivity is built. The 1999 ms clip is not listed, and the row whose file is
 * missing is dropped with a toast when tapped. The remaining row opens VideoPlayerActivity, which
 * is then built from that intent and run until its ad can be closed.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.qualelio.vrplayerbox.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * Each test gets a fresh folder holding the copied video; the deleted row's path points into
     * it but its file is never created.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The media store: rows the test inserts, every column of them returned by a query. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order, and insert returns the row's 1-based position as its
         * id.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are taken from the first inserted row, so a query needs at least one row and
            // every row must use the same keys. Projection, selection and sort are ignored, so the
            // activity gets all rows in insertion order.
            String[] cols = rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Inserts one video row carrying every column the provider will return; SIZE is the file's
     * length, which File.length reports as 0 for a path that does not exist.
     */
    static void addVideo(Application app, String title, String path, int durationMs, long dateTaken) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media._ID, 0);
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.ALBUM, "");
        v.put(MediaStore.Video.Media.ARTIST, "");
        v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.SIZE, new File(path).length());
        v.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void listsLongEnoughVideosNewestFirstAndPlaysOne() throws Exception {
        StubServer.start();
        PlayerTest.series("0", "0", "1", "0");
        File video = tmp.newFile("seaside.mp4");
        // Copies a media file from the stub server's data folder, so the listed file is real and
        // has a length.
        Files.copy(new File(System.getProperty("stubserver.data"), "static/api.player.example/media/1002-1.mp4").toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered before any insert, so both the inserts and the activity's
        // query reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Dates taken are 200, 300 and 400. Newest first would put blink at the top, but that 1999
        // ms clip is left out, so deleted (300) heads the list ahead of seaside (200).
        addVideo(app, "seaside", video.getPath(), 4000, 200);
        addVideo(app, "blink", video.getPath(), 1999, 400);
        addVideo(app, "deleted", tmp.getRoot() + "/deleted.mp4", 5000, 300);
        // Read permission is granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // Waits for both the item count and a laid-out holder at position 1, so that both rows
        // exist before any click.
        PlayerTest.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("deleted", ((LocalFile) a.manager.getAdapter().getData().get(0)).getName());

        // a file that is gone is dropped from the list
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The toast uses the delete_success string, and the row count drops to one.
        assertEquals(a.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());

        // Rows are laid out again after the removal, so the test waits for a holder at position 0
        // before clicking it.
        PlayerTest.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getDataString());
        // The static currentVideoName is set from the tapped row before the player starts.
        assertEquals("seaside", PlayerActivity.currentVideoName);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().visible().get();
        // The player is built from the very intent the list started, so it plays the copied file.
        PlayerTest.closeAdWhenReady(player, "00:04");
    }
}
