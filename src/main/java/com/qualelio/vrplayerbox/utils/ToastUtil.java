package com.qualelio.vrplayerbox.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows short or long toasts; showToastAtMainUi moves to the UI thread first.
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** 可在任意线程调用，在界面线程弹出 */
    public static void showToastAtMainUi(final Activity activity, final String msg) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it, because a toast needs a Looper thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToast(activity, msg);
            }
        });
    }
}
