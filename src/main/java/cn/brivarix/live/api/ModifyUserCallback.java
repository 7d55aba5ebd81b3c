/*
 * Receives modifyUser's outcome; onSuccess gets the server's openid field as uid.
 */
package cn.brivarix.live.api;

/**
 * 修改直播资料的结果，在主线程回调
 */
public interface ModifyUserCallback {
    void onSuccess(String uid);

    void onFailed(String error);
}
