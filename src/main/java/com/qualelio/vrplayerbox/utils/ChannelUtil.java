/*
 * Reads the channel name from the application meta-data once and caches it in a static field.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道名：清单里 meta-data UMENG_CHANNEL 的值（友盟也读这个），没有时为 ""。
 */
public class ChannelUtil {

    private static String channel;

    public static String getChannel(Context context) {
        // null means not read yet; afterwards the field holds the value, or "" when the key is
        // absent or the lookup fails, so the package manager is asked only once.
        if (channel == null) {
            Object value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("ChannelUtil", e.toString());
            }
            channel = value == null ? "" : value.toString();
        }
        return channel;
    }
}
