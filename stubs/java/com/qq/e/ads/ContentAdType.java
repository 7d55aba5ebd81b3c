/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  the kind of a content-feed item.
 */
package com.qq.e.ads;

public enum ContentAdType {
    AD, INFORMATION
}
