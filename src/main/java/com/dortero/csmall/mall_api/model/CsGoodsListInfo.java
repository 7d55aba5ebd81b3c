/*
 * Models one page of a category's goods, in which result pairs a total count with the items on
 * that page. Every item field is a String, price included, so any arithmetic or sorting by price
 * needs parsing first.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 分类下的商品列表（分页）
 */
public class CsGoodsListInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int count_num;      // 该分类商品总数
        /**
         * Holds only the returned page; comparing the number of items loaded so far with count_num
         * tells whether more pages remain.
         */
        private List<ListBean> list;

        public int getCount_num() {
            return count_num;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String goods_id;
            private String goods_name;
            private String goods_price;
            private String goods_img;
            private String active_goods_label;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getActive_goods_label() {
                return active_goods_label;
            }
        }
    }
}
