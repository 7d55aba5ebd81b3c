/*
 * Startup screen that runs its startup calls in onCreate, fires an async start-info request and
 * schedules MainActivity to open after a fixed delay. The request's success callback may store an
 * ad URL, which the delayed Runnable passes along as an extra. A response that arrives after the
 * delay is ignored, because the intent has already been sent. onDestroy removes the pending
 * Runnable so MainActivity is not launched after the screen is gone.
 */
package com.qualelio.vrplayerbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alrovel.Ac;
import com.qualelio.vrplayerbox.net.HttpUtil;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 欢迎页（启动页）：跑一遍启动流程，再打开主页。
 * 主页在首次创建时读取 H5 和直播页的地址，所以先拉取地址配置，停留片刻再进主页。
 * 启动信息里有开屏广告时，把广告地址带给主页（MainActivity.AD_URL_EXTRA），主页打开广告页。
 */
public class WelcomeActivity extends Activity {

    /** 主页的四个标签：1 影院，2 资讯，3 直播，4 我的 */
    private static final int[] BUTTON_IDS = {1, 2, 3, 4};
    /**
     * Fixed wait in milliseconds; it is also the deadline for the start-info response.
     */
    private static final long WELCOME_MILLIS = 2000;

    private final Handler handler = new Handler();
    /**
     * Written by the request callback and read when openMain runs; it stays null if no usable
     * response arrived in time.
     */
    private String adUrl;
    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            // Tab ids for MainActivity's tab bar.
            intent.putExtra("buttonIdArray", BUTTON_IDS);
            intent.putExtra(MainActivity.AD_URL_EXTRA, adUrl);
            startActivity(intent);
            // finish removes the welcome screen so Back does not return to it.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Ac.onStartup(this, null);
        ThirdAdvertisingUtil.Companion.getThirdAdUrlFromNet();
        requestStartInfo();
        handler.postDelayed(openMain, WELCOME_MILLIS);
    }

    private void requestStartInfo() {
        // Posts with an empty parameter map.
        OkHttpHelper.getinstance().post(this, HttpUtil.START_INFO_URL, new TreeMap<String, String>(), new OkHttpBaseCallBack<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    // optInt returns 0 when "ret" is missing, so a body without ret but with a
                    // data object is also taken as success.
                    if (json.optInt("ret") == 0 && data != null) {
                        // optString returns an empty string rather than null when ad_url is
                        // absent.
                        adUrl = data.optString("ad_url");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this, the delayed Runnable would still start MainActivity after the user left
        // the screen.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
