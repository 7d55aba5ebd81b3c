/*
 * Measures and empties the internal and external cache directories, and turns byte counts into
 * short text with a unit.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计与清理，以及文件大小的格式化。
 */
public class DataCleanManager {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String getTotalCacheSize(Context context) {
        // The external cache dir is null when external storage is not usable, and then it adds 0.
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // Children are emptied before they are deleted, because File.delete fails on a non-empty
        // directory; the cache roots themselves are kept.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /** 字节数格式化为 "12.34MB" 这样的文字 */
    public static String getFormatSize(double size) {
        int unit = 0;
        // Divides by 1024 until the size is below 1024 or the unit reaches TB; e.g. 1,572,864
        // bytes gives 1536 KB, then "1.50MB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, UNITS[unit]);
    }

    /** 以 MB 为单位的大小 */
    public static String getFormatSizeM(int sizeM) {
        // Multiplying in double keeps large MB counts from overflowing int.
        return getFormatSize(sizeM * 1024.0 * 1024.0);
    }
}
