/*
 * Stand-in for the QQ Connect SDK (not served): a plain sign-in stand-in. There is no QQ here, so login
 * answers as the in-app login page would: with the QQ account a test signed in through signIn(), else
 * as cancelled. Answers arrive on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Tencent {
    private static JSONObject account;
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
    private final QQToken token = new QQToken();
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Test hook: the QQ account the next logins sign in with (openId null: nobody). */
    public static void signIn(String openId, String nickname, String avatarUrl) throws JSONException {
        account = openId == null ? null : new JSONObject().put("openid", openId).put("nickname", nickname).put("figureurl_qq_1", avatarUrl);
    }

    /** The profile of the signed-in account with this open id, or null. */
    public static JSONObject profile(String openId) {
        return account != null && account.optString("openid").equals(openId) ? account : null;
    }

    /** The QQ server's side: client_id and openid of an access token login handed out, or null. */
    public static JSONObject session(String accessToken) {
        return accessToken == null ? null : TOKENS.get(accessToken);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject a = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (a == null) {
                    listener.onCancel();
                    return;
                }
                try {
                    String t = UUID.randomUUID().toString().replace("-", "");
                    TOKENS.put(t, new JSONObject().put("client_id", appId).put("openid", a.getString("openid")));
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", a.getString("openid"))
                            .put("access_token", t).put("expires_in", "7776000"));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
        return 0;
    }

    /** Login answers come straight to the listener (no QQ activity is started), so there is nothing to hand on here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
