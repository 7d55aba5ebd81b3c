/*
 * Shows an ad page in a Tencent WebView that fills the fragment, with the URL passed through
 * fragment arguments by getInstacne. onCreateView returns the bare WebView; onViewCreated then
 * reads the URL, applies settings, the page client and the download listener, and loads it. Unlike
 * the Activity variant there is no Sonic session, SSL handler or request interception. Back
 * presses step through web history, and the WebView is destroyed with the fragment's view.
 */
package com.qualelio.vrplayerbox.modules.ad

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil
import com.qualelio.vrplayerbox.utils.ToastUtil
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

@SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
class DetailAdFragment : Fragment() , View.OnKeyListener{

    companion object {
        /**
         * A null url is stored as is; loadAdUrl later turns a missing value into an empty string.
         */
        fun getInstacne(url: String?): DetailAdFragment {
            val instance = DetailAdFragment()
            val bundle = Bundle()
            bundle.putString(KEY_AD_URL, url)
            instance.arguments = bundle
            return instance
        }

        const val KEY_AD_URL = "ad_url"
    }

    private lateinit var adUrl: String

    /**
     * Lazy, so the WebView is built when onCreateView first touches it, while the fragment is
     * attached and context is available.
     */
    private val webViewDelegate by lazy { WebView(context) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View {
        return createContentView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAdUrl()
    }

    private fun loadAdUrl() {
        // Read here rather than in onCreate, so it is set just before the first load.
        adUrl = arguments?.getString(KEY_AD_URL)?:""
        setWebViewProperty()
        webView.loadUrl(adUrl)
    }

    private val webView: WebView
        get() = webViewDelegate

    private fun createContentView(): View {
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        return webView
    }

    private fun setWebViewProperty() {
        webView.settings.run {
            javaScriptEnabled = true
            useWideViewPort = true
            // Content access, database and DOM storage are enabled here, and no cache mode is set,
            // so the WebView's default caching applies.
            allowContentAccess = true
            databaseEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            setAppCacheEnabled(true)
        }
        webView.setOnKeyListener(this)
        webView.setWebViewClient(object : WebViewClient() {
            // Always returns true: http(s) links load in the same view, other schemes go to
            // ACTION_VIEW intents.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Non-http(s) schemes are handed to other apps
                if (url != null && !url.startsWith("http") && !url.startsWith("https")){
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        // If the fragment is detached, context is null and nothing is started; a
                        // missing handler app throws and is swallowed.
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else {
                    view?.loadUrl(url)
                }
                return true
            }
        })
        // Downloads immediately with storage access, otherwise asks for it through the fragment
        // and downloads only on grant, toasting on denial.
        webView.setDownloadListener { url, _, contentDisposition, mimetype, _ ->
            if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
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
                                ToastUtil.showShortToast(context, "请给与存储权限")
                            }
                        }).start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroyed with the view, since the WebView is this fragment's view.
        webView.destroy()
    }

    /**
     * Consumes only a back key-down while history exists; otherwise returns false so the host
     * handles back.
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
}
