/*
 * Carries cart totals to listeners, with the same types as total_price, periodic_payment and
 * is_select_all in CsMallModifyShoppingCartInfo.ResultBean.
 */
package com.dortero.csmall.event;

/**
 * 购物车汇总变化：总价、分期金额、是否全选(1)
 */
public class CsMallUpdateShoppingCartEvent {

    public String totalPrice;
    public String periodicPayment;
    public int isSelectAll;

    public CsMallUpdateShoppingCartEvent(String totalPrice, String periodicPayment, int isSelectAll) {
        this.totalPrice = totalPrice;
        this.periodicPayment = periodicPayment;
        this.isSelectAll = isSelectAll;
    }
}
