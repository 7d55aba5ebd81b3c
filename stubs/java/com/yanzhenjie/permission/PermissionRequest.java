package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndPermission's runtime PermissionRequest (served only for AndroidX): asks the system for
 * the missing permissions through a headless fragment of the host and reports granted or denied.
 */
public class PermissionRequest {
    private final Context context;
    private final Object host;
    private final List<String> permissions = new ArrayList<>();
    private Action<List<String>> granted, denied;

    PermissionRequest(Context context, Object host) {
        this.context = context;
        this.host = host;
    }

    public PermissionRequest permission(String[]... groups) {
        for (String[] g : groups) permissions.addAll(Arrays.asList(g));
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> action) {
        granted = action;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> action) {
        denied = action;
        return this;
    }

    public void start() {
        if (AndPermission.hasPermissions(context, permissions.toArray(new String[0]))) {
            if (granted != null) granted.onAction(permissions);
            return;
        }
        // Unlike the library, which takes any Activity, a host here must be a support Fragment or
        // a FragmentActivity, or this cast throws.
        FragmentManager fm = host instanceof Fragment ? ((Fragment) host).getChildFragmentManager()
                : ((FragmentActivity) host).getSupportFragmentManager();
        Asker asker = new Asker();
        asker.request = this;
        fm.beginTransaction().add(asker, "and_permission").commitNowAllowingStateLoss();
    }

    private void finish() {
        List<String> refused = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) refused.add(p);
        }
        if (refused.isEmpty()) {
            if (granted != null) granted.onAction(permissions);
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }

    /** Headless fragment that carries the system's permission dialog and its answer. */
    public static class Asker extends Fragment {
        PermissionRequest request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request != null) requestPermissions(request.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) request.finish();
        }
    }
}
