/*
 * Robolectric tests of the pay screen for Alipay and WeChat Pay. payScreen logs in, saves an
 * address and confirms one item of goods 30601, so each test starts with exactly one new unpaid
 * order on the pay screen. Installed apps are simulated through the shadow package manager. The
 * Alipay answer is set with PayTask.setNextPaid. The WeChat answer is sent through MMessageActV2
 * to the app's WXPayEntryActivity. The outcome is checked through toasts, dialogs, whether the pay
 * screen finishes, and the server's unpaid-order count.
 */
package com.dortero.csmall;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsOrderListInfo;
import com.dortero.csmall.ui.CsMallGoodsOrderDetailActivity;
import com.dortero.csmall.ui.CsMallGoodsPayActivity;
import com.dortero.csmall.ui.CsMallOrderListActivity;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallPayUtils;
import com.qualelio.vrplayerbox.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.dortero.csmall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallPayTest {

    /** A new order for openId, created on the confirm screen, which opens the pay screen. */
    private static CsMallGoodsPayActivity payScreen(String openId) throws Exception {
        login(openId);
        CsMallPayUtils.setWeChatAppId("YOUR_WECHAT_APP_ID");
        addAddress("孙八", "13600136000", "人民路8号");
        CsMallGoodsOrderDetailActivity confirm = start(CsMallGoodsOrderDetailActivity.class,
                CsMallGoodsOrderDetailActivity.buildConfirmPayIntent(RuntimeEnvironment.getApplication(), confirm("30601", 1), 1));
        confirm.findViewById(R.id.lgod_btn_pay).performClick();
        waitUntil(confirm::isFinishing);
        return next(confirm, CsMallGoodsPayActivity.class);
    }

    private static int unpaidOrders() throws Exception {
        // The result is the total across the first wait-pay page of 20 orders, which covers the
        // single order each test makes.
        CsOrderListInfo list = call(s -> CsMallOpenApi.getInstance().getMallOrderList(0, 20, CsMallOrderListActivity.TYPE_WAIT_PAY, s));
        return list.getResult().getTotal_num();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog was shown or the latest one is no longer showing, so the
        // caller's contains check keeps polling.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void alipayLeavesTheOrderUnpaidUntilItAnswersPaidThenTheOrderDetailOpens() throws Exception {
        CsMallGoodsPayActivity pay = payScreen("pay-alipay");
        assertTrue(texts(pay.getWindow().getDecorView()).contains("¥19.90元"));
        pay.findViewById(R.id.amgp_btn_pay).performClick();
        // Pay with no Alipay package installed only shows a toast asking to install Alipay.
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        pay.findViewById(R.id.amgp_btn_pay).performClick();
        // With Alipay installed but no paid answer set, the pay result is a cancel toast. The
        // screen stays open and the order stays unpaid.
        waitUntil(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(1, unpaidOrders());

        PayTask.setNextPaid();
        pay.findViewById(R.id.amgp_btn_pay).performClick();
        // After PayTask.setNextPaid the next pay succeeds. The pay screen finishes and opens the
        // order detail with the same ¥19.90.
        waitUntil(pay::isFinishing);
        CsMallGoodsOrderDetailActivity detail = next(pay, CsMallGoodsOrderDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("¥19.90"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("订单详情"));
    }

    /** Without WeChat it asks to install it; WeChat's cancelled answer, delivered to the app's pay callback page, leaves the order unpaid. */
    @Test
    public void wechatPayAsksForWechatThenItsCancelledAnswerLeavesTheOrderUnpaid() throws Exception {
        CsMallGoodsPayActivity pay = payScreen("pay-wechat");
        // Clicking this layout selects WeChat Pay as the method before the pay button is pressed.
        pay.findViewById(R.id.amgp_layout_weixinpay).performClick();
        pay.findViewById(R.id.amgp_btn_pay).performClick();
        // Without the WeChat package, a dialog asks to install WeChat instead of a toast.
        waitUntil(() -> latestDialogText().contains("请先安装微信"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(pay.isFinishing());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // A fresh order and pay screen are used, so the cancel below is matched to a request that
        // was actually sent to WeChat.
        pay = payScreen("pay-wechat-installed"); // the first screen waits for a pay answer that never came
        pay.findViewById(R.id.amgp_layout_weixinpay).performClick();
        pay.findViewById(R.id.amgp_btn_pay).performClick();
        // The flag is set once the WeChat pay request is under way, so the answer must not be sent
        // before it.
        waitUntil(() -> CsMallContant.isCsMallWeChatPay);
        // WeChat answers "cancelled" to the app's pay callback page
        Bundle answer = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The cancel code is written into the bundle in the form WeChat's SDK reads back in the
        // callback.
        resp.toBundle(answer);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Other activities may have been started before the callback, so started intents are
        // skipped until WXPayEntryActivity's appears.
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!callback.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) {
            callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        callback.putExtra("wx_token_key", args.token); // WeChat marks its answers so
        // The callback page handles the answer during setup and finishes itself.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get().isFinishing());
        waitUntil(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // A cancelled WeChat answer shows the cancel toast and leaves the pay screen open, with
        // the order still unpaid.
        assertEquals(1, unpaidOrders());
    }
}
