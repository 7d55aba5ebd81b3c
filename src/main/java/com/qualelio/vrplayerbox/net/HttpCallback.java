package com.qualelio.vrplayerbox.net;

/**
 * BaseCallBack 的另一个名字，供 HttpClient.doHttpReqeust 的调用方使用。
 */
public abstract class HttpCallback extends BaseCallBack {
}
