/*
 * Shared keys and process-wide static state for the mall module. Request-parameter names,
 * detection settings and an intent action are fixed strings. WECHAT_APPID and isCsMallWeChatPay
 * are written and read by CsMallPayUtils to match a WeChat payment request with its later result.
 */
package com.dortero.csmall.util;

public class CsMallContant {

    public static final String NOTICE = "notice";

    /**
     * Null until CsMallPayUtils.setWeChatAppId runs. payByWechat passes it to WXAPIFactory, so it
     * must be set before paying.
     */
    public static String WECHAT_APPID;

    public static final String PARAMS_MALL_APP_KEY = "app_key";
    public static final String PARAMS_CHANNEL = "channel";
    public static final String PARAMS_PACKAGE = "app_package";
    public static final String PARAMS_PLATFORM = "platform";
    public static final String PARAMS_API_VER = "ver";
    public static final String PARAMS_APP_VERSION = "appver";
    public static final String PARAMS_LANGUAGE = "lang";
    public static final String PARAMS_CLIENT_ID = "clientid";

    public static int rootViewhight = 0;

    public static final String ST_APP_KEY = "YOUR_ST_APP_KEY";
    public static final String ST_APP_SECRET = "YOUR_ST_APP_SECRET";
    public static final String COMPLEXITY = "comlexity";
    public static final String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";
    public static final String DETECTLIST = "detectList";
    public static final String OUTPUTTYPE = "outputtype";

    public static final String MX_API_KEY = "YOUR_MX_API_KEY";

    public static final String ACTION_PROTOCOL_OPERATOR_SERVICE = "com.dortero.csloan.action.PROTOCOL_OPETATOR_SERVICE";

    public static boolean needRefreshCsUserInfoByPay = false;
    /**
     * True between sending a WeChat request and handleWxPay reporting that request's result.
     */
    public static boolean isCsMallWeChatPay = false;

    public static String MajorModuleApplicationId = "com.qualelio.vrplayerbox";

}
