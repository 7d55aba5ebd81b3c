/*
 * Starts WeChat or Alipay payments and turns their outcomes into CsMallPayResultEvent posts on the
 * default EventBus, with 0 for success, 1 for failure and 2 for cancel. A WeChat request only sets
 * CsMallContant.isCsMallWeChatPay; its outcome arrives later through handleWxPay, which posts only
 * while that flag is set. Alipay runs the blocking PayTask on a new thread, reads the status from
 * the result text and posts the event from the main looper.
 */
package com.dortero.csmall.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dortero.csmall.event.CsMallPayResultEvent;
import com.dortero.csmall.xaa_ui.Utils.NoteDialogUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class CsMallPayUtils {

    /**
     * Held weakly so this static field does not keep the paying activity from being collected.
     */
    private static WeakReference<Context> contextWeakReference;

    /**
     * When WeChat is not installed, a note dialog is shown, nothing is sent and isCsMallWeChatPay
     * keeps its old value.
     */
    public static void payByWechat(Context context, PayReq req) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, CsMallContant.WECHAT_APPID, false);
        if (api.isWXAppInstalled()) {
            contextWeakReference = new WeakReference<>(context);
            api.sendReq(req);
            CsMallContant.isCsMallWeChatPay = true;
        } else {
            NoteDialogUtils.showSimple(context, "请先安装微信");
        }
    }


    public static void payByAlipay(final Activity activity, final String orderInfo) {
        final PayTask payTask = new PayTask(activity);
        Thread payThread = new Thread() {
            @Override
            public void run() {
                super.run();
                //这里的pay是个阻塞方法，支付完后会释放权限，会继续处理支付宝的结果
                String result = payTask.pay(orderInfo, false);
                String resultStatus = "";
                // The result text is made of ';'-separated key={value} parts; e.g.
                // resultStatus={6001};memo={};result={} yields status 6001 and a cancel event.
                // Only resultStatus is kept; the result and memo values are parsed and dropped.
                String[] split = result.split(";");
                for (String str : split) {
                    if (str.startsWith("resultStatus")) {
                        resultStatus = gatValue(str, "resultStatus");
                    }
                    if (str.startsWith("result")) {
                        gatValue(str, "result");
                    }
                    if (str.startsWith("memo")) {
                        gatValue(str, "memo");
                    }
                }
                //将支付宝的结果再传递到主线程做处理
                final String status = resultStatus;
                // Hops back to the main thread so the event is posted there rather than from the
                // payment thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //支付结果返回 9000 订单支付成功 8000 正在处理中 4000 订单支付失败 6001 用户中途取消 6002 网络连接出错
                        if (TextUtils.equals(status, "9000")) {
                            onPaySuccess();
                        } else if (TextUtils.equals(status, "8000")) {

                        } else if (TextUtils.equals(status, "6001")) {
                            onPayCancel();
                        } else {
                            // Any other status counts as failure, including the empty string left
                            // when no resultStatus part is found.
                            onPayFail();
                        }
                    }
                });
            }
        };
        payThread.start();
    }

    public static void onPaySuccess() {
        EventBus.getDefault().post(new CsMallPayResultEvent(0));
    }

    public static void onPayFail() {
        EventBus.getDefault().post(new CsMallPayResultEvent(1));
    }


    public static void onPayCancel() {
        EventBus.getDefault().post(new CsMallPayResultEvent(2));
    }

    /**
     * Returns the text between 'key={' and the last '}'; e.g. content memo={ok} with key memo
     * gives ok.
     */
    private static String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public static void setWeChatAppId(String appId) {
        CsMallContant.WECHAT_APPID = appId;
    }

    public static String getWeChartAppId() {
        return CsMallContant.WECHAT_APPID;
    }

    /**
     * Response codes 0, -1 and -2 map to success, failure and cancel. Any other code posts nothing
     * and leaves the flag set.
     */
    public static void handleWxPay(int code) {
        switch (code) {
            case 0:
                if (CsMallContant.isCsMallWeChatPay) {
                    CsMallPayUtils.onPaySuccess();
                    CsMallContant.isCsMallWeChatPay = false;
                }
                break;
            case -1:
                if (CsMallContant.isCsMallWeChatPay) {
                    CsMallPayUtils.onPayFail();
                    CsMallContant.isCsMallWeChatPay = false;
                }
                break;
            case -2:
                if (CsMallContant.isCsMallWeChatPay) {
                    CsMallPayUtils.onPayCancel();
                    CsMallContant.isCsMallWeChatPay = false;
                }
                break;
        }
    }
}
