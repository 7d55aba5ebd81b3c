/*
 * Reads and writes typed values in the private "config" preferences; each call fetches the
 * SharedPreferences, which Android caches by name.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置项，全部存在一个 SharedPreferences 文件里（PreferenceUtil 读的也是它）。
 */
public class SharePreferenceUtil {

    private static final String NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the value, but a crash right after may lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
