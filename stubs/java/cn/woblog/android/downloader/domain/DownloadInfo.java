// Stand-in for the woblog android-downloader (not served): one download task; its id is the URL's hash code.
package cn.woblog.android.downloader.domain;

import cn.woblog.android.downloader.callback.DownloadListener;

public class DownloadInfo {
    public static final int STATUS_NONE = 0, STATUS_PREPARE_DOWNLOAD = 1, STATUS_DOWNLOADING = 2, STATUS_WAIT = 3,
            STATUS_PAUSED = 4, STATUS_COMPLETED = 5, STATUS_ERROR = 6, STATUS_REMOVED = 7;

    private int id;
    private String uri;
    private String path;
    private volatile long size;
    private volatile long progress;
    private volatile int status;
    private DownloadListener downloadListener;

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {
        private String url;
        private String path;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadInfo build() {
            DownloadInfo info = new DownloadInfo();
            info.id = url.hashCode();
            info.uri = url;
            info.path = path;
            return info;
        }
    }
}
