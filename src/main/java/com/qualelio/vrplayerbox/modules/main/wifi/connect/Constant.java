/*
 * Holds the video folder path, built once from the external storage root.
 */
package com.qualelio.vrplayerbox.modules.main.wifi.connect;

import android.os.Environment;

public class Constant {
    /** 视频下载、传输目录 */
    public static String videoDir = Environment.getExternalStorageDirectory().getPath() + "/MyVRVideo";
}
