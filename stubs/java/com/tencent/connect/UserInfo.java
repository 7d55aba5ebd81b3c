/*
 * Stand-in for the QQ Connect SDK (not served): the QQ profile of the signed-in account
 * (Tencent.signIn), answered on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject p = token.isSessionValid() ? Tencent.profile(token.getOpenId()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (p == null) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                try {
                    // The reply holds only ret, nickname and figureurl_qq_1, while the QQ Connect
                    // get_user_info answer also has fields such as gender and figureurl.
                    listener.onComplete(new JSONObject().put("ret", 0).put("nickname", p.getString("nickname"))
                            .put("figureurl_qq_1", p.optString("figureurl_qq_1")));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
    }
}
