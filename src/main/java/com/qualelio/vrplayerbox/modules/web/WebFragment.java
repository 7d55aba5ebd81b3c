/*
 * Shows a fixed portal page in a WebView with JavaScript on and file access off, and offers a
 * tap-to-retry panel when loading fails. onCreateView finds the views, registers a receiver for
 * finished system downloads, installs the listeners and starts the first load. Page errors and
 * page completion share the hasError flag, which decides whether the retry panel stays visible.
 * Downloads started from the page go to UpdateService, and when DownloadManager reports a download
 * complete the receiver opens the file with a viewer chosen by its MIME type.
 */
package com.qualelio.vrplayerbox.modules.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.video.H5PageUtil;
import com.qualelio.vrplayerbox.service.UpdateService;

public class WebFragment extends Fragment {

    private WebView webView;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private TextView loadingText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.ll_down);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        loadingText = (TextView) rootView.findViewById(R.id.loading);


        // The receiver is registered on the hosting activity here and unregistered in
        // onDestroyView, so each created view pairs with one registration.
        receiver = new DownloadCompleteReceiver();
        //动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(receiver, intentFilter);

        // initEvent runs before loadHomePage so the clients and the key and download listeners are
        // attached before the first page starts loading.
        initEvent();
        loadHomePage();
        return rootView;
    }


    /**
     * The fixed settings are applied again on every call. The retry panel reuses this method, so a
     * retry reloads the start page rather than the url that failed.
     */
    protected void loadHomePage() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl("http://live.portal.example:83/liuapp/?qd=z_14");
    }

    public void initEvent() {

        // Retry shows the spinner and the loading text again; onPageFinished then hides the
        // spinner and decides whether the panel stays up.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                loadHomePage();
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While there is history, both the down and the up event of Back are consumed, but
                // only the down event posts message 1, so one press goes back one page. With no
                // history, false lets the activity handle Back.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {   //表示按返回键
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        handler.sendEmptyMessage(1);
                    }
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the url itself; what happens to
                // the link is left to the H5PageUtil call, which also receives the home page url.
                H5PageUtil.shouldOverrideUrlLoading(2, "http://live.portal.example:83/liuapp/?qd=z_14", view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // For a failed load onReceivedError runs before this, so the flag it set keeps the
                // retry panel visible; the flag is then cleared so the next load starts clean.
                retryLayout.setVisibility(hasError? View.VISIBLE : View.GONE);
                progressBar.setVisibility(View.GONE);
                hasError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The panel appears at once with the error text, and hasError stops onPageFinished
                // from hiding it again.
                retryLayout.setVisibility(View.VISIBLE);
                loadingText.setText("网络出错了\n点击重新加载");
                hasError = true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });

        //监听下载动作，交给 UpdateService 下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Each download the page starts becomes an UpdateService start with the url and a
                // fixed title; the service does the downloading.
                Intent intent = new Intent(VRApplication.getApp(), UpdateService.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "花间直播");
                getActivity().startService(intent);
            }
        });

    }


    private Boolean hasError = false;

    private DownloadCompleteReceiver receiver;

    @Override
    public void onDestroyView() {
        // The null check and the reset make a repeated onDestroyView skip unregistering a receiver
        // that is already gone.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * The default constructor binds this handler to the looper of the thread that builds the
     * fragment. Message 1 is the only one handled and means go back one page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    webView.goBack();
                    break;
            }
        }
    };


    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    String type = downloadManager.getMimeTypeForDownloadedFile(downloadApkId);
                    String mimeType;
                    if (TextUtils.isEmpty(type)) {
                        //如果type为空，取默认值

                        mimeType = "*/*";
                    } else {
                        mimeType = type;
                    }
                    Uri uri = downloadManager.getUriForDownloadedFile(downloadApkId);
                    // With no uri there is nothing to open and the broadcast is ignored; otherwise
                    // the file goes to whichever app can view its type.
                    if (uri != null) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(uri, mimeType);
                        context.startActivity(intent1);
                    }
                }
            }
        }
    }

}
