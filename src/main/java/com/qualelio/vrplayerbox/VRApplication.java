/*
 * Application class that initializes the image, database, analytics and web SDKs once per process
 * in onCreate. It keeps a static reference to itself for global Context access. It also holds
 * shared state: the last WeChat auth response, a lazily created SQLHelper, and a per-install UUID
 * saved in preferences. getApp and getContext return null until onCreate has run.
 */
package com.qualelio.vrplayerbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qualelio.vrplayerbox.modules.news.DragGridView.db.SQLHelper;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicRuntime;
import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

public class VRApplication extends Application {

    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set in onCreate; static callers running before that get null.
     */
    private static VRApplication app;
    private SQLHelper sqlHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK setup so any callback reaching getApp during initialization sees
        // the instance.
        app = this;
        // Fresco must be initialized before any Drawee view is inflated, so this runs first among
        // the libraries.
        Fresco.initialize(this);
        org.litepal.LitePal.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // appkey 和渠道取自清单 meta-data UMENG_APPKEY / UMENG_CHANNEL
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // H5 页（TbsH5Fragment、DetailAdActivity）用的 VasSonic 引擎
        SonicEngine.createInstance(new SonicRuntime(this), new SonicConfig.Builder().build());
    }

    public static VRApplication getApp() {
        return app;
    }

    /** 最近一次微信登录的回答，由微信回调页 wxapi.WXEntryActivity 保存 */
    private com.tencent.mm.sdk.modelmsg.SendAuth.Resp resp;

    public com.tencent.mm.sdk.modelmsg.SendAuth.Resp getResp() {
        return resp;
    }

    public void setResp(com.tencent.mm.sdk.modelmsg.SendAuth.Resp resp) {
        this.resp = resp;
    }

    public static Context getContext() {
        return app;
    }

    /** 没有存储权限时向用户申请 */
    public static void verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for both read and write with request code 1; the result goes to the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
        }
    }

    /** 本次安装的设备标识，首次使用时生成并保存 */
    public synchronized String getDeviceUuid() {
        // An empty default means "not saved yet"; a saved empty string would also trigger
        // regeneration.
        String uuid = SharePreferenceUtil.getString(this, KEY_DEVICE_UUID, "");
        if (uuid.isEmpty()) {
            // Random, so the value changes when the app data is cleared or the app is reinstalled.
            uuid = UUID.randomUUID().toString();
            SharePreferenceUtil.putString(this, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /** 频道数据库，全应用共用一个 */
    public synchronized SQLHelper getSQLHelper() {
        // Created on first use; synchronized so concurrent callers share a single SQLHelper.
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(this);
        }
        return sqlHelper;
    }
}
