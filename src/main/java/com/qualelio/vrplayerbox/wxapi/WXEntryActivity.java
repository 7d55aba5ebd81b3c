/*
 * Receives WeChat's authorization callback: onCreate hands the launching intent to the SDK, which
 * calls onResp, and onResp stores a successful SendAuth response in VRApplication, or null for any
 * other result, before closing.
 */
package com.qualelio.vrplayerbox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.qualelio.vrplayerbox.Define;
import com.qualelio.vrplayerbox.VRApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信授权后回到这里，把授权结果交给 VRApplication，登录/注册页 onResume 时取走。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Define.WX_APP_ID, true);
        // When the SDK cannot handle the intent no callback will come, so the activity closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 用户取消或拒绝时不留授权码，登录页按失败处理
        VRApplication.getApp().setResp(resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK ? (SendAuth.Resp) resp : null);
        finish();
    }
}
