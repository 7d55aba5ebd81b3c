/*
 * Returns the installed version code through VersionUtils, which asks CsMallTools.
 */
package com.qualelio.vrplayerbox.utils;

import android.content.Context;

/** 同 VersionUtils */
public class Tools {

    public static int getAppVersionCode(Context context) {
        return VersionUtils.getVersionCode(context);
    }
}
