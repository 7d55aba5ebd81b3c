/*
 * Models one order in full: amounts, status codes each paired with display text, shipping details,
 * the consignee and the ordered goods. Every value is a String, so status checks compare text and
 * amounts need parsing.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 订单详情
 */
public class CsMallOrderDetailInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String order_no;
        private String order_amount;
        private String pay_status;          // "0" 未付款 "1" 已付款
        /**
         * The *_text fields are ready to display, while the code fields drive logic; no code list
         * for order_status is given here.
         */
        private String pay_status_text;
        private String order_status;
        private String order_status_text;
        private String shipping_status;     // "1" 已发货 "2" 已收货
        private String shipping_status_text;
        private String shipping_name;
        private String invoice_no;
        private String consignee;
        private String mobile;
        private String address;
        private List<OrderGoodsInfoBean> order_goods_info;

        public String getOrder_no() {
            return order_no;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        /**
         * Compare with equals, e.g. "1".equals(getPay_status()); == on Strings compares references
         * and can fail for equal text.
         */
        public String getPay_status() {
            return pay_status;
        }

        public String getPay_status_text() {
            return pay_status_text;
        }

        public String getOrder_status() {
            return order_status;
        }

        public String getOrder_status_text() {
            return order_status_text;
        }

        public String getShipping_status() {
            return shipping_status;
        }

        public String getShipping_status_text() {
            return shipping_status_text;
        }

        public String getShipping_name() {
            return shipping_name;
        }

        public String getInvoice_no() {
            return invoice_no;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public List<OrderGoodsInfoBean> getOrder_goods_info() {
            return order_goods_info;
        }

        /**
         * Holds the same item facts as the confirm-order GoodsInfosBean, but under spec_key_name,
         * spec_key and goods_price instead of key_name, key and price, so code that shares item
         * views must map those names.
         */
        public static class OrderGoodsInfoBean {
            private String goods_sku_id;
            private String goods_id;
            private String goods_name;
            private String spec_key_name;
            private String spec_key;
            private String goods_price;
            private String goods_img;
            private String goods_num;

            public String getGoods_sku_id() {
                return goods_sku_id;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getSpec_key_name() {
                return spec_key_name;
            }

            public String getSpec_key() {
                return spec_key;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getGoods_num() {
                return goods_num;
            }
        }
    }
}
