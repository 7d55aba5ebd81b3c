/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  one item of the content feed (an ad or an article).
 */
package com.qq.e.ads.contentad;

import com.qq.e.ads.ContentAdType;

public interface ContentAdData {
    ContentAdType getType();
}
