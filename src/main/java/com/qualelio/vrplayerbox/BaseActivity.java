package com.qualelio.vrplayerbox;

import android.app.Activity;

import com.qualelio.vrplayerbox.utils.LogUtils;

public class BaseActivity extends Activity {

    /**
     * 广告被点击。服务端没有点击上报接口，只记日志。
     * 也会在 new 出来、没有启动的实例上调用，所以这里不能把 this 当 Context 用。
     */
    public void clickAdReport() {
        LogUtils.i("AdReport", "ad clicked: " + getClass().getSimpleName());
    }
}
