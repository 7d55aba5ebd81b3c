/*
 * Gson model for one page of the shopping cart: the totals for the selected items plus a list of
 * SKU rows. The page header (count, selected total, select-all flag) is read-only, while most row
 * fields have setters so a row can be changed locally. For example, a row can be toggled or have
 * its quantity edited without parsing the response again. Flags and numbers arrive as strings or
 * ints exactly as the server sends them.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 购物车列表（分页）
 */
public class CsMallShoppingCartListInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Total number of cart rows on the server, which can be larger than the rows in this
         * page's list.
         */
        private int total_count;
        private String total_price;         // 选中商品总价
        /**
         * Kept as a string like total_price, so it is shown as sent rather than computed on the
         * client.
         */
        private String periodic_payment;
        private int is_select_all;          // 1 全选
        /**
         * Null when the key is absent, so check it before iterating or taking its size.
         */
        private List<ListBean> list;

        public int getTotal_count() {
            return total_count;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getPeriodic_payment() {
            return periodic_payment;
        }

        public int getIs_select_all() {
            return is_select_all;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String goods_sku_id;
            private String goods_id;
            private String goods_name;
            private String key_name;
            private String key;
            private String price;
            private String goods_img;
            /**
             * Quantity is a string, so arithmetic needs parsing first, and a null or non-numeric
             * value fails to parse.
             */
            private String num;
            /**
             * Also a string; compare it with num only after both are parsed to numbers.
             */
            private String limit_num;
            private String is_on_sale;      // "1" 在售
            private String is_selected;     // "1" 选中 "0" 未选

            public String getGoods_sku_id() {
                return goods_sku_id;
            }

            public void setGoods_sku_id(String goods_sku_id) {
                this.goods_sku_id = goods_sku_id;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(String goods_id) {
                this.goods_id = goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getKey_name() {
                return key_name;
            }

            public void setKey_name(String key_name) {
                this.key_name = key_name;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public void setGoods_img(String goods_img) {
                this.goods_img = goods_img;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getLimit_num() {
                return limit_num;
            }

            public String getIs_on_sale() {
                return is_on_sale;
            }

            public String getIs_selected() {
                return is_selected;
            }

            /**
             * Lets the selection flag be flipped locally, using the same "1"/"0" strings the
             * server sends, so string comparisons elsewhere keep working.
             */
            public void setIs_selected(String is_selected) {
                this.is_selected = is_selected;
            }
        }
    }
}
