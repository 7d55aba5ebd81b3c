/*
 * Collects app and device details once, at construction: the package name and installed version
 * from the PackageManager, brand, model, default-locale language and OS version from Build and
 * Locale, the channel constant, and a device UUID from NrDeviceUuidFactory. These are snapshots
 * held in fields and exposed through getters and toString, so later changes to the locale or to
 * NrConstant.CHANNEL are not reflected.
 */
package com.dortero.csmall.netrequest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class ClientInfo {

    private String packageName;             // 包名
    private String versionName;             // 版本名
    private int versionCode;                // 版本号

    private String phoneBrand;                     // 手机品牌
    private String phoneModel;                     // 手机型号
    private String phoneSystemLanguage;         // 系统语言

    private String deviceSdkVersionName;        // 系统版本名
    private int deviceSdkVersionCode;           // 系统版本

    private String channel;                     // 渠道标识

    private String clientId;                    // 设备ID
    private Context context;


    public ClientInfo(Context context) {
        this.context = context;
        initAppInfo(context);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneSystemLanguage() {
        return phoneSystemLanguage;
    }

    public String getDeviceSdkVersionName() {
        return deviceSdkVersionName;
    }

    public int getDeviceSdkVersionCode() {
        return deviceSdkVersionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getClientId() {
        return clientId;
    }

    // 获取其他手机相应信息
    private void initAppInfo(Context context) {
        packageName = context.getPackageName();

        // 获取安装版本
        try {
            // If the package lookup fails, the stack trace is printed and construction continues,
            // leaving versionName null and versionCode 0.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        phoneBrand = Build.BRAND;
        phoneModel = Build.MODEL;
        phoneSystemLanguage = Locale.getDefault().getLanguage();

        deviceSdkVersionCode = Build.VERSION.SDK_INT;
        deviceSdkVersionName = Build.VERSION.RELEASE;

        // Copied by value, so NrConstant.CHANNEL must be set before this object is built.
        channel = NrConstant.CHANNEL;

        NrDeviceUuidFactory nrDeviceUuidFactory = new NrDeviceUuidFactory(context);
        // clientId stays null when the factory yields no UUID, and toString then prints "null" for
        // it.
        if (nrDeviceUuidFactory.getDeviceUuid() != null)
            clientId = nrDeviceUuidFactory.getDeviceUuid().toString();
    }

    @Override
    public String toString() {
        // Joins every field into one underscore-separated line for logging; any null field appears
        // as the text "null".
        return "packageName:" + packageName +
                "_version:" + versionName +"/" + versionCode +
                "_phone:" + phoneBrand +"/" + phoneModel +"/" + phoneSystemLanguage +
                "/" + deviceSdkVersionName +"/" + deviceSdkVersionCode +
                "_channel" + channel +
                "_clientId=" + clientId;
    }

}
