/*
 * Names the runtime permissions the module asks for and gives each one a request code. It also
 * maps a permission to a localized hint and checks whether a set of permissions is granted.
 * hasPermissions stops at the first permission that is not granted. Below Android M it reports
 * every permission as granted, because runtime checks do not exist there.
 */
package com.dortero.csmall.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dortero.csmall.R;

public class CsMallPermissionsUtils {

    /**
     * 日历权限
     */
    public static final String CALENDAR_PERMISSION = Manifest.permission.READ_CALENDAR;

    /**
     * 相机权限
     */
    public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    /**
     * 联系人权限
     */
    public static final String CONTACTS_PERMISSION = Manifest.permission.READ_CONTACTS;

    /**
     * gps权限
     */
    public static final String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * 麦克风权限
     */
    public static final String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;

    /**
     * 电话(手机状态)权限
     */
    public static final String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    /**
     * 传感器权限
     */
    public static final String BODY_SENSORS_PERMISSION = Manifest.permission.BODY_SENSORS;

    /**
     * 发送短信权限
     */
    public static final String SEND_SMS_PERMISSION = Manifest.permission.SEND_SMS;

    /**
     * 文件存储权限
     */
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * One code per permission, so a permission result can be matched to its request;
     * GENERAL_REQUEST_CODE below stands apart from this series.
     */
    public static final int CALENDAR_REQUEST_CODE = 0x10000001;
    public static final int CAMERA_REQUEST_CODE = 0x10000002;
    public static final int CONTACTS_REQUEST_CODE = 0x10000003;
    public static final int LOCATION_REQUEST_CODE = 0x10000004;
    public static final int AUDIO_REQUEST_CODE = 0x10000005;
    public static final int PHONE_STATE_REQUEST_CODE = 0x10000006;
    public static final int BODY_SENSORS_REQUEST_CODE = 0x10000007;
    public static final int SMS_REQUEST_CODE = 0x10000008;
    public static final int STORAGE_REQUEST_CODE = 0x10000009;

    public static final int GENERAL_REQUEST_CODE = 1127;


    /**
     * @param permission 权限名称
     * @return 获取开启权限的具体提示信息
     */
    public static String getOpenPermissionTips(Context context, String permission) {
        // Starts from the general hint and replaces it only for storage, camera or microphone. Any
        // other permission, or null, keeps the general hint.
        String ret = context.getString(R.string.wl_permission_tips);
        if (WRITE_EXTERNAL_STORAGE_PERMISSION.equals(permission))//存储空间
        {
            ret = context.getString(R.string.wl_perimiss_note_storage);
        } else if (CAMERA_PERMISSION.equals(permission))//摄影机
        {
            ret = context.getString(R.string.wl_perimiss_note_camera);
        } else if (RECORD_AUDIO_PERMISSION.equals(permission))//麦克风
        {
            ret = context.getString(R.string.wl_perimiss_note_microphone);
        }
        return ret;
    }

    public static boolean isEmpty(String description) {
        return TextUtils.isEmpty(description);
    }

    /**
     * Returns true only if every entry is granted, and also true for an empty array. grantResults
     * is filled per index with 1 for granted and 0 for denied, but it is not returned.
     */
    public static boolean hasPermissions(Context context, String[] permission) {
        boolean isPass = true;
        int[] grantResults = new int[permission.length];
        for (int i = 0; i < permission.length; i++) {
            // Before Android M, permissions are granted at install time, so no check is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                isPass = true;
                grantResults[i] = 1;
            } else {
                int res = ContextCompat.checkSelfPermission(context, permission[i]);
                // Returns false at the first missing permission without checking the rest.
                if (res != PackageManager.PERMISSION_GRANTED) {
                    isPass = false;
                    grantResults[i] = 0;
                    return isPass;
                } else {
                    grantResults[i] = 1;
                }
            }
        }
        return isPass;
    }
}
