/*
 * Checks the server for a newer app version, records the result in shared preferences, and offers
 * the update in a dialog. Accepting the dialog opens a progress dialog and starts a background
 * thread that streams the APK from downloadUrl into the cache directory. The thread reports
 * progress, completion and failure as messages to CallbackHandler, which updates the bar,
 * dismisses the dialog and starts the package installer on the thread that built the manager.
 * Calls must follow this order: checkNewVersion fills title, content, forceUpdate, downloadUrl and
 * fileName, which showNoticeDialog, the download thread and installApk then read. When forceUpdate
 * is 1, neither dialog can be dismissed without going through the update.
 */
package com.qualelio.vrplayerbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.CustFileProvider;
import com.qualelio.vrplayerbox.utils.FileUtils;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.NetUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    /**
     * Each name is one higher than the one before it, giving the message codes 1, 2 and 3 for
     * progress, done and error.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_DONE = MSG_PROGRESS + 1;
    private static final int MSG_DOWNLOAD_ERROR = MSG_DOWNLOAD_DONE + 1;

    private Context appContext;
    private Activity activity;

    private Dialog noticeDialog;
    private Dialog progressDialog;
    private ProgressBar progressBar;

    /**
     * Written by the download thread as a whole percentage and read by the handler when it
     * receives MSG_PROGRESS.
     */
    private int downloadProgress;
    private Thread downloadThread;

    public String title = "提示";
    public String content = "";
    public String downloadUrl = "";
    /**
     * A value of 1 removes the cancel buttons and makes both dialogs non-cancelable; any other
     * value allows cancelling.
     */
    public int forceUpdate = 0;
    private String cacheDir = "";
    public String fileName = "";
    /**
     * Set by the progress dialog's cancel button and tested after each chunk, so the download
     * stops at most one 1024-byte read later.
     */
    private boolean cancelled = false;

    private CallbackHandler handler;

    boolean checking = false;

    /**
     * The handler is created here, so its messages are handled on the thread that constructs the
     * manager, normally the UI thread that owns the dialogs.
     */
    public UpdateManager(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        this.cacheDir = FileUtils.getCacheDirectory(this.appContext, true).getPath();
        handler = new CallbackHandler(this);
    }

    /**
     * With no network, disconnect clears the context, activity and handler, and no request is
     * sent. Otherwise an empty-parameter POST is made; failure and error callbacks do nothing.
     */
    public void checkNewVersion() {
        if (NetUtils.unavailable(appContext)) {
            disconnect();
            return;
        }

        String url = "http://api.video.example/api/checkver";
        TreeMap<String, String> params = new TreeMap<>();

        OkHttpHelper.getinstance().post(appContext, url, params, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object obj) {
                try {
                    JSONObject json = new JSONObject((String) obj);
                    // On ret 0, getInt and getString throw for missing fields, and the catch below
                    // logs the message. isforce uses optInt, so a missing value counts as 0, which
                    // is not forced.
                    if (json.optInt("ret") == 0) {
                        JSONObject result = json.getJSONObject("result");

                        int currentVer = result.getInt("currentver");
                        title = result.getString("title");
                        // This local shadows the field, which is why the field is assigned through
                        // UpdateManager.this below, while title is written to its field directly.
                        String content = result.getString("content");
                        forceUpdate = result.optInt("isforce");

                        SharePreferenceUtil.putString(appContext, "key_version_code", currentVer + "");

                        downloadUrl = result.getString("url");
                        // The file name is the last path segment of the URL, for example
                        // "app-2.apk" from ".../download/app-2.apk"; installApk rebuilds the same
                        // path from it.
                        String[] temp = downloadUrl.split("/");
                        fileName = temp[temp.length-1];
                        UpdateManager.this.content = content;
                        // The server version is compared as an integer against the installed
                        // version code, so the dialog appears only when the server's number is
                        // strictly greater.
                        if (Tools.getAppVersionCode(appContext) < currentVer) {
                            // 设置页的“检查新版本”读这两项
                            SharePreferenceUtil.putString(appContext, "versionName", currentVer + "");
                            SharePreferenceUtil.putString(appContext, "shuoming", content);
                            showNoticeDialog();
                        } else {
                            // When no update is newer, both keys are overwritten with null so that
                            // no outdated version note remains.
                            SharePreferenceUtil.putString(appContext, "versionName", null);
                            SharePreferenceUtil.putString(appContext, "shuoming", null);
                        }
                    } else {
                        LogUtils.d("check version", "check version error : "+json.optString("errormsg"));
                    }
                } catch (JSONException e) {
                    LogUtils.d("UpdateManager", e.getMessage());
                }

            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
            }
        });
    }

    /**
     * Returns true when targetVer sorts after originalVer under compareVersionParts; only the sign
     * of the comparison is used.
     */
    public static Boolean isVersionLow(String originalVer, String targetVer) {
        return compareVersionParts(targetVer, originalVer) > 0 ? true : false;
    }

    /**
     * Compares dot-separated parts from left to right and returns the first non-zero difference.
     * The size of the result carries no meaning, only its sign. For example, "1.10" against "1.9"
     * gives 1, because "10" and "9" are both numeric and the longer one wins.
     */
    private static int compareVersionParts(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            // A side with fewer parts is padded with "", which is not numeric, so ordinary string
            // comparison decides: "1.0" against "1" compares "0" with "" and returns a positive
            // value.
            String x = i < pa.length ? pa[i] : "";
            String y = i < pb.length ? pb[i] : "";
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // The lookahead keeps at least one digit, so "007" becomes "7" and "000" becomes
                // "0", and the length test then works as a numeric test.
                x = x.replaceFirst("^0+(?=\\d)", "");
                y = y.replaceFirst("^0+(?=\\d)", "");
                if (x.length() != y.length()) {
                    return x.length() - y.length();
                }
            }
            // Non-numeric parts, and numeric parts of equal length, fall through to lexicographic
            // order; for equal-length digit strings this matches numeric order.
            int c = x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Reads title, content and forceUpdate, so it is meant to run after checkNewVersion has filled
     * them. Accepting records the check time and goes straight to the download dialog.
     */
    public void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveCheckTime();
                showProgressDialog();
            }
        });

        // A forced update gets no cancel button; the cancel path still records the check time.
        if (forceUpdate != 1) {
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveCheckTime();

                    dialog.dismiss();
                }
            });
        }

        noticeDialog = builder.create();

        if (forceUpdate == 1) {
            noticeDialog.setCancelable(false);
            noticeDialog.setCanceledOnTouchOutside(false);
        }

        noticeDialog.show();
    }

    /**
     * Stores the current epoch milliseconds under "key_check_version_time", on both accept and
     * cancel.
     */
    private void saveCheckTime() {
        SharePreferenceUtil.putLong(appContext, "key_check_version_time", System.currentTimeMillis());
    }

    /**
     * Keeps a reference to the inflated progress bar for CallbackHandler, then starts the download
     * immediately after the dialog is shown.
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("软件版本更新");

        final LayoutInflater inflater = LayoutInflater.from(appContext);
        View v = inflater.inflate(R.layout.dialog_version_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);

        builder.setView(v);

        // Cancel only dismisses the dialog and sets the flag; the thread stops on its own at the
        // next loop check and sends no done message.
        if (forceUpdate != 1) {
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancelled = true;
                }
            });
        }

        progressDialog = builder.create();

        if (forceUpdate == 1) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();

        startDownload();
    }

    /**
     * Each call starts a new thread running the shared downloadRunnable, and the latest one is
     * kept in downloadThread.
     */
    private void startDownload() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * Rebuilds the path the download thread wrote to; if the file is missing, nothing happens.
     */
    private void installApk() {
        String fileName = this.cacheDir + File.separator + this.fileName;
        File apkFile = new File(fileName);
        if (!apkFile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // android 7.0 适配
            // started from the application context, so a new task is needed
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24 on, the file is exposed as a content URI through the provider authority
            // string, with read permission granted to the installer, instead of as a file URI.
            Uri uri = CustFileProvider.getUriForFile(VRApplication.getApp(), "com.qualelio.vrplayerbox.utils.fileProvider", apkFile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(i);
    }

    /**
     * Holds the manager through a SoftReference and drops messages once it has been cleared, so
     * queued messages do not keep the manager reachable.
     */
    private static class CallbackHandler extends Handler {
        SoftReference<UpdateManager> managerRef;
        public CallbackHandler(UpdateManager manager) {
            managerRef = new SoftReference<UpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateManager manager = managerRef.get();
            if (manager == null)
                return;

            switch (msg.what) {
                case MSG_PROGRESS:
                    // Runs on the handler's thread, so the view update here is safe even though
                    // the value was written by the download thread.
                    manager.progressBar.setProgress(manager.downloadProgress);
                    break;
                case MSG_DOWNLOAD_DONE:
                    manager.progressDialog.dismiss();
                    // Installation starts only after the progress dialog is dismissed, and only in
                    // response to the done message.
                    manager.installApk();
                    break;
                case MSG_DOWNLOAD_ERROR:
                    manager.progressDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Called by checkNewVersion when the network is unavailable. Afterwards the manager holds no
     * context, activity or handler.
     */
    public void disconnect() {
        this.handler = null;
        this.appContext = null;
        this.activity = null;
    }

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;;
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                // 创建连接
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the size is unknown; the length > 0 guard then
                // leaves downloadProgress unchanged.
                int length = conn.getContentLength();
                ins = conn.getInputStream();
                String filename = cacheDir + File.separator + fileName;
                fos = new FileOutputStream(filename);

                byte[] buffer = new byte[1024];
                int count = 0;
                int read = 0;

                do {
                    // For a non-empty buffer, read returns at least one byte or -1 at end of
                    // stream, so the else branch below means the stream has ended.
                    read = ins.read(buffer);
                    if (read > 0) {
                        count += read;
                    }
                    if (length > 0) {
                        // The float division avoids integer truncation to zero; for example, 1023
                        // bytes of 2048 gives 49.95, which the cast truncates to 49.
                        downloadProgress = (int) ((float) count / length * 100);
                    }

                    // A progress message is sent for every read, including the final -1 read, so
                    // the bar shows the last computed value before the done message arrives.
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    if (read > 0) {
                        fos.write(buffer, 0, read);
                    } else {
                        // completion is only reported when the stream ends, not on cancel
                        handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                        break;
                    }
                } while (!cancelled); //点击取消就停止下载

                fos.close();
                ins.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            } finally {
                // The streams are closed again here so that an exception thrown inside the loop
                // still releases them, and the connection is always disconnected.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };
}
