/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  an article or video of the content feed.
 */
package com.qq.e.ads.contentad;

import android.view.View;

import java.util.List;

public interface ContentData extends ContentAdData {
    boolean isBigPic();

    List<String> getImages();

    String getTitle();

    ContentType getContentType();

    String getFrom();

    String getLabel();

    void onExpouse(View view);

    void onClick(View view);
}
