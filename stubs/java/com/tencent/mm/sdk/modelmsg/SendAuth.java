/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the sign-in request and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        public String code;
        public String state;
    }
}
