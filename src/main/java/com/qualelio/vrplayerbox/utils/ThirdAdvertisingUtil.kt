/*
 * Keeps two server-supplied URLs and starts third-party app downloads. getThirdAdUrlFromNet
 * fetches a button config and saves its jump and info URLs to shared preferences, and thirdAdUrl
 * and msgUrl read those saved values. startDownThirdApp queues a file with the system
 * DownloadManager and records each download id by URL and in a list so other code can track
 * finished downloads.
 */
package com.qualelio.vrplayerbox.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import com.qualelio.vrplayerbox.VRApplication
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack
import com.qualelio.vrplayerbox.net.OkHttpHelper
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.util.TreeMap

class ThirdAdvertisingUtil {

    companion object {

        private fun getSavedThirdAdUrl(): String? {
            return SharePreferenceUtil.getString(VRApplication.getContext(), thirdAdKey, "")
        }

        private fun getSavedMsgUrl(): String? {
            return SharePreferenceUtil.getString(VRApplication.getContext(), msgUrlKey, "")
        }

        /**
         * Read from preferences only on first access and then held, so a value saved later by
         * getThirdAdUrlFromNet appears only after the process restarts.
         */
        val thirdAdUrl: String? by lazy {
            getSavedThirdAdUrl()
        }

        val msgUrl: String? by lazy {
            getSavedMsgUrl()
        }

        val downTaskIdList: MutableList<Long> by lazy {
            ArrayList<Long>()
        }

        /**
         * A repeated URI replaces its earlier id here, while downTaskIdList keeps every id.
         */
        var downingUrl: MutableMap<String, Long> = LinkedHashMap()

        private var thirdAdKey = "third_ad"
        private var msgUrlKey = "msg_url"

        /**
         * Sends an empty parameter map with a bearer token, which is empty when no access token
         * exists; errors, failures and bad JSON are all ignored and leave the saved values as they
         * were.
         */
        fun getThirdAdUrlFromNet() {
            val params = TreeMap<String, String>()
            OkHttpHelper.getinstance()
                    .post(VRApplication.getContext(), "https://api.videobox.example/api/play/buttons/config", params, mapOf(Pair("Authorization", "Bearer " + (LoginUserInfo.getInstance().getAccessToken() ?: ""))), object : OkHttpBaseCallBack<String>() {
                        override fun onError(response: Response?, errorCode: Int, e: Exception?) {
                        }

                        override fun onSuccess(response: Response?, t: String?) {
                            if (t != null) {
                                try {
                                    val retJsonData = JSONObject(t)
                                    val ret = retJsonData.optInt("ret")
                                    // Only ret 0 is accepted; optInt gives 0 when "ret" is
                                    // missing, so such a reply is treated as success too.
                                    if (ret == 0) {
                                        val data = retJsonData.optJSONObject("data")
                                        if (data != null) {
                                            // optString returns an empty string for a missing key,
                                            // so an absent field stores an empty value.
                                            val jumpUrl = data.optString("jump_value")
                                            val msgUrl = data.optString("info_url")
                                            if (jumpUrl != null)
                                                SharePreferenceUtil.putString(VRApplication.getContext(), thirdAdKey, jumpUrl)
                                            if (msgUrl != null)
                                                SharePreferenceUtil.putString(VRApplication.getContext(), msgUrlKey, msgUrl)
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }

                        override fun onFailure(request: Request?, e: Exception?) {
                        }
                    })
        }

        fun startDownThirdApp(uri: String, contentDisposition: String, mimeType: String) {
            val request = DownloadManager.Request(Uri.parse(uri))

            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            request.setAllowedOverMetered(true)
            request.setVisibleInDownloadsUi(true)
            // This limits the download to Wi-Fi, so the metered and roaming flags have no
            // practical effect.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
            request.setAllowedOverRoaming(true)

            // The name is taken from the Content-Disposition header, the URL path or the MIME
            // type, and the file goes to the public Downloads directory.
            val fileName = URLUtil.guessFileName(uri, contentDisposition, mimeType)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            val downloadManager = VRApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
            // Without a DownloadManager service nothing is queued, no toast appears and no id is
            // recorded.
            if (downloadManager != null) {
                ToastUtil.showLongToast(VRApplication.getContext(), "正在下载中...")
                val downloadId = downloadManager.enqueue(request)
                downingUrl.put(uri, downloadId)
                downTaskIdList.add(downloadId)
            }
        }
    }
}
