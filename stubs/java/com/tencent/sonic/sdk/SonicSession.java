package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic's SonicSession (not served): one page load. Once its client is ready it hands
 * the page URL to the client, which loads it in the WebView; the WebView fetches every resource itself.
 */
public class SonicSession {
    private final String url;
    private SonicSessionClient client;
    private boolean destroyed;

    SonicSession(String url) {
        this.url = url;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || this.client != null) return false;
        this.client = client;
        client.session = this;
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    boolean onClientReady() {
        if (destroyed || client == null) return false;
        client.loadUrl(url, null);
        return true;
    }

    public void destroy() {
        destroyed = true;
        client = null;
    }
}
