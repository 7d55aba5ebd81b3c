/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  a native (media) ad of the content feed.
 */
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.ads.contentad.ContentAdData;

public interface NativeMediaADData extends ContentAdData {
    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    boolean isVideoAD();

    boolean isVideoLoaded();

    boolean isPlaying();

    void bindView(MediaView view, boolean useDefaultController);

    void play();

    void setMediaListener(MediaListener listener);

    void setVolumeOn(boolean on);

    void onExposured(View view);

    void onClicked(View view);

    void preLoadVideo();

    boolean isAPP();

    int getAPPStatus();

    int getProgress();

    void resume();

    void onScroll(int position, View listView);

    void stop();

    void destroy();
}
