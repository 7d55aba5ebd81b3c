/*
 * Models a product page: its name, images and prices, the spec groups offered as choices, and the
 * SKUs those choices lead to. The only mutable state is each spec item's is_selected flag, so the
 * current selection lives in these objects. The key comment describes how a SKU is matched: a key
 * built from the selected item ids is compared with GoodsSkuListBean.key, which gives the price
 * and goods_sku_id.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 商品详情：图片、价格、规格及SKU
 */
public class CsMallGoodsDetailInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String goods_name;
        private String goods_img;
        private String goods_price;
        /**
         * Held as a String, so the greater-than-zero check needs parsing; e.g. "0.00" parses to 0
         * and hides the active price.
         */
        private String active_goods_price;      // 活动价，大于0时显示
        private String active_goods_label;
        private List<String> goods_detail_imgs; // 顶部轮播图
        private List<String> goods_desc_imgs;   // 描述图
        private List<GoodsSpecListBean> goods_spec_list;
        private List<GoodsSkuListBean> goods_sku_list;

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getActive_goods_price() {
            return active_goods_price;
        }

        public String getActive_goods_label() {
            return active_goods_label;
        }

        public List<String> getGoods_detail_imgs() {
            return goods_detail_imgs;
        }

        public List<String> getGoods_desc_imgs() {
            return goods_desc_imgs;
        }

        public List<GoodsSpecListBean> getGoods_spec_list() {
            return goods_spec_list;
        }

        public List<GoodsSkuListBean> getGoods_sku_list() {
            return goods_sku_list;
        }

        public static class GoodsSpecListBean {
            private String spec_name;
            private List<SpecItemListBean> spec_item_list;

            public String getSpec_name() {
                return spec_name;
            }

            public List<SpecItemListBean> getSpec_item_list() {
                return spec_item_list;
            }

            public static class SpecItemListBean {
                private String item_id;     // 数字，用于拼接sku的key
                private String item_name;
                /**
                 * This is the only field with a setter, which lets the UI toggle choices in place.
                 */
                private int is_selected;    // 1 选中

                public String getItem_id() {
                    return item_id;
                }

                public String getItem_name() {
                    return item_name;
                }

                public int getIs_selected() {
                    return is_selected;
                }

                public void setIs_selected(int is_selected) {
                    this.is_selected = is_selected;
                }
            }
        }

        public static class GoodsSkuListBean {
            /**
             * If ascending is meant numerically, items 12 and 5 give 5_12; a plain string sort
             * would give 12_5 and match no SKU.
             */
            private String key;         // 选中规格item_id升序以"_"连接
            private String price;
            private String goods_sku_id;

            public String getKey() {
                return key;
            }

            public String getPrice() {
                return price;
            }

            public String getGoods_sku_id() {
                return goods_sku_id;
            }
        }
    }
}
