/*
 * Helpers shared by the video tests. reset starts the stub server, restores the user and video
 * data and logs the user out; login posts credentials through the app's own HTTP helper and blocks
 * until the token arrives; rows lays a RecyclerView out at a fixed large size so its item views
 * exist to be searched.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualelio.vrplayerbox.FragmentTestSupport;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.MD5;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;
import stubserver.UserApi;
import stubserver.VideoApi;

/** The cinema screens against the stand-in server's VideoApi (data/video/catalogue.json). */
final class VideoTestSupport {
    private VideoTestSupport() {
    }

    /** Server data back to its files, nobody logged in. */
    static void reset() {
        StubServer.start();
        UserApi.reset();
        VideoApi.reset();
        LoginUserInfo.getInstance().reset();
    }

    /** Logs user 10001 in through the user API, as the login screen does, and keeps the token. */
    static void login() throws Exception {
        TreeMap<String, String> p = new TreeMap<>();
        p.put("username", "13800138000");
        // The password goes out MD5-hashed.
        p.put("password", MD5.md5("abc12345"));
        // A one-element array lets the callback, which runs later, hand the token back to this
        // method.
        final String[] token = new String[1];
        OkHttpHelper.getinstance().post(VRApplication.getApp(), "https://api.videoservice.example/api/auth/login", p, new OkHttpBaseCallBack() {
            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    token[0] = new JSONObject((String) o).getJSONObject("data").getString("access_token");
                } catch (Exception e) {
                    // onSuccess declares no checked exceptions, so a reply without
                    // data.access_token is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }
        });
        FragmentTestSupport.waitUntil(() -> token[0] != null);
        LoginUserInfo.getInstance().setAccessToken(token[0]);
    }

    /** The item views a RecyclerView shows, laid out at its size. */
    static List<View> rows(RecyclerView list) {
        // Measuring 1080 wide and 20000 tall, both exact, then laying out at that size makes the
        // list create a view for every item that fits in that height, not just those a phone
        // screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    static String texts(View v) {
        return FragmentTestSupport.texts(v);
    }
}
