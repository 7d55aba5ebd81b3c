/*
 * Models the my-mall summary: avatar, nickname, the counts of orders not yet paid, shipped or
 * received, and the cart total.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 我的商城：头像、昵称、各状态订单数、购物车数
 */
public class CsMallInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String avatar;
        private String nickname;
        /**
         * The counts are Strings, so a badge that hides zero must compare or parse the text, e.g.
         * "0".
         */
        private String no_paid_count;
        private String no_shipping_count;
        private String no_receive_count;
        private String cart_goods_total;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getNo_paid_count() {
            return no_paid_count;
        }

        public String getNo_shipping_count() {
            return no_shipping_count;
        }

        public String getNo_receive_count() {
            return no_receive_count;
        }

        public String getCart_goods_total() {
            return cart_goods_total;
        }
    }
}
