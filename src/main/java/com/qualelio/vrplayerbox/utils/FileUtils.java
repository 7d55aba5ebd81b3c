/*
 * Gets the app cache directory from Universal Image Loader's StorageUtils; preferExternal chooses
 * external storage first.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class FileUtils {

    /** 应用缓存目录：preferExternal 时优先用外部存储上的 Android/data/包名/cache，否则用内部 cache */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }
}
