/*
 * Shows an ad page full screen in a Tencent WebView whose URL comes from the "ad_url" intent
 * extra. onCreate builds the WebView as the whole content view, then tries to open a Sonic session
 * for that URL, installs the page client and download listener, and finally starts loading. When a
 * session exists, SonicSessionClientImpl drives the load and the WebViewClient forwards resource
 * requests and page-finish events to the session; otherwise the WebView loads the URL itself. The
 * back key walks web history first, and onDestroy releases the session before the WebView.
 */
package com.qualelio.vrplayerbox.modules.ad

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.qualelio.vrplayerbox.modules.ad.sonic.SonicSessionClientImpl
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil
import com.qualelio.vrplayerbox.utils.ToastUtil
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

@SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
class DetailAdActivity : AppCompatActivity(), View.OnKeyListener {

    /**
     * Set once in onCreate; a missing extra becomes an empty string, which is still passed to
     * Sonic and to loadUrl.
     */
    private lateinit var adUrl: String

    private var sonicSession: SonicSession? = null
    private var sonicSessionClient: SonicSessionClientImpl? = null

    /**
     * Lazy, so the WebView is built on first access in createContentView, once the Activity can
     * serve as its context, and is the same instance for the Activity's whole life.
     */
    private val webViewDelegate by lazy { WebView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this precedes
        // createContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        adUrl = intent.getStringExtra("ad_url") ?: ""
        setContentView(createContentView())
        // Order matters: loadAdUrl checks the client that createSessionSession sets, and listeners
        // must be installed before any load starts.
        createSonicSession()
        setupWebViewListeners()
        loadAdUrl()
    }

    private fun loadAdUrl() {
        // A non-null client means a Sonic session was created, so loading is handed to the client
        // bound to this WebView instead of calling loadUrl here.
        if (sonicSessionClient != null) {
            sonicSessionClient?.bindWebView(webView)
            sonicSessionClient?.clientReady()
        }else{
            webView.loadUrl(adUrl)
        }
    }

    private val webView: WebView
        get() = webViewDelegate

    private fun createContentView(): View {
        webView.settings.run {
            javaScriptEnabled = true
            useWideViewPort = true
            setSupportZoom(true)
            setAppCacheEnabled(true)
            // The WebView's own HTTP cache is bypassed, so every load goes to the network or
            // through Sonic.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // Lets onKey see back presses while the WebView has focus.
        webView.setOnKeyListener(this)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        return webView
    }

    /**
     * Consumes only a back key-down when there is history: a page reached via two links goes back
     * one page per press, and once canGoBack is false it returns false so the Activity handles
     * back as usual.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        var retValue = false
        if (null != event) {
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack()
                retValue = true
            }
        }
        return retValue
    }

    private fun createSonicSession() {
        val sessionConfigBuilder = SonicSessionConfig.Builder()

        sessionConfigBuilder.setSupportLocalServer(true)

        val sonicEngine: SonicEngine = SonicEngine.getInstance()
        // createSession can return null; then sonicSessionClient stays null and loadAdUrl falls
        // back to a plain loadUrl.
        sonicSession = sonicEngine.createSession(adUrl,sessionConfigBuilder.build())
        if (null != sonicSession) {
            sonicSessionClient = SonicSessionClientImpl()
            sonicSession?.bindClient(sonicSessionClient)
        }
    }

    private fun setupWebViewListeners() {
        webView.webViewClient = object : WebViewClient() {

            // Always returns true, so the WebView never navigates on its own: http(s) links are
            // reloaded into the same view and other schemes are sent out as ACTION_VIEW intents.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Non-http(s) schemes are handed to other apps
                if (url != null && !url.startsWith("http") && !url.startsWith("https")){
                    // With no app able to handle the scheme, startActivity throws and the
                    // exception is swallowed, leaving the current page shown.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else {
                    view?.loadUrl(url)
                }
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling makes any page with a certificate error fail to load.
                handler?.cancel()
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // requestResource returns a plain object; the safe cast gives null when there is
                // no session or nothing usable, and null lets the WebView fetch the resource
                // normally.
                val r = sonicSession?.sessionClient?.requestResource(url)
                return r as? WebResourceResponse
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                sonicSession?.sessionClient?.pageFinish(url)
            }
        }
        // User agent and content length are ignored; a download starts at once if storage access
        // is held, otherwise only after the runtime request is granted, with a short toast on
        // denial.
        webView.setDownloadListener { url, _, contentDisposition, mimetype, _ ->
            if (AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
                ThirdAdvertisingUtil.startDownThirdApp(url, contentDisposition, mimetype)
            } else {
                AndPermission.with(this).runtime()
                        .permission(Permission.Group.STORAGE)
                        .onGranted(object : Action<List<String>>{
                            override fun onAction(data: List<String>?) {
                                ThirdAdvertisingUtil.startDownThirdApp(url, contentDisposition, mimetype)
                            }
                        })
                        .onDenied(object : Action<List<String>>{
                            override fun onAction(data: List<String>?) {
                                ToastUtil.showShortToast(this@DetailAdActivity, "请给与存储权限")
                            }
                        }).start()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session is destroyed and cleared before the WebView so no Sonic callback targets a
        // destroyed view.
        if (null != sonicSession) {
            sonicSession?.destroy()
            sonicSession = null
        }
        webView.destroy()
    }
}
