/*
 * Support Fragment base class whose shared ad-click hook only writes a log line with the subclass
 * name.
 */
package com.qualelio.vrplayerbox;

import android.support.v4.app.Fragment;

import com.qualelio.vrplayerbox.utils.LogUtils;

public class BaseFragment extends Fragment {

    /** 广告被点击。服务端没有点击上报接口，只记日志 */
    public void clickAdReport() {
        LogUtils.i("AdReport", "ad clicked: " + getClass().getSimpleName());
    }
}
