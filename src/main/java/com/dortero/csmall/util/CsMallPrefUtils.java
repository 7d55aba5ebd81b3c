/*
 * Static wrapper around one private SharedPreferences file named by PREF_NAME. init must run with
 * a Context before any get, put or remove, or ensureInitialized throws
 * ExceptionInInitializerError. Every put commits at once through a single shared editor. A null
 * key is skipped: gets return the default, and puts and remove do nothing.
 */
package com.dortero.csmall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference工具类
 */
public class CsMallPrefUtils {
    /**
     * Set by the first init only; later init calls keep the first instance and the preferences it
     * opened.
     */
    private static CsMallPrefUtils instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static final String PREF_NAME = "cs_xaa";

    /**
     * 需要先初始化
     *
     * @param context content
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CsMallPrefUtils(context);
        }
    }

    private CsMallPrefUtils(Context context) {
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor serves all writes. Each put commits immediately, so writes from separate
        // calls are never batched.
        this.editor = this.preferences.edit();
    }

    private static void ensureInitialized() {
        if (CsMallPrefUtils.instance == null || CsMallPrefUtils.instance.preferences == null || CsMallPrefUtils.instance.editor == null) {
            throw new ExceptionInInitializerError("必须在Application中初始化才能使用");
        }
    }

    public static void clear() {

    }

    /**
     * e.g. getString(null, "x") returns "x" without reading the file.
     */
    public static String getString(String key, String defValue) {
        ensureInitialized();
        if (key != null) {
            return instance.preferences.getString(key, defValue);
        }
        return defValue;
    }

    public static void putString(String key, String val) {
        ensureInitialized();
        if (key != null) {
            instance.editor.putString(key, val);
            // commit writes synchronously on the calling thread, so the value is stored before the
            // method returns.
            instance.editor.commit();
        }

    }

    /**
     * A value stored under this key as another type makes getInt throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        ensureInitialized();
        if (key != null) {
            return instance.preferences.getInt(key, defValue);
        }
        return defValue;
    }

    public static void putInt(String key, int val) {
        ensureInitialized();
        if (key != null) {
            instance.editor.putInt(key, val);
            instance.editor.commit();
        }
    }

    public static long getLong(String key, long defValue) {
        ensureInitialized();
        if (key != null) {
            return instance.preferences.getLong(key, defValue);
        }
        return defValue;
    }

    public static void putLong(String key, long val) {
        ensureInitialized();
        if (key != null) {
            instance.editor.putLong(key, val);
            instance.editor.commit();
        }
    }

    public static float getFloat(String key, float defValue) {
        ensureInitialized();
        if (key != null) {
            return instance.preferences.getFloat(key, defValue);
        }
        return defValue;
    }


    public static void putFloat(String key, float val) {
        ensureInitialized();
        if (key != null) {
            instance.editor.putFloat(key, val);
            instance.editor.commit();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        ensureInitialized();
        if (key != null) {
            return instance.preferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static void putBoolean(String key, boolean val) {
        ensureInitialized();
        if (key != null) {
            instance.editor.putBoolean(key, val);
            instance.editor.commit();
        }
    }

    public static void remove(String key) {
        ensureInitialized();
        if (key != null) {
            instance.editor.remove(key).commit();
        }
    }
}
