/*
 * Stand-in for the Qiniu upload SDK (not usable as served, see FixedZone): a form upload (fields token,
 * key, file) to the zone's upload host; the answer body is handed on as the upload's JSON result.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private final Configuration config;
    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        this.config = config;
        client = new OkHttpClient.Builder().connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS).build();
    }

    /**
     * The options argument is ignored and every file goes up in one form post, unlike the SDK,
     * which switches to chunked, resumable upload above the configured threshold.
     */
    public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject body = null;
                try {
                    File file = new File(filePath);
                    MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
                            .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    if (key != null) form.addFormDataPart("key", key);
                    Request request = new Request.Builder().url(config.zone.upUrl(config.useHttps)).post(form.build()).build();
                    try (Response r = client.newCall(request).execute()) {
                        String text = r.body().string();
                        body = text.startsWith("{") ? new JSONObject(text) : null;
                        info = new ResponseInfo(r.code(), r.isSuccessful() ? null : text);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo done = info;
                final JSONObject result = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, done, result);
                    }
                });
            }
        }, "qiniu-upload").start();
    }
}
