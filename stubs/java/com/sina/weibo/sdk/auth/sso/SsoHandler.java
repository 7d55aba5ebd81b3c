/*
 * Stand-in for the Weibo SDK 3.x (not served): a plain sign-in stand-in. There is no Weibo here, so
 * authorize answers as the web sign-in would: with the Weibo user a test signed in through signIn(),
 * else as cancelled. Answers arrive on the main thread.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoHandler {
    private static String[] signedIn;
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();

    /** Test hook: the Weibo user (uid, name, avatar) the next sign-ins answer with (uid null: nobody). */
    public static void signIn(String uid, String name, String avatarUrl) {
        signedIn = uid == null ? null : new String[]{uid, name, avatarUrl};
    }

    /** The Weibo server's side: {uid, name, avatar} of an access token authorize handed out, or null. */
    public static String[] session(String accessToken) {
        return accessToken == null ? null : TOKENS.get(accessToken);
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String[] user = signedIn;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                String t = UUID.randomUUID().toString().replace("-", "");
                TOKENS.put(t, user);
                values.putString("uid", user[0]);
                values.putString("access_token", t);
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }

    /** authorize starts no Weibo activity, so no result of it ever comes back here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
