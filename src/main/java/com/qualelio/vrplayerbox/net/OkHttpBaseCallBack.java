package com.qualelio.vrplayerbox.net;

import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpHelper 的回调，都在主线程调用。T 是 onSuccess 收到的内容（OkHttpHelper 给的是响应体字符串）。
 */
public abstract class OkHttpBaseCallBack<T> {

    /** 请求发出之前 */
    public void onRequestBefore() {
    }

    /** 网络失败（连不上、超时等） */
    public abstract void onFailure(Request request, Exception e);

    /** HTTP 2xx */
    public abstract void onSuccess(Response response, T t);

    /** HTTP 非 2xx */
    public abstract void onError(Response response, int code, Exception e);
}
