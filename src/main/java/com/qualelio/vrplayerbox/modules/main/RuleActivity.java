/*
 * Shows the invitation rules page in a WebView with JavaScript enabled and hides a progress bar
 * once a page finishes loading. The back key steps through the WebView history first and closes
 * the screen only when there is none left.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.widget.Toobar;

public class RuleActivity extends Activity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rule);

        initToolbar();
        initWebView();
        loadRule();
    }

    private void initToolbar() {
        Toobar toobar = (Toobar) findViewById(R.id.toobar);
        toobar.setTitle("邀请规则");
        toobar.setLeftImage(R.mipmap.back_image);
        toobar.setOnLeftBarBtnClickListener(new Toobar.LeftBarClickListener() {
            @Override
            public void LeftBarBtnClickListener(View view) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webView);
    }

    /**
     * Must run after initToolbar has looked up webView and progressBar.
     */
    protected void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        // Each finished page load hides the bar, and nothing in this class shows it again, so
        // later navigations load without it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    protected void loadRule() {
        String url = " http://www.sample-app.example/index/invite_rule";
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // event.KEYCODE_BACK is the static KeyEvent constant, reached through the instance.
        if (keyCode == event.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back key in both branches, so the default back handling
            // never runs for it.
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
