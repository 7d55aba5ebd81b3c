/*
 * Gson model for one page of orders, with a page-level count and per-order rows. Each order row
 * carries its status codes and the server's display texts for them, plus a nested list of its
 * goods for the summary. Every field is read-only and comes straight from the JSON.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 订单列表（分页）
 */
public class CsOrderListInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Server-side total, which can differ from list.size() when the data is paged.
         */
        private int total_num;
        private List<ListBean> list;

        public int getTotal_num() {
            return total_num;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String order_no;
            /**
             * A string code, so test it with equals("0") rather than numeric comparison.
             */
            private String pay_status;      // "0" 未付款
            private String order_status;
            /**
             * Display texts come ready-made from the server, so the client does not map status
             * codes to labels.
             */
            private String order_status_text;
            private String pay_status_text;
            private String shipping_status_text;
            /**
             * A single string holding both date and time, which must be split or parsed before any
             * date logic.
             */
            private String order_time;      // "日期 时间"
            /**
             * Null when the key is absent; an order may list several goods with their spec text
             * and quantity.
             */
            private List<OrderGoodsInfoBean> order_goods_info;

            public String getOrder_no() {
                return order_no;
            }

            public String getPay_status() {
                return pay_status;
            }

            public String getOrder_status() {
                return order_status;
            }

            public String getOrder_status_text() {
                return order_status_text;
            }

            public String getPay_status_text() {
                return pay_status_text;
            }

            public String getShipping_status_text() {
                return shipping_status_text;
            }

            public String getOrder_time() {
                return order_time;
            }

            public List<OrderGoodsInfoBean> getOrder_goods_info() {
                return order_goods_info;
            }

            public static class OrderGoodsInfoBean {
                private String goods_name;
                private String spec_key_name;
                private String goods_num;
                private String goods_img;

                public String getGoods_name() {
                    return goods_name;
                }

                public String getSpec_key_name() {
                    return spec_key_name;
                }

                public String getGoods_num() {
                    return goods_num;
                }

                public String getGoods_img() {
                    return goods_img;
                }
            }
        }
    }
}
