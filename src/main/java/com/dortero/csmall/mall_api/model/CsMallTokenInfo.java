/*
 * Gson model for the mall token exchange; result.access_token holds the mall access token and is
 * null if result or the key is missing.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 换取商城token
 */
public class CsMallTokenInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
