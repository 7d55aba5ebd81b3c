/*
 * Receives loginOpenId's outcome on the main thread; a failure carries the server's code, or -1.
 */
package cn.brivarix.live.api;

/**
 * 直播模块登录结果，在主线程回调
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int errorCode, String error);
}
