/*
 * Shows a web page in a WebView under a title bar, using the title, url, progress flag and
 * url_type passed as intent extras. onCreate registers a receiver for finished downloads. It then
 * calls initViews to read the extras and bind views, initWebListeners to attach the navigation,
 * progress and download handlers, and initWebSettings to configure the WebView and load the page.
 * This order matters because each later step uses the views and url set by the earlier ones. Link
 * clicks are handed to H5PageUtil, and downloads the page triggers are throttled and passed to
 * UpdateService.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.service.UpdateService;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.widget.Toobar;

import java.util.Calendar;

public class ActionActivity extends Activity {
	public static final int URL_TYPE_DEFAULT = 0;
	public static final int URL_TYPE_ALTERNATE = 1;

	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private boolean showProgress;
	private int urlType = URL_TYPE_DEFAULT;
	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarCompat.compat(this, Color.BLACK);
		setContentView(R.layout.activity_news);
		// Registers the receiver before the page is loaded, so a completion broadcast is caught
		// and the downloaded file opened with a matching viewer.
		DownloadCompleteReceiver mDownloadReceiver = new DownloadCompleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadReceiver, intentFilter);

		initViews();

		initWebListeners();

		initWebSettings();
	}

	protected void initViews() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		// The progress bar is shown unless the caller passes progress=false; url_type falls back
		// to URL_TYPE_DEFAULT and is forwarded to H5PageUtil on every link click.
		showProgress = getIntent().getBooleanExtra("progress", true);
		urlType = getIntent().getIntExtra("url_type", URL_TYPE_DEFAULT);

		Toobar toobar = (Toobar)findViewById(R.id.toobar);
		toobar.setTitle(title);
		toobar.setLeftImage(R.mipmap.back_image);
		toobar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
			@Override
			public void LeftBarBtnClickListener(View view) {
				ActionActivity.this.finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

		webView = (WebView) findViewById(R.id.webView);
	}

	protected void initWebListeners() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Passes both the page's starting url (the activity field) and the clicked url;
				// returning true stops the WebView from loading the link itself, so any navigation
				// happens through H5PageUtil.
				H5PageUtil.shouldOverrideUrlLoading(urlType, ActionActivity.this.url, view, url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is hidden once loading passes 80 percent, and nothing in this class
				// shows it again, so later navigations run without it.
				if (newProgress > 80) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setDownloadListener(new NoDoubleClickListener() {
			@Override
			protected void onDownload(String url) {
				Intent intent = new Intent(ActionActivity.this, UpdateService.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				startService(intent);
			}
		});
	}

	/**
	 * Drops download requests that arrive within five seconds of the last accepted one. Example:
	 * after a request is accepted at time t, a second one at t+3000 ms is ignored and does not
	 * reset the timer, while one at t+5001 ms is accepted. The first request always passes because
	 * lastClickTime starts at 0.
	 */
	public abstract class NoDoubleClickListener implements DownloadListener {
		/** 两次下载之间的间隔不能少于5000毫秒 */
		public static final int CLICK_INTERVAL_MS = 5000;
		private long lastClickTime = 0;

		/**
		 * 开始下载时回调。
		 */
		protected abstract void onDownload(String url);


		@Override
		public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
				// 更新上一次点击的时间
				lastClickTime = currentTime;
				onDownload(url);
			}
		}
	}


	private void downloadFile(String url , String contentDisposition, String mimeType) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();//使用系统扫描
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//显示通知，下载完成后仍保留
		request.setAllowedOverMetered(false);
		request.setVisibleInDownloadsUi(false);//不在系统下载ui列表显示
		request.setAllowedOverRoaming(true);//漫游时运行下载管理器后台运行
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); // 仅允许Wi-Fi网络下载


		String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
		//设置文件下载路径公共文件夹的Download目录
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		//将下载请求加入下载队列
		downloadManager.enqueue(request);
	}

	protected void initWebSettings() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);

		// Loads the page last, after the clients and download listener are attached, so the first
		// load already goes through them.
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and only closes the activity once there is no page
		// to return to; the key is consumed either way.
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
	/**
	 * 下载完成后再打开
	 * 1、先获取下载文件MimeType
	 * 2、获取下载文件的Uri
	 * 3、打开Uri
	 */
	private class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

				String mimeString = dm.getMimeTypeForDownloadedFile(downId);
				// An empty MIME type falls back to a wildcard so the view intent can still be
				// matched by an app that accepts the uri; if the download manager returns no uri,
				// nothing is opened.
				if (TextUtils.isEmpty(mimeString)) {
					// Set default type to all.
					mimeString = "*/*";
				}

				Uri uri = dm.getUriForDownloadedFile(downId);
				if (null != uri) {
					Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
					handlerIntent.setDataAndType(uri, mimeString);
				context.startActivity(handlerIntent);
			}
		}
	}
}
}
