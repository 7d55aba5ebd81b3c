/*
 * Reads the add-to-cart answer. Its only payload is the cart's item total, held as a String that
 * must be parsed before any arithmetic.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 加入购物车
 */
public class CsMallAddCartInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String total_num;   // 购物车商品总数

        public String getTotal_num() {
            return total_num;
        }
    }
}
