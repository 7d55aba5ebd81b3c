package com.yanzhenjie.permission;

import android.content.Context;

/** Stand-in for AndPermission's Option (served only for AndroidX): what to ask of the system. */
public class Option {
    private final Context context;
    private final Object host;

    /** host: the Activity or support Fragment that asks. */
    Option(Context context, Object host) {
        this.context = context;
        this.host = host;
    }

    public PermissionRequest runtime() {
        return new PermissionRequest(context, host);
    }

    public InstallRequest install() {
        return new InstallRequest(context);
    }
}
