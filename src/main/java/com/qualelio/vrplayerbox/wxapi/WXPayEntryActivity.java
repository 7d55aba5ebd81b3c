/*
 * Receives WeChat's payment callback: the intent is handed to the SDK, whose onResp passes only
 * the raw error code to CsMallPayUtils.handleWxPay, and the activity closes after either callback.
 */
package com.qualelio.vrplayerbox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dortero.csmall.util.CsMallPayUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页：微信支付后回到这里，把支付结果码交给商城（CsMallPayUtils.handleWxPay）。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, CsMallPayUtils.getWeChartAppId(), false);
        // An intent the SDK cannot handle produces no callback, so the activity closes here
        // instead of staying open.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        CsMallPayUtils.handleWxPay(resp.errCode);
        finish();
    }
}
