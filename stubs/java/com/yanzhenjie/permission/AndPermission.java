package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for AndPermission 2.0 (served only for AndroidX; the app uses support Fragments): runtime
 * permission requests and the package installer.
 */
public final class AndPermission {
    private AndPermission() {
    }

    public static Option with(Activity activity) {
        return new Option(activity, activity);
    }

    public static Option with(Fragment fragment) {
        return new Option(fragment.getContext(), fragment);
    }

    public static boolean hasPermissions(Context context, String[]... groups) {
        for (String[] group : groups) {
            for (String p : group) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
            }
        }
        return true;
    }
}
