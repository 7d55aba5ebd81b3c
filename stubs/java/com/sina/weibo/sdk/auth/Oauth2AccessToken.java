/*
 * Stand-in for the Weibo SDK 3.x (not served): the token a sign-in answers with.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid, token;
    private long expiresAt;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = values.getString("uid");
            // Unlike the Weibo SDK's token, this stub drops refresh_token, keeping uid, token and
            // expiry.
            t.token = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            t.expiresAt = TextUtils.isEmpty(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
