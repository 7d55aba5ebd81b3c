/*
 * Adds request-method name constants to everything inherited from HttpUtil; both DEFAULT_METHOD
 * and REQUEST_METHOD resolve to POST.
 */
package com.qualelio.vrplayerbox.net;

/**
 * HttpUtil 的另一个名字（doHttpReqeust、POST_METHOD 等都继承自 HttpUtil），只补上调用方用到的请求方法名。
 */
public class HttpClient extends HttpUtil {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String DEFAULT_METHOD = POST;
    public static final String REQUEST_METHOD = POST;
}
