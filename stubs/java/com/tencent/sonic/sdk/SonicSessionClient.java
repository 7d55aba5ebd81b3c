package com.tencent.sonic.sdk;

import android.os.Bundle;

/** Stand-in for VasSonic's SonicSessionClient (not served): the WebView side of a session. */
public abstract class SonicSessionClient {
    SonicSession session;

    public boolean clientReady() {
        return session != null && session.onClientReady();
    }

    /** No cached copy is kept: null lets the WebView fetch the resource itself. */
    public Object requestResource(String url) {
        return null;
    }

    public void pageFinish(String url) {
    }

    public abstract void loadUrl(String url, Bundle extraData);
}
