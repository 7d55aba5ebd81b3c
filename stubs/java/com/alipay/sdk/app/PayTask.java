/*
 * Stand-in for the Alipay SDK's PayTask (not served): billing stand-in. pay() answers "not paid"
 * (resultStatus 6001, cancelled by the user) unless a test has called setNextPaid() before.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** result text in the SDK's form: resultStatus={..};memo={..};result={..} */
    public String pay(String orderInfo, boolean showPayLoading) {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid ? "resultStatus={9000};memo={};result={}" : "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** Tests only: the next pay() answers paid (9000). */
    public static void setNextPaid() {
        nextPaid = true;
    }
}
