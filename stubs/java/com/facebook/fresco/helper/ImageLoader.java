/*
 * Stand-in for fresco-helper's ImageLoader (not served): loadImageBlur fetches the image off the main
 * thread, scales it down, box-blurs it and sets it as the view's background on the main thread.
 */
package com.facebook.fresco.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static final int SIZE = 64, RADIUS = 4;

    public static void loadImageBlur(final View view, final String url) {
        if (view == null || url == null || url.isEmpty()) return;
        view.setTag(view.getId(), url);
        // Each call downloads the image again on its own thread with no cache, unlike the library,
        // which loads through Fresco's image pipeline and its caches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred;
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    Bitmap src = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                    if (src == null) return;
                    blurred = blur(Bitmap.createScaledBitmap(src, SIZE, Math.max(1, SIZE * src.getHeight() / Math.max(1, src.getWidth())), true));
                } catch (Exception e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag(view.getId()))) view.setBackground(new BitmapDrawable(view.getResources(), blurred));
                    }
                });
            }
        }, "blur").start();
    }

    /** Box blur over each channel, rows then columns. */
    private static Bitmap blur(Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight();
        int[] p = new int[w * h];
        bm.getPixels(p, 0, w, 0, 0, w, h);
        p = pass(pass(p, w, h, 1, w), h, w, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages RADIUS neighbours along lines of length len (step between pixels), count lines (stride between lines). */
    private static int[] pass(int[] p, int len, int count, int step, int stride) {
        int[] r = new int[p.length];
        for (int l = 0; l < count; l++) {
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, bb = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    int c = p[l * stride + k * step];
                    a += c >>> 24; rr += (c >> 16) & 255; g += (c >> 8) & 255; bb += c & 255;
                }
                r[l * stride + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | bb / n;
            }
        }
        return r;
    }
}
