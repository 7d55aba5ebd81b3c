/*
 * Shows a web page passed in by intent inside a WebView, under a title bar whose left button
 * closes the screen. onCreate runs in a fixed order: initToolbar finds the views and reads the
 * "tilte", "icon" and "url" extras, initWebView installs the clients, then loadContent requests
 * the page. The webView and url fields must therefore be set before the later two steps run. Links
 * open in the same WebView, and the back key walks its history before closing.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.widget.Toobar;

public class NewsActivity extends Activity {

	private WebView webView;
	private String title;
	private String icon;
	private String url;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initToolbar();
		initWebView();
		loadContent();
		initExtra();
	}

	protected void initToolbar() {
		// initialize shared title bar
		Toobar toobar = (Toobar) findViewById(R.id.toobar);
		toobar.setTitle("资讯");
		toobar.setLeftImage(R.mipmap.back_image);
		toobar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
			@Override
			public void LeftBarBtnClickListener(View v) {
				finish();
			}
		});
		toobar.setRighTextVImage(NewsActivity.this, R.mipmap.share_spot);
		toobar.setOnRightBarBtnClickListener(new Toobar.onRightBarBtnClickListener() {
			
			@Override
			public void rightBarBtnClickListener(View v) {
				
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress);

		title = getIntent().getStringExtra("tilte");
		icon = getIntent().getStringExtra("icon");
		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webView);
	}

	protected void initWebView() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress bar is hidden once loading passes 60 percent, not only at
				// completion; for example, a report of 61 hides it.
				if (newProgress > 60) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

	}

	protected void loadContent() {
		// The suffix is appended as is, so the url extra is expected to already carry a query
		// string; for example, "page?id=5" becomes "page?id=5&view=app".
		String targetUrl = url + "&view=app";
		webView.loadUrl(targetUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		
	}

	protected void initExtra() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps one page back in the WebView history when there is one and otherwise
		// finishes. Either way it returns true, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
