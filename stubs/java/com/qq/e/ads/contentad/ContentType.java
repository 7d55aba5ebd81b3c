/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  the kind of a content-feed article.
 */
package com.qq.e.ads.contentad;

public enum ContentType {
    ARTICLE, VIDEO
}
