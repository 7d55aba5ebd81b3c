package com.qualelio.vrplayerbox.modules.main;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.httpserver.utils.ConstValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static com.qualelio.vrplayerbox.modules.main.DlTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiTransmissionActivityTest {

    /**
     * Plain GET that returns the body as UTF-8. When nothing listens, getInputStream throws
     * ConnectException, which the polling loops below use to tell whether the server is up.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void aBrowserUploadsFilesIntoTheVideoFolder() throws Exception {
        // Started first, because the rename at the end shows that the screen's upload page comes
        // from this server's static data.
        StubServer.start();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);

        ActivityController<WifiTransmissionActivity> c = Robolectric.buildActivity(WifiTransmissionActivity.class).setup();
        TextView ip = (TextView) c.get().findViewById(R.id.ip_tv);
        // The address text is set asynchronously, so it is polled rather than read once.
        waitUntil(() -> "http://127.0.0.1:8899".equals(ip.getText().toString()));
        String[] page = {""};
        // The server may not accept connections yet when the text appears, so the GET is retried
        // until it no longer gets ConnectException. The one-element array lets the lambda hand
        // back the page.
        waitUntil(() -> {
            try {
                page[0] = get("http://127.0.0.1:8899/");
                return true;
            } catch (ConnectException e) {
                return false;
            }
        });
        assertTrue(page[0].contains("multipart/form-data"));

        // the upload page's form, as a browser posts it: two files
        byte[] clip = bytes(clip());
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8899/upload").openConnection();
        post.setDoOutput(true);
        // On the wire, each boundary line is the declared boundary with two more leading dashes,
        // and the closing one also ends in "--".
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=----b0undary");
        try (OutputStream out = post.getOutputStream()) {
            // The Windows-style path in filename checks that only its last segment, "旅行.mp4", is
            // used as the stored name.
            out.write(("------b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\videos\\旅行.mp4\"\r\n"
                    + "Content-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(clip);
            // The text part's content, "hello\r\r\n", ends in line-break bytes, checking that only
            // the CRLF before the next boundary is cut off.
            out.write(("\r\n------b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n\r\nhello\r\r\n"
                    + "\r\n------b0undary--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // uploadDir is a static set by the upload handling; it must equal MyVRVideo under external
        // storage.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "MyVRVideo").getAbsolutePath(), ConstValue.uploadDir);
        assertArrayEquals(clip, bytes(new File(ConstValue.uploadDir, "旅行.mp4")));
        assertEquals("hello\r\r\n", new String(bytes(new File(ConstValue.uploadDir, "note.txt")), StandardCharsets.UTF_8));

        // leaving the screen stops the server; a connection already being accepted as it closes may still be served
        c.pause().stop().destroy();
        // Polls until connections are refused; a single check could still reach a connection
        // accepted just before the close.
        waitUntil(() -> {
            try {
                get("http://127.0.0.1:8899/");
                return false;
            } catch (ConnectException stopped) {
                return true;
            }
        });

        // the upload page cannot be fetched: no server, and the address gives way to a notice
        File html = new File("stubs/server/data/static/www.videobox.example/index/wifi.html");
        File away = new File(html.getPath() + ".away");
        // renameTo reports failure by returning false, so its result is asserted. Renaming rather
        // than deleting keeps the file to put back.
        assertTrue(html.renameTo(away));
        try {
            // With the page file gone, the address field of this new screen must end on the notice
            // "请检查网络连接".
            WifiTransmissionActivity again = Robolectric.buildActivity(WifiTransmissionActivity.class).setup().get();
            TextView notice = (TextView) again.findViewById(R.id.ip_tv);
            waitUntil(() -> "请检查网络连接".equals(notice.getText().toString()));
        } finally {
            // Restoring in finally puts the file back even when the wait above fails, so later
            // tests still find it.
            assertTrue(away.renameTo(html));
        }
    }
}
