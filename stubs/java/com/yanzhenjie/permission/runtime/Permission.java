package com.yanzhenjie.permission.runtime;

import android.Manifest;

/** Stand-in for AndPermission's runtime.Permission (served only for AndroidX): permission groups. */
public final class Permission {
    public static final class Group {
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
