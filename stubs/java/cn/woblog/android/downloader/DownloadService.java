// Stand-in for the woblog android-downloader (not served): hands out the app-wide download manager.
package cn.woblog.android.downloader;

import android.content.Context;

import cn.woblog.android.downloader.callback.DownloadManager;

public class DownloadService {
    private static DownloadManagerImpl manager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (manager == null || manager.context != app) manager = new DownloadManagerImpl(app);
        return manager;
    }
}
