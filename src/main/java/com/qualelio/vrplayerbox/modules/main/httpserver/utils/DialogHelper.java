/*
 * Shows a two-button confirmation dialog and reports the choice through DialogOperationDone: the
 * positive button calls ok and the negative calls cancle. Closing it another way, such as with the
 * back key, calls neither, since no cancel listener is set.
 */
package com.qualelio.vrplayerbox.modules.main.httpserver.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    public interface DialogOperationDone {
        void ok();

        void cancle();
    }

    public static void showConfirmDialog(Context context, final DialogOperationDone done, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done.cancle();
                    }
                })
                .show();
    }
}
