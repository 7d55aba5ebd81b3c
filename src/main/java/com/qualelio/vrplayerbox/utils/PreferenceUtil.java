/*
 * Read-only forwarding to SharePreferenceUtil, so values come from the same preferences file, and
 * the default is returned for a missing key.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;

/** 同 SharePreferenceUtil */
public class PreferenceUtil {

    public static String getString(Context context, String key, String defValue) {
        return SharePreferenceUtil.getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return SharePreferenceUtil.getBoolean(context, key, defValue);
    }
}
