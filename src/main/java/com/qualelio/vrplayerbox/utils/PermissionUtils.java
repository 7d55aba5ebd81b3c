/*
 * Requests one runtime permission per call. If it is already granted, the callback runs at once.
 * Otherwise a headless Fragment is added to the Activity to ask the system and pass on an
 * approval. A denial produces no callback.
 */
package com.qualelio.vrplayerbox.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：requestCode 是 PERMISSIONS 的下标。已授权时直接回调，否则弹出系统授权框，用户同意后回调。
 */
public class PermissionUtils {

    /**
     * The order is the contract: requestCode is the index, so 4 means CAMERA, and reordering
     * changes the permission every caller gets.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        // A requestCode outside 0 to 8 throws ArrayIndexOutOfBoundsException here.
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[requestCode]) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requestCode = requestCode;
        fragment.grant = grant;
        // commitAllowingStateLoss lets the request be added even after the Activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "PermissionUtils").commitAllowingStateLoss();
    }

    /** 无界面的 Fragment，替 Activity 发起请求并接收结果 */
    public static class RequestFragment extends Fragment {
        /**
         * These are plain fields, not arguments, so they are lost when the system recreates the
         * fragment.
         */
        int requestCode;
        PermissionGrant grant;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has no grant, so it removes itself instead of requesting again.
            if (grant == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(new String[]{PERMISSIONS[requestCode]}, requestCode);
            }
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            // An empty result array (an interrupted request) or a denial skips the callback; the
            // fragment is removed either way.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                grant.onPermissionGranted(code);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
