/*
 * Stand-in for the Qiniu upload SDK (the served 7.3.15 has no FixedZone.c): an upload zone by its hosts.
 */
package com.qiniu.android.common;

public final class FixedZone {
    /** The zone the code names c: the stand-in server's upload host. */
    public static final FixedZone c = new FixedZone(new String[]{"api.videoservice.example"});

    final String upHost;

    public FixedZone(String[] upDomains) {
        upHost = upDomains[0];
    }

    /** The form-upload address of this zone. */
    public String upUrl(boolean https) {
        return (https ? "https://" : "http://") + upHost + "/qiniu/upload";
    }
}
