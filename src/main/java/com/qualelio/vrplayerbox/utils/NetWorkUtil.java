/*
 * Connected means NetUtils reports a type other than 0, either WiFi or other.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;

/** 同 NetUtils */
public class NetWorkUtil {

    public static boolean isNetworkConnected(Context context) {
        return !NetUtils.unavailable(context);
    }
}
