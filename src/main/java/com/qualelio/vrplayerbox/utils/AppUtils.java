/*
 * Returns the installed version name through VersionUtils, or an empty string when the package
 * info lookup fails.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;

/** 同 VersionUtils */
public class AppUtils {

    public static String getVersionName(Context context) {
        return VersionUtils.getVersionName(context);
    }
}
