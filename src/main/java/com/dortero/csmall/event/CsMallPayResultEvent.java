package com.dortero.csmall.event;

/**
 * 支付结果：0 成功 1 失败 2 取消
 */
public class CsMallPayResultEvent {

    public int d;

    public CsMallPayResultEvent(int d) {
        this.d = d;
    }
}
