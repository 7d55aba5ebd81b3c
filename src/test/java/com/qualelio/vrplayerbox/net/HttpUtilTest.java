/*
 * Checks, against a throwaway local HTTP server, where HttpClient.doHttpReqeust puts the same
 * fields for a GET and for a POST.
 */
package com.qualelio.vrplayerbox.net;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.qualelio.vrplayerbox.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** The request forms of HttpUtil (HttpClient to its callers), as a server receives them. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /** A GET carries its fields in the query and has no body; a POST carries them in the body. */
    @Test
    public void getSendsFieldsInTheQueryAndPostInTheBody() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Binding to loopback with port 0 lets the system pick a free port, read back when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Each request is recorded as method, raw query and body; a request without a query
            // records "null" and one without a body records an empty string.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + IOUtils.toString(ex.getRequestBody(), "UTF-8"));
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.start();
        try {
            String url = "http://api.videobox.example:" + server.getAddress().getPort() + "/detail";
            // A TreeMap keeps fields in key order, which is why id comes before type in the
            // expected strings.
            TreeMap<String, String> fields = new TreeMap<>();
            fields.put("id", "1001");
            fields.put("type", "video");
            List<Object> answers = new CopyOnWriteArrayList<>();
            // Success and failure both count as an answer, so the waits end whatever the status.
            HttpCallback callback = new HttpCallback() {
                @Override
                public void success(Object tag) {
                    answers.add(tag);
                }

                @Override
                public void failed(int code, Object tag) {
                    answers.add(tag);
                }
            };
            HttpClient.doHttpReqeust(HttpClient.GET, url, fields, callback);
            // Waiting for the GET's answer before sending the POST fixes the order of entries in
            // seen.
            waitUntil(() -> answers.size() == 1);
            HttpClient.doHttpReqeust(HttpClient.POST, url, fields, callback);
            waitUntil(() -> answers.size() == 2);
            assertEquals("GET id=1001&type=video ", seen.get(0));
            assertEquals("POST null id=1001&type=video", seen.get(1));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
