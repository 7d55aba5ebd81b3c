/*
 * Constants for third-party SDK ids and keys, grouped by SDK. Several names are aliases of the
 * APP_ID_ fields, so changing one base value changes each alias that points to it.
 */
package com.qualelio.vrplayerbox;

/**
 * 第三方 SDK 的 id 和 key（占位值，发布时换成真实值）。
 */
public class Define {

    // 广点通
    public static final String APP_ID_D = "YOUR_GDT_APP_ID";
    public static final String APP_ID_H = "YOUR_GDT_INTERSTITIAL_POS_ID";
    public static final String APP_ID_I = "YOUR_GDT_NATIVE_POS_ID";
    public static final String APP_ID_K = "YOUR_GDT_POPUP_POS_ID";
    public static final String APP_ID_M = "YOUR_GDT_CONTENT_CHANNEL";
    /**
     * GDT_APP_ID and AD_APP_ID both alias APP_ID_D, so the three stay equal.
     */
    public static final String GDT_APP_ID = APP_ID_D;
    public static final String GDT_BANNER_POS_ID = "YOUR_GDT_BANNER_POS_ID";
    /**
     * Alias of APP_ID_H; changing either name's source changes both.
     */
    public static final String GDT_INTERSTITIAL_POS_ID = APP_ID_H;
    public static final String AD_APP_ID = APP_ID_D;
    public static final String AD_POS_ID = "YOUR_GDT_LIST_POS_ID";

    // 微信、微博、QQ 登录
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String TENCENT_APP_ID = "YOUR_QQ_APP_ID";
}
