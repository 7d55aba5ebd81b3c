/*
 * Decides how a WebView follows a link depending on a mode number. The default mode loads any
 * target and the HTTP-only mode loads only targets starting with "http", which also covers https.
 * The redirect mode reloads the originating taobao.com page instead of following a redirect to
 * that site's home page. Any other mode number loads nothing.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.webkit.WebView;

/**
 *
 * 适配H5Page加载方式工具类
 *
 */
public class H5PageUtil {


    private static final int MODE_DEFAULT = 0;
    private static final int MODE_TAOBAO_REDIRECT = 1;
    private static final int MODE_HTTP_ONLY = 2;

    public static void shouldOverrideUrlLoading(int type, String originUrl, WebView  webView, String destUrl){
        switch(type){
            case MODE_DEFAULT:
                webView.loadUrl(destUrl);
                return;
            case MODE_HTTP_ONLY:
                //http(s)协议加载
                if (destUrl.startsWith("http")) {
                    webView.loadUrl(destUrl);
                }
                return;
            case MODE_TAOBAO_REDIRECT:
                //http(s)协议加载；来源为淘宝且被重定向到淘宝首页时，重新加载来源页
                if (destUrl.startsWith("http") && originUrl != null && originUrl.contains("taobao.com")) {
                    if(isTaobaoUrl(destUrl)){//重定向了
                        loadUrlIfChanged(webView, originUrl);
                    }
                    else {
                        webView.loadUrl(destUrl);
                    }
                }
                return;

        }
    }

    private static String TAOBAO_MOBILE_HOST = "//m.taobao.com/";
    private static String TAOBAO_INDEX_PATH = "//www.taobao.com/index.php";

    private static boolean isTaobaoUrl(String url){
        return ((url!=null && url.contains(TAOBAO_MOBILE_HOST)) || (url!=null && url.contains(TAOBAO_INDEX_PATH)));

    }

    /**
     * The reload is skipped when the WebView already shows the origin page.
     */
    private static void loadUrlIfChanged(WebView webView, String origin){
        if(webView!=null && origin!=null && !origin.equals(webView.getUrl())){
            webView.loadUrl(origin);
        }
    }
}
