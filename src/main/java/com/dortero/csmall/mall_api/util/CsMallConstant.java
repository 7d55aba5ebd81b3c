/*
 * Holds shared static values: four int codes, four server base URL strings, and mutable session
 * state visible process-wide, with sessionIndex starting at 1 and sessionUserId and sessionToken
 * starting null.
 */
package com.dortero.csmall.mall_api.util;

public class CsMallConstant {
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;

    public static final String serverIpUrl = "http://203.0.113.10";

    public static final String devServerUrl= "http://192.168.1.51:8082";

    public static final String shopHostUrl= "http://mall-host.example";

    public static final String shopApiUrl= "http://mall-api.example/";

    public static int sessionIndex = 1;

    public static String sessionUserId = null;

    public static String sessionToken = null;
}
