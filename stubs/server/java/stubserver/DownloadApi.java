package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The video download host (/download/&lt;name&gt;): files from data/download/, byte ranges ("Range: bytes=N-")
 * answered 206. A test may hold transfers halfway, as a slow network would, until it releases them.
 */
public class DownloadApi implements HttpHandler {
    private static volatile CountDownLatch hold;

    /** Transfers started from now on stop after half the file until release(). */
    public static void hold() {
        hold = new CountDownLatch(1);
    }

    public static void release() {
        CountDownLatch h = hold;
        hold = null;
        if (h != null) h.countDown();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        File f = new File(StubServer.DATA, "download/" + new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        long from = 0;
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.find()) from = Math.min(Long.parseLong(m.group(1)), f.length());
        byte[] body = new byte[(int) (f.length() - from)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length);
        CountDownLatch h = hold;
        try (OutputStream os = ex.getResponseBody()) {
            int half = h == null ? body.length : body.length / 2;
            os.write(body, 0, half);
            os.flush();
            if (h != null) {
                try {
                    h.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            os.write(body, half, body.length - half);
        }
    }
}
