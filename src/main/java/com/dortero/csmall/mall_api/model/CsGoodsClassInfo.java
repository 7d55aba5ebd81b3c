/*
 * Models the category-list answer, whose result is a bare array of id and name pairs rather than
 * an object. There are only getters, so the private fields can be filled solely by code that sets
 * fields directly.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 商品分类列表
 */
public class CsGoodsClassInfo extends BaseMallModel {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String cat_id;
        private String cat_name;

        public String getCat_id() {
            return cat_id;
        }

        public String getCat_name() {
            return cat_name;
        }
    }
}
