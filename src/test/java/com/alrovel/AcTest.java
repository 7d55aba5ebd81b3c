/*
 * Checks, under Robolectric, Ac and Util against a stub library whose bytes come from the
 * ac.stub.library system property: the library is copied into the app's files dir under the names
 * the code looks for, and ac_stub.log is read back to see what reached it. The tests cover event
 * order and payloads, the result when no library exists, the second file name, applying or
 * discarding a pending update by its MD5 file, and which device id is returned.
 */
package com.alrovel;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcTest {
    private Context context;
    private File files;
    private byte[] library;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        files = context.getFilesDir();
        // Read once per test; a missing property makes Paths.get fail before the test body runs.
        library = Files.readAllBytes(Paths.get(System.getProperty("ac.stub.library")));
        // the pending update is looked for only in a process's first call
        Field initialized = Util.class.getDeclaredField("initialized");
        // Resetting the static flag makes the next call in this test act as the process's first,
        // so the update file is examined again no matter what earlier tests did.
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    private void put(String name, byte[] content) throws Exception {
        // Overwrites any file of that name.
        try (FileOutputStream out = new FileOutputStream(new File(files, name))) {
            out.write(content);
        }
    }

    private List<String> log() throws Exception {
        File log = new File(files, "ac_stub.log");
        // An absent log reads as empty, so tests where nothing reached the library can assert on
        // it directly.
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }

    /** Sends an event with a callback and waits for its result, so every earlier event has been handled. */
    private int eventWithResult(String name) throws Exception {
        final AtomicInteger result = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        Ac.onEvent(context, name, null, new AcEventCallback() {
            @Override
            public void OnResult(int r) {
                result.set(r);
                done.countDown();
            }
        });
        // Bounded wait: a callback that never runs fails the test here after ten seconds instead
        // of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void everyEventReachesTheLibraryInOrder() throws Exception {
        // Only the main name is present, so this test goes through the normal load path.
        put("libac.so", library);
        Ac.onStartup(context, "{\"channel\":\"test\"}");
        int first = eventWithResult("open");
        Ac.onSignup(context, "alice");
        Ac.onLogin(context, "alice");
        Ac.onPayStart(context, "o1", "alipay", "CNY", "9.90");
        Ac.onPaySuccess(context, "o1", "alipay", "CNY", null);
        Ac.onSpendStart(context, "o2", "vip", "CNY", "1");
        Ac.onSpendSuccess(context, "o2", "vip", "CNY", "1");
        Ac.onWithdrawStart(context, "o3", "bank", "CNY", "2");
        Ac.onWithdrawSuccess(context, "o3", "bank", "CNY", "2");
        Ac.onEvent(context, "share");
        Ac.onEvent(context, "rate", new JSONObject().put("stars", 5));
        // Between first and last lie ten events plus close itself, hence the expected difference
        // of 11.
        int last = eventWithResult("close");

        // Expected lines are tab-separated; onEvent names gain an event_ prefix, only the two
        // events sent with a callback end in 1, signup and login alone have 1 in the fourth field,
        // and paysuccess, sent with a null amount, has no amount key.
        assertEquals(Arrays.asList(
                "exec\t{\"channel\":\"test\"}\tnull",
                "event\tevent_open\tnull\t0\t1",
                "event\tsignup\talice\t1\t0",
                "event\tlogin\talice\t1\t0",
                "event\tpaystart\t{\"tid\":\"o1\",\"payType\":\"alipay\",\"currency\":\"CNY\",\"amount\":\"9.90\"}\t0\t0",
                "event\tpaysuccess\t{\"tid\":\"o1\",\"payType\":\"alipay\",\"currency\":\"CNY\"}\t0\t0",
                "event\tspendstart\t{\"tid\":\"o2\",\"payType\":\"vip\",\"currency\":\"CNY\",\"amount\":\"1\"}\t0\t0",
                "event\tspendsuccess\t{\"tid\":\"o2\",\"payType\":\"vip\",\"currency\":\"CNY\",\"amount\":\"1\"}\t0\t0",
                "event\twithdrawstart\t{\"tid\":\"o3\",\"payType\":\"bank\",\"currency\":\"CNY\",\"amount\":\"2\"}\t0\t0",
                "event\twithdrawsuccess\t{\"tid\":\"o3\",\"payType\":\"bank\",\"currency\":\"CNY\",\"amount\":\"2\"}\t0\t0",
                "event\tevent_share\tnull\t0\t0",
                "event\tevent_rate\t{\"stars\":5}\t0\t0",
                "event\tevent_close\tnull\t0\t1"), log());
        // the library counts the events it received: the callback hands on its answer
        assertEquals(11, last - first);
    }

    @Test
    public void withoutTheLibraryTheCallbackGetsUnavailable() throws Exception {
        // No library file was put, yet the callback is still expected to run, with
        // RESULT_UNAVAILABLE, and nothing to be logged.
        assertEquals(Ac.RESULT_UNAVAILABLE, eventWithResult("open"));
        assertTrue(log().isEmpty());
    }

    @Test
    public void theSecondFileNameIsLoadedToo() throws Exception {
        put("libac_ex.so", library);
        // With only libac_ex.so in place, loading is still expected to succeed.
        assertTrue(Util.ensureLoaded(context));
    }

    @Test
    public void anUpdateMatchingItsChecksumReplacesTheLibrary() throws Exception {
        put("libac.so.up", library);
        // BigInteger.toString(16) drops leading zero digits, so %32s pads on the left with spaces
        // that become zeros: a digest starting 0x0a yields 31 digits "a..." that are padded to
        // "0a...".
        String md5 = String.format("%32s", new BigInteger(1, MessageDigest.getInstance("MD5").digest(library)).toString(16)).replace(' ', '0');
        // The checksum file is written upper-case, so the match is expected to ignore hex case.
        put(".libac.so.up.md5", md5.toUpperCase().getBytes(StandardCharsets.US_ASCII));

        assertTrue(Util.ensureLoaded(context));
        // A matching update ends up as libac.so, and both the update and its checksum file
        // disappear.
        assertTrue(new File(files, "libac.so").exists());
        assertFalse(new File(files, "libac.so.up").exists());
        assertFalse(new File(files, ".libac.so.up.md5").exists());
    }

    @Test
    public void anUpdateWithAWrongChecksumIsDiscarded() throws Exception {
        put("libac.so.up", library);
        put(".libac.so.up.md5", "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII));

        // A mismatch is expected to delete the update and its checksum without installing
        // anything, leaving no library to load.
        assertFalse(Util.ensureLoaded(context));
        assertFalse(new File(files, "libac.so").exists());
        assertFalse(new File(files, "libac.so.up").exists());
        assertFalse(new File(files, ".libac.so.up.md5").exists());
    }

    @Test
    public void anUpdateWithoutItsChecksumWaits() throws Exception {
        put("libac.so.up", library);

        // Without the checksum file the update is left in place and nothing is loaded now.
        assertFalse(Util.ensureLoaded(context));
        assertTrue(new File(files, "libac.so.up").exists());
    }

    @Test
    public void deviceIdIsTheTelephonyIdThenAndroidIdAndNeedsThePhoneStatePermission() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // With no telephony id set, the ANDROID_ID value is expected; once the telephony manager
        // reports an id, that one wins.
        assertEquals("a1b2c3", Ac.getDeviceID(context));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
        assertEquals("867530900000001", Ac.getDeviceID(context));

        // an app that does not hold READ_PHONE_STATE
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = new String[0];
        // Both ids are still set, yet without the permission the expected result is the literal
        // string UNKOWN.
        assertEquals("UNKOWN", Ac.getDeviceID(context));
    }
}
