/*
 * Reads the version code through CsMallTools and the version name from the PackageManager, giving
 * "" when the lookup fails.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dortero.csmall.CsMallTools;

public class VersionUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returning null lets getVersionName answer "" instead of throwing.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        // Unlike the name, the code comes from CsMallTools, not from packageInfo.
        return CsMallTools.getAppVersionCode(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }
}
