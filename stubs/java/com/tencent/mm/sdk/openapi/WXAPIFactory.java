/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a plain sign-in stand-in. WeChat counts as
 * installed only with an account a test signed in through signIn(); a sign-in request is then confirmed at once
 * and answered as WeChat does: by starting the app's <package>.wxapi.WXEntryActivity with a one-time code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WXAPIFactory {
    private static JSONObject account;
    private static final Map<String, JSONObject> CODES = new ConcurrentHashMap<>();

    private WXAPIFactory() {
    }

    /** Test hook: the WeChat account signed in on the phone (openId null: WeChat not installed). */
    public static void signIn(String openId, String nickname, String headImgUrl) throws JSONException {
        account = openId == null ? null : new JSONObject().put("openid", openId).put("nickname", nickname).put("headimgurl", headImgUrl);
    }

    /** WeChat's server side: the account and appid a sign-in code was issued for (a code works once), or null. */
    public static JSONObject redeem(String code) {
        return code == null ? null : CODES.remove(code);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return account != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return account != null;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return account != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (account == null || !(req instanceof SendAuth.Req)) return false;
                String code = UUID.randomUUID().toString().replace("-", "");
                try {
                    CODES.put(code, new JSONObject(account.toString()).put("appid", appId));
                } catch (JSONException e) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wx_errcode", 0)
                        .putExtra("_wx_code", code).putExtra("_wx_state", ((SendAuth.Req) req).state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wx_errcode")) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wx_errcode", 0);
                resp.code = intent.getStringExtra("_wx_code");
                resp.state = intent.getStringExtra("_wx_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
