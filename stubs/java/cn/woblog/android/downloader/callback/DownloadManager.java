// Stand-in for the woblog android-downloader (not served): the download manager's calls.
package cn.woblog.android.downloader.callback;

import cn.woblog.android.downloader.domain.DownloadInfo;

public interface DownloadManager {
    void download(DownloadInfo downloadInfo);

    void pause(DownloadInfo downloadInfo);

    void resume(DownloadInfo downloadInfo);

    void remove(DownloadInfo downloadInfo);

    DownloadInfo getDownloadById(int id);
}
