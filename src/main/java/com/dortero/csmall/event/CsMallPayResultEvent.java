/*
 * Carries one payment result code, set at construction but left public and writable.
 */
package com.dortero.csmall.event;

/**
 * 支付结果：0 成功 1 失败 2 取消
 */
public class CsMallPayResultEvent {

    public int resultCode;

    public CsMallPayResultEvent(int resultCode) {
        this.resultCode = resultCode;
    }
}
