/*
 * Mutable global settings: the base URLs read when NrRetrofitFactory builds its clients, and the
 * channel that ClientInfo copies.
 */
package com.dortero.csmall.netrequest;

public class NrConstant {
    public static String BASE_LOAN_URL = "http://192.168.1.51";
    public static String BASE_MALL_URL = "http://192.168.1.51:8082";
    public static String appKey = "ssd";
    public static String CHANNEL = "unknown";
}
