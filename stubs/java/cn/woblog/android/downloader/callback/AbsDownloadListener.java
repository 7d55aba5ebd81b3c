// Stand-in for the woblog android-downloader (not served): a listener carrying a soft reference to its owner.
package cn.woblog.android.downloader.callback;

import java.lang.ref.SoftReference;

public abstract class AbsDownloadListener implements DownloadListener {
    private final SoftReference<Object> userTag;

    public AbsDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    public SoftReference<Object> getUserTag() {
        return userTag;
    }
}
