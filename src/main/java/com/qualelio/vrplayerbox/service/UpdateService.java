/*
 * Each start request runs one of two jobs. With a "url" extra the service downloads that file.
 * Without one it posts a version check, and it downloads the returned package only when the
 * package's version code is higher than the installed one. The download runs on a ThreadTask
 * network thread, streams into the cache directory and reports progress in a notification whose id
 * is the start id, so concurrent downloads get separate notifications. Every path ends with
 * stopSelf(startId), which stops the service only after the latest start request is done.
 */
package com.qualelio.vrplayerbox.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.CustFileProvider;
import com.qualelio.vrplayerbox.utils.FileUtils;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.ThreadTask;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台下载。带 "url"（可带 "title"）时下载该文件到缓存目录，通知栏显示进度，安装包下完后调起安装；
 * 不带参数时检查新版本（同 UpdateManager 的接口），有新版本就下载安装。
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    private static final String CHANNEL_ID = "download";
    private static final String CHECK_VERSION_URL = "http://api.video.example/api/checkver";

    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; low importance shows the download without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.core_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a missing or empty url, leads to the version check.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            checkAppUpdate(startId);
        } else {
            download(url, intent.getStringExtra("title"), startId);
        }
        // Not sticky: if the process is killed mid-download, the service is not restarted with a
        // null intent.
        return START_NOT_STICKY;
    }

    private void checkAppUpdate(final int startId) {
        // Posts with no parameters; a network failure or a non-2xx reply just ends this start
        // request.
        OkHttpHelper.getinstance().post(this, CHECK_VERSION_URL, new TreeMap<String, String>(), new OkHttpBaseCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                stopSelf(startId);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                stopSelf(startId);
            }

            @Override
            public void onSuccess(Response response, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // Only ret 0 counts as a valid reply; a missing "result" or field throws
                    // JSONException, which is logged and ends the request.
                    if (json.optInt("ret") == 0) {
                        JSONObject result = json.getJSONObject("result");
                        // Example: installed code 12 and currentver 13 download result.url and
                        // return early, because download calls stopSelf itself when done; an equal
                        // or lower currentver shows the up-to-date toast instead.
                        if (Tools.getAppVersionCode(UpdateService.this) < result.getInt("currentver")) {
                            download(result.getString("url"), null, startId);
                            return;
                        }
                        ToastUtil.showShortToast(UpdateService.this, getString(R.string.core_update_latest));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.toString());
                }
                stopSelf(startId);
            }
        });
    }

    private void download(final String url, String title, final int startId) {
        // The title falls back to the app name and labels every notification of this download.
        final String name = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
        showNotification(startId, name, getString(R.string.core_downloading), 0, true);
        ThreadTask.getInstance().executorNetThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    String fileName = URLUtil.guessFileName(url, null, null);
                    File file = new File(FileUtils.getCacheDirectory(UpdateService.this, true), fileName);
                    // This is -1 when the server sends no length, which makes every percent -1 and
                    // the progress bar indeterminate.
                    long length = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    // Only a change in percent reposts the notification, so a 100 MB file gives
                    // about 100 updates instead of one per 8 KB chunk.
                    int shown = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // done * 100 is computed in long, so large files don't overflow; e.g.
                        // length 2,000,000 and done 30,000 give 1.
                        int percent = length > 0 ? (int) (done * 100 / length) : -1;
                        if (percent != shown) {
                            shown = percent;
                            showNotification(startId, name, getString(R.string.core_downloading), percent, true);
                        }
                    }
                    // Closed before install so the whole package is flushed to disk before the
                    // installer reads it; the second close in finally has no effect.
                    out.close();
                    in.close();
                    showNotification(startId, name, getString(R.string.core_download_done), 100, false);
                    // Only a name ending in .apk, in any letter case, launches the installer;
                    // other files end with the done notification.
                    if (fileName.toLowerCase().endsWith(".apk")) {
                        install(file);
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "download " + url + ": " + e);
                    // IOException covers a bad URL, connection errors and write failures; the
                    // notification stops being ongoing, so the user can swipe it away.
                    showNotification(startId, name, getString(R.string.core_download_failed), 0, false);
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    stopSelf(startId);
                }
            }
        }, Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** percent 为 -1 时不知道总大小，进度条不定 */
    private void showNotification(int id, String title, String text, int percent, boolean ongoing) {
        // Ongoing notifications use the download icon and cannot be dismissed; finished ones use
        // the done icon and clear on tap. OnlyAlertOnce keeps repeated progress posts from
        // alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            // Progress is set only while ongoing; -1 is clamped to 0 and switches on indeterminate
            // mode.
            builder.setProgress(100, Math.max(percent, 0), percent < 0);
        }
        notificationManager.notify(id, builder.build());
    }

    /** 同 UpdateManager.installApk */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = CustFileProvider.getUriForFile(this, "com.qualelio.vrplayerbox.utils.fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the activity is started from a service context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
