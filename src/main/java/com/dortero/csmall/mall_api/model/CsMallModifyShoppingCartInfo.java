/*
 * Models the cart summary returned after each change; prices are Strings, while the select-all
 * flag and the count are ints.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 购物车修改（选中、数量、删除）后的汇总
 */
public class CsMallModifyShoppingCartInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String total_price;
        private String periodic_payment;
        private int is_select_all;
        /**
         * CsMallUpdateShoppingCartEvent does not carry total_count; it takes only the other three
         * values.
         */
        private int total_count;

        public String getTotal_price() {
            return total_price;
        }

        public String getPeriodic_payment() {
            return periodic_payment;
        }

        public int getIs_select_all() {
            return is_select_all;
        }

        public int getTotal_count() {
            return total_count;
        }
    }
}
