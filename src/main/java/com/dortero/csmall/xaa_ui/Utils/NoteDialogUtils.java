/*
 * Builds a ComDialog and shows it at once. The showSimple forms without a title use "提示" as the
 * title, and every showSimple form passes 0 and false to the dialog. The forms with a listener set
 * it before show, so it is in place from the first display. showDialogAndListener also takes left
 * and right button labels and passes true instead of false.
 */
package com.dortero.csmall.xaa_ui.Utils;

import android.content.Context;

import com.dortero.csmall.xaa_ui.widget.ComDialog;

public class NoteDialogUtils {

    /**
     * 提示对话框
     * @param mContext
     */
    public static void showSimple(Context mContext, String noteContent){
        showSimple(mContext,"提示",noteContent);
    }

    /**
     * 提示对话框
     * @param mContext
     */
    public static void showSimple(Context mContext,String title ,  String noteContent){
        // Each call makes a new dialog and keeps no reference to it, so this class cannot dismiss
        // or update it later.
        new ComDialog(mContext,title, noteContent, 0, false)
                .show();
    }

    /**
     * 提示对话框
     * @param mContext
     */
    public static void showSimple(Context mContext, String noteContent, ComDialog.OnCommonDialogClickListener listener){
       showSimple(mContext,"提示",noteContent,listener);
    }

    /**
     * 提示对话框
     * @param mContext
     */
    public static void showSimple(Context mContext,String title, String noteContent, ComDialog.OnCommonDialogClickListener listener){
        ComDialog dialog =new ComDialog(mContext,title, noteContent, 0, false);
        dialog.setOnCommonDialogClickListener(listener);
        dialog
                .show();
    }

    public static void showDialogAndListener(Context mContext, String title, String notes,
                                             String btnLeftText, String btnRightText,
                                             ComDialog.OnCommonDialogClickListener listener){
        ComDialog dialog = new ComDialog(mContext,title, notes,0,btnLeftText,btnRightText,true);
        dialog.setOnCommonDialogClickListener(listener);
        dialog.show();
    }

}
