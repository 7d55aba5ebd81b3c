/*
 * Forwards each URL that a Sonic session asks to load to the bound X5 WebView. bindWebView must
 * run before loadUrl, because the field starts out null.
 */
package com.qualelio.vrplayerbox.modules.ad.sonic;

import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.sonic.sdk.SonicSessionClient;

/** Sonic 会话与 X5 WebView 之间的桥：会话要加载的页面交给 WebView */
public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        webView.loadUrl(url);
    }
}
