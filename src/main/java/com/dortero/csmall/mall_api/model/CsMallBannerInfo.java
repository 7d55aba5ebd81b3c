/*
 * Models the home banner answer: result wraps a list of slides, each with an image URL, a title
 * and two possible click targets. All fields are Strings, and nothing here picks the target;
 * callers apply the goods_id rule noted below.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 商城首页轮播图
 */
public class CsMallBannerInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String pic_url;
            private String goods_id;    // 非空时打开商品详情，否则打开ad_url
            private String title;
            private String ad_url;

            public String getPic_url() {
                return pic_url;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public String getTitle() {
                return title;
            }

            public String getAd_url() {
                return ad_url;
            }
        }
    }
}
