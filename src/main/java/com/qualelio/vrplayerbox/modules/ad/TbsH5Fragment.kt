/*
 * Hosts a Tencent smtt WebView that shows one page, whose address comes from the fragment
 * arguments, and can route loading through a Sonic session that answers resource requests.
 * onViewCreated applies the settings, creates the Sonic session, attaches the listeners and then
 * loads; loadContent relies on initSonic having already set or cleared sonicClient. Links that do
 * not start with "http" are handed to other apps, and downloads go to ThirdAdvertisingUtil once
 * storage permission is held. The host builds the fragment with getInstance and calls onkeyBack to
 * step back through the WebView history.
 */
package com.qualelio.vrplayerbox.modules.ad

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.qualelio.vrplayerbox.R
import com.qualelio.vrplayerbox.modules.ad.sonic.SonicSessionClientImpl
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil
import com.qualelio.vrplayerbox.utils.ToastUtil
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

/**
 * Fragment加载H5
 */
@SuppressLint("SetJavaScriptEnabled")
class TbsH5Fragment : Fragment() {

    /**
     * Read lazily from the arguments that getInstance puts in place; a fragment created without
     * arguments throws a NullPointerException the first time this is read.
     */
    private val url by lazy { arguments!!.getString(KEY_H5_URL) }

    /**
     * Set together in initSonic: a non-null client makes loadContent load through Sonic, and a
     * non-null session makes the interception hooks ask Sonic first.
     */
    private var sonicSession: SonicSession? = null
    private var sonicClient: SonicSessionClientImpl? = null

    /**
     * Assigned in createContentView, so using these before onCreateView has run throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var refreshView: View
    private lateinit var progressBar: ProgressBar
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createContentView(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initSonic must run before loadContent so that sonicClient decides the
        // loading path, and the listeners must be attached before the first request so that it is
        // intercepted.
        initSettings()
        initSonic()
        initListener()
        loadContent()
    }

    private fun createContentView(inflater: LayoutInflater, group: ViewGroup?): View {
        val view = inflater.inflate(R.layout.activity_browser, group, false)
        webView = view.findViewById(R.id.webview);
        refreshView = view.findViewById(R.id.btn_refresh)
        progressBar = view.findViewById(R.id.progress_bar)
        refreshView.setOnClickListener {
            refreshH5()
        }
        return view
    }

    private fun initSettings() {
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true//允许js弹出窗口

        webSetting.allowFileAccess = true
        webSetting.databaseEnabled = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        webSetting.setSupportMultipleWindows(true)
        webSetting.setAppCacheEnabled(true)
        webSetting.domStorageEnabled = true
        webSetting.setGeolocationEnabled(true)
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting.setAppCacheEnabled(true)
        webSetting.loadWithOverviewMode = true//设置webview推荐使用的窗口
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND//设置插件加载的时间（需要时加载）

        // 设置http和https混合模式
        webSetting.setMixedContentMode(0)
    }

    private fun initListener() {
        // 设置监听器
        webView.webViewClient = object : WebViewClient() {
            // Always returns true, so the WebView never navigates on its own: "http"/"https" links
            // are loaded explicitly, and anything else, such as mailto:, is opened through
            // ACTION_VIEW. A missing handler's exception is swallowed, and a null URL takes the
            // loadUrl branch.
            override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                if (s?.startsWith("http") == false && s?.startsWith("https") == false) {//处理非http协议，如mailto:
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(s))
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(intent)
                    } catch (t: Exception) {

                    }
                } else {
                    webView?.loadUrl(s);
                }
                return true;
            }

            override fun onPageFinished(webView: WebView?, s: String?) {
                super.onPageFinished(webView, s)
                if (sonicSession != null) {
                    // Passes the fragment's starting URL rather than the URL that just finished,
                    // so Sonic is notified about its own session page.
                    sonicSession?.sessionClient?.pageFinish(url)
                }
                progressBar.visibility = View.GONE
            }

            override fun shouldInterceptRequest(webView: WebView?, s: String?): WebResourceResponse? {
                return if (sonicSession != null) {
                    // If Sonic returns nothing, or an object that is not an smtt
                    // WebResourceResponse, the safe cast yields null and the WebView fetches the
                    // resource itself.
                    sonicSession?.sessionClient?.requestResource(s) as? WebResourceResponse
                } else {
                    null
                }
            }

            @TargetApi(21)
            override fun shouldInterceptRequest(webView: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // On API 21 and later, this request overload forwards to the string overload, so
                // both go through the same Sonic lookup; a null request becomes the string "null".
                return shouldInterceptRequest(webView, request?.url.toString())
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                // Any SSL error cancels the load instead of continuing it.
                sslErrorHandler?.cancel()
            }

        }
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
                // With storage permission already held, the download starts at once; otherwise the
                // user is asked at runtime, the download starts on grant, and a toast asks for
                // storage permission on denial.
                if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
                    ThirdAdvertisingUtil.startDownThirdApp(url, contentDisposition, mimetype)
                } else {
                    AndPermission.with(this@TbsH5Fragment)
                            .runtime()
                            .permission(Permission.Group.STORAGE)
                            .onGranted { permissions -> ThirdAdvertisingUtil.startDownThirdApp(url, contentDisposition, mimetype) }
                            .onDenied { permissions -> ToastUtil.showShortToast(context, "请给与存储权限") }
                            .start()
                }
            }

        })
        webView.webChromeClient = object : WebChromeClient() {
            // Only delegates to the default confirm handling.
            override fun onJsConfirm(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
                return super.onJsConfirm(webView, s, s1, jsResult)
            }
        }
    }

    private fun loadContent() {
        progressBar.visibility = View.VISIBLE
        // When a Sonic client exists, binding the WebView and signalling clientReady lets the
        // session drive the first load instead of loadUrl.
        if (sonicClient != null) {
            sonicClient?.bindWebView(webView);
            sonicClient?.clientReady();
        } else {
            webView.loadUrl(url)
        }
    }

    private fun initSonic() {
        // Destroys any earlier session first so a repeated call does not leave it alive;
        // createSession can return null, in which case no client is bound and plain loading is
        // used.
        sonicSession?.destroy()
        sonicSession = null
        sonicClient = null
        val sessionConfig = SonicSessionConfig.Builder()
        sessionConfig.setSupportLocalServer(true)
        sonicSession = SonicEngine.getInstance().createSession(url, sessionConfig.build())
        if (null != sonicSession) {
            sonicClient = SonicSessionClientImpl()
            sonicSession?.bindClient(sonicClient)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the session is released here; the WebView itself is destroyed earlier, in
        // onDestroyView.
        if (sonicSession != null) {
            sonicSession?.destroy()
            sonicSession = null
        }
    }

    /**
     * Returns true when the WebView consumed Back by going to its previous page, and false so the
     * caller handles Back when there is no history.
     */
    fun onkeyBack(): Boolean {
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    fun refreshH5() {
        webView.reload()
    }


    companion object {
        /**
         * The same key is written by getInstance and read by the lazy url property.
         */
        private val h5UrlKey = "h5_url"
        val KEY_H5_URL: String
            get() = h5UrlKey


        fun getInstance(url: String): TbsH5Fragment {
            val target = TbsH5Fragment()
            val bundle = Bundle()
            bundle.putString(KEY_H5_URL, url)
            target.arguments = bundle
            return target
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the WebView along with its view; after this, calls such as refreshH5 or
        // onkeyBack must not reach the WebView.
        webView.destroy()
    }
}
