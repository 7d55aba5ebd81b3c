/*
 * Stand-in for the Weibo SDK 3.x (not served): the app key, redirect URL and scope of a sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /** The web sign-in of the stand-in needs none of them. */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
