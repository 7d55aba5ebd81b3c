/*
 * Gives live-module code the Resources of the context that VRApplication exposes.
 */
package cn.brivarix.live.util;

import android.content.res.Resources;

import com.qualelio.vrplayerbox.VRApplication;

/**
 * 直播模块取应用资源。
 */
public class ResUtils {

    public static Resources getResources() {
        return VRApplication.getContext().getResources();
    }
}
