/*
 * Listens for DownloadManager completion broadcasts and acts only on download ids that
 * ThirdAdvertisingUtil recorded in downTaskIdList. For such an id, it drops the id and its URL
 * entry from the tracking structures, queries the local file URI, and asks AndPermission to
 * install that file through MainActivity.instance.
 */
package com.qualelio.vrplayerbox.modules.ad

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.qualelio.vrplayerbox.MainActivity
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil
import com.yanzhenjie.permission.AndPermission
import java.io.File
import java.net.URI

class ThirdAppDownCompleteReciever : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // Defaults to -1 when the broadcast carries no id extra.
            val downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (ThirdAdvertisingUtil.downTaskIdList.contains(downId)) {
                var handledUrl: String? = null
                // Looks up the URL whose stored id equals downId; if several entries match, the
                // last one seen is kept.
                ThirdAdvertisingUtil.downingUrl.entries.forEach { if (it.value == downId) handledUrl = it.key }
                handledUrl?.let { ThirdAdvertisingUtil.downingUrl.remove(it) }
                ThirdAdvertisingUtil.downTaskIdList.remove(downId)

                var systemService = if (context != null) context.getSystemService(Context.DOWNLOAD_SERVICE) else null
                val downloadManager = systemService as? DownloadManager
                downloadManager?.run {
                    var query = DownloadManager.Query()
                    query.setFilterById(downId)
                    try {
                        downloadManager.query(query)?.use { cursor ->
                        if (cursor != null && cursor.moveToFirst()) {
                            // COLUMN_LOCAL_URI holds a URI string that URI.create and File turn
                            // into the file to install; a null string, a URI that is not a file
                            // URI, or a null MainActivity.instance throws inside the try and is
                            // only logged.
                            var url_file_name = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            Log.d("ThirdAppDownCompleter","url file name is :$url_file_name")
                            AndPermission.with(MainActivity.instance as Activity)
                                    .install()
                                    .file(File(URI.create(url_file_name)))
                                    .start()
                        }
                        }
                    } catch (e: Exception) {
                        Log.e("ThirdAppDownCompleter", "install after download failed", e)
                    }
                }
            }
        }
    }
}
