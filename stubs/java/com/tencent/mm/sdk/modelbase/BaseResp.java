/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
