package com.qualelio.vrplayerbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alrovel.Ac;
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil;

/**
 * 欢迎页（启动页）：跑一遍启动流程，再打开主页。
 * 主页在首次创建时读取 H5 和直播页的地址，所以先拉取地址配置，停留片刻再进主页。
 */
public class WelcomeActivity extends Activity {

    /** 主页的四个标签：1 影院，2 资讯，3 直播，4 我的 */
    private static final int[] BUTTON_IDS = {1, 2, 3, 4};
    private static final long WELCOME_MILLIS = 2000;

    private final Handler handler = new Handler();
    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            intent.putExtra("buttonIdArray", BUTTON_IDS);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Ac.onStartup(this, null);
        ThirdAdvertisingUtil.Companion.getThirdAdUrlFromNet();
        handler.postDelayed(openMain, WELCOME_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
