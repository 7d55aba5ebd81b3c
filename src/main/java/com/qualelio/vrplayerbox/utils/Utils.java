package com.qualelio.vrplayerbox.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

public class Utils {

    /** 密码只能由字母和数字组成 */
    public static boolean checkPWDValid(String pwd) {
        // matches needs the whole string to fit the pattern, and + rejects an empty password.
        return pwd.matches("[A-Za-z0-9]+");
    }

    /** 外部存储的可用字节数 */
    public static long getStorageAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Cast to long before multiplying, so large storage sizes don't overflow int.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /** WifiInfo.getIpAddress() 的整数（低字节在前）转为点分形式 */
    public static String int2Ip(int ip) {
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >>> 24);
    }

    public static boolean isWifiConnected(WifiManager wifiManager, WifiInfo wifiInfo) {
        // An IP of 0 means no address has been assigned yet, so it counts as not connected.
        return wifiManager.isWifiEnabled() && wifiInfo != null && wifiInfo.getIpAddress() != 0;
    }

    /** 时长（秒）转为 mm:ss */
    public static String timeParse(long seconds) {
        return StringUtil.transToTime((int) seconds);
    }
}
