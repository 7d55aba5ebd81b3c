/*
 * Drives WelcomeActivity through start-up. It copies the native library named by the
 * ac.stub.library property into the files folder as libac.so and resets com.alrovel.Util's static
 * initialized flag. It then checks that building the activity writes the expected first line to
 * ac_stub.log. Next it waits for the fetched H5 and live URLs to land in shared preferences.
 * Finally, after two seconds of main-looper time, it checks that MainActivity was started with tab
 * ids 1 to 4 and that the welcome screen is finishing.
 */
package com.qualelio.vrplayerbox;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: start-up event, tab configuration fetch, then the main screen with all four tabs. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startsUpFetchesConfigurationThenOpensMain() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Files.copy throws if libac.so already exists, so this depends on each test getting a
        // fresh data folder.
        Files.copy(Paths.get(System.getProperty("ac.stub.library")), new File(app.getFilesDir(), "libac.so").toPath());
        // The flag is a static AtomicBoolean; setting it to false makes this test begin from the
        // uninitialised state.
        Field initialized = Class.forName("com.alrovel.Util").getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The log line is tab-separated and is already present right after setup, before any
        // waiting.
        assertEquals("exec\tnull\tnull", Files.readAllLines(new File(app.getFilesDir(), "ac_stub.log").toPath()).get(0));
        waitUntil(() -> !SharePreferenceUtil.getString(app, "msg_url", "").isEmpty());
        assertEquals("http://www.videobox.example/h5/news/index.html", SharePreferenceUtil.getString(app, "msg_url", ""));
        assertEquals("http://live.portal.example/live/index.html", SharePreferenceUtil.getString(app, "third_ad", ""));
        // Until the delay has elapsed, nothing has been started and the activity stays open.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // Advancing only the main looper's clock by two seconds runs the delayed hand-off to the
        // main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertArrayEquals(new int[]{1, 2, 3, 4}, main.getIntArrayExtra("buttonIdArray"));
        assertTrue(welcome.isFinishing());
    }
}
