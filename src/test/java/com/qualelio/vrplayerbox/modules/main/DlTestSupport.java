/*
 * Shared helpers for the download tests: a wait that delegates to CoreTestSupport, the location of
 * the clip file under the stub server's data directory, a way to register a file as a video in the
 * media store, and a whole-file read for byte comparisons.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import com.qualelio.vrplayerbox.CoreTestSupport;

import java.util.concurrent.Callable;


/** Waiting for other threads, and videos in the media store (LocationActivityTest.MediaProvider). */
class DlTestSupport {
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        CoreTestSupport.waitUntil(condition);
    }

    static File clip() {
        return new File(System.getProperty("stubserver.data"), "download/clip.mp4");
    }

    static void addVideo(File file) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // The duration is fixed at 3000, while the size and path come from the file itself.
        v.put(MediaStore.Video.Media.DURATION, 3000);
        v.put(MediaStore.Video.Media.SIZE, file.length());
        v.put(MediaStore.Video.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }
}
