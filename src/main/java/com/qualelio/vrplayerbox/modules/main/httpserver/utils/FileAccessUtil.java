/*
 * Creates folders under external storage and opens a file in another app through a content URI.
 */
package com.qualelio.vrplayerbox.modules.main.httpserver.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.qualelio.vrplayerbox.utils.CustFileProvider;
import com.qualelio.vrplayerbox.utils.ToastUtil;

import java.io.File;

public class FileAccessUtil {

    /** 外部存储下的目录，没有就建，返回其路径 */
    public static String createDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // The mkdirs result is ignored, so the path is returned even if the folder could not be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 用系统里能打开该类型的应用打开文件 */
    public static void viewFile(String path, Context context) {
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string has to match the one the provider is registered under.
        intent.setDataAndType(CustFileProvider.getUriForFile(context, "com.qualelio.vrplayerbox.utils.fileProvider", file), type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content URI; NEW_TASK is needed when
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast(context, "没有能打开此文件的应用");
        }
    }
}
