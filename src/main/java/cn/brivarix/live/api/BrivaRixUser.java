/*
 * Stores the live login's open id and renames the live user, using the session LiveLogin keeps;
 * both need loginOpenId to have run first, since it sets the context and the token.
 */
package cn.brivarix.live.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * 直播模块的用户：保存登录用的 open id，修改直播昵称
 */
public class BrivaRixUser {
    private static final String PREFS = "brivarix_live";

    /**
     * Does nothing until loginOpenId has stored appContext; a null uid removes the open_id key.
     */
    public static void saveOpenId(String uid) {
        if (LiveLogin.appContext != null) {
            LiveLogin.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("open_id", uid).apply();
        }
    }

    public static void modifyUser(String name, final ModifyUserCallback callback) {
        if (LiveLogin.liveToken == null) {
            // This failure runs at once on the caller's thread, unlike server answers, which
            // LiveLogin delivers on the main thread.
            callback.onFailed("未登录");
            return;
        }
        LiveLogin.post("modify_user", new String[]{"token", LiveLogin.liveToken, "nickname", name}, new LiveLogin.Result() {
            @Override
            void done(int code, String msg, JSONObject data) {
                if (code == 0) callback.onSuccess(data.optString("openid"));
                else callback.onFailed(msg);
            }
        });
    }
}
