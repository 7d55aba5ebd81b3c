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

import java.util.UUID;

public class SsoHandler {
    private static String signedInUid;

    /** Test hook: the Weibo user the next sign-ins answer with (null: nobody). */
    public static void signIn(String uid) {
        signedInUid = uid;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = signedInUid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }

    /** authorize starts no Weibo activity, so no result of it ever comes back here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
