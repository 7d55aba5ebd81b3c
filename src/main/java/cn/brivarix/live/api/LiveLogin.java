/*
 * Talks to the live server with form POSTs and keeps one login session in static fields that the
 * whole package shares. loginOpenId records the application context and posts the open id; on code
 * 0 it stores openId and the returned token, which modifyUser and logoutUser then read. Every
 * request goes through post, which turns each outcome into a code, a message and data and hands
 * them to a Result on the main thread.
 */
package cn.brivarix.live.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 直播模块的登录：用宿主应用的用户 id（open id）登录直播服务器，会话保存在内存
 */
public class LiveLogin {
    static final String API = "http://live.portal.example:83/liuapp/api/";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Set at the start of each loginOpenId call, before the server answers, so saveOpenId works
     * even if that login fails.
     */
    static Context appContext;
    static String openId;
    static String liveToken;

    public static void loginOpenId(Context context, String uid) {
        loginOpenId(context, uid, null);
    }

    public static void loginOpenId(Context context, final String uid, final LoginCallback callback) {
        appContext = context.getApplicationContext();
        post("login_openid", new String[]{"openid", uid}, new Result() {
            @Override
            void done(int code, String msg, JSONObject data) {
                // A failed login leaves any earlier openId and liveToken in place.
                if (code == 0) {
                    openId = uid;
                    liveToken = data.optString("token");
                }
                if (callback == null) return;
                if (code == 0) callback.onLoginSuccess();
                else callback.onLoginFailed(code, msg);
            }
        });
    }

    /** 退出直播登录：通知服务器，清掉会话和保存的 open id */
    public static void logoutUser() {
        // The token is copied into the request before it is cleared below, and the null Result
        // means the server's answer is ignored; the local session is dropped at once.
        if (liveToken != null) post("logout", new String[]{"token", liveToken}, null);
        openId = null;
        liveToken = null;
        BrivaRixUser.saveOpenId(null);
    }

    /** 直播服务器的回答 {code, msg, data}，网络错误时 code 为 -1 */
    abstract static class Result {
        abstract void done(int code, String msg, JSONObject data);
    }

    /**
     * fields holds name and value entries in turn, so its length must be even; a pair whose value
     * is null is left out, e.g. {"token", null, "nickname", "a"} sends only nickname=a.
     */
    static void post(String path, String[] fields, final Result result) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) form.add(fields[i], fields[i + 1]);
        }
        CLIENT.newCall(new Request.Builder().url(API + path).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, and below any unparsable body or missing code, all become code
                // -1 with the exception text as the message.
                answer(-1, e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    answer(json.getInt("code"), json.optString("msg"), json.optJSONObject("data"));
                } catch (Exception e) {
                    answer(-1, e.toString(), null);
                }
            }

            private void answer(final int code, final String msg, final JSONObject data) {
                // Posting to the main looper puts every Result callback on the UI thread; with no
                // Result the answer is dropped.
                if (result == null) return;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(code, msg, data);
                    }
                });
            }
        });
    }
}
