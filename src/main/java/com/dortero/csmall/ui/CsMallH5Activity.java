/*
 * Loads the URL from the intent in a WebView, with the title from the intent shown in the toolbar,
 * JavaScript enabled and caching turned off. Links open inside the same WebView. A progress bar
 * follows the load, and 200 ms after a page finishes it is reset and the page's MusicFun function
 * is called. Downloads are passed to any installed app that can view the URL.
 */
package com.dortero.csmall.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dortero.csmall.R;
import com.dortero.csmall.widget.CsMallToolbar;

/**
 * 用一个WebView来访问指定页面
 */
public class CsMallH5Activity extends BaseCustomActivity {

    private WebView webView;
    private ProgressBar progressBar;

    private String pageTitle;
    private String pageUrl;

    /**
     * The extra keys "title" and "url" must match the ones read in onCreate.
     */
    public static Intent buildIntent(Context context, String pageTitle, String pageUrl) {
        Intent intent = new Intent(context, CsMallH5Activity.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("url", pageUrl);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageTitle = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("url");

        toolbar.show(CsMallToolbar.MODE_HIDDEN);
        toolbar.setTitle(pageTitle);

        webView = findViewById(R.id.cs_web_view);
        progressBar = findViewById(R.id.cs_progress_bar);

        WebSettings webSettings = webView.getSettings();

        // Appends a suffix to the default user agent instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "-aifuns-Agent");//设置自定义ua
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);      // 设置支援手势缩放（pinch zoom）.
        webSettings.setAppCacheEnabled(false);
        // Each load fetches the page again rather than serving a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用任何缓存,保证页面刷新时都是重新刷新页面

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After a 200 ms delay, the bar is set back to 0 and the page script is called.
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);
                        webView.loadUrl("javascript:MusicFun()");
                    }
                }, 200);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(pageUrl);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK is set on the view intent that starts the app which handles the
                // download.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can view this URL; the download is ignored.
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.csmall_activity_h5;
    }
}
