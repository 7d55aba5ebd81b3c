/*
 * Gson data model for the payment-start response: the shared fields come from BaseMallModel, and
 * result holds either a WeChat prepay parameter set or an Alipay order string. Callers read
 * result, then pick the branch that matches the chosen payment method. The model only exposes
 * getters, so the values are exactly what the server sent.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;
import com.google.gson.annotations.SerializedName;

/**
 * 发起支付：微信预支付参数或支付宝订单串
 */
public class CsMallPrePayInfo extends BaseMallModel {

    /**
     * Null when the JSON has no result object, so check it before reading either payment branch.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Each unannotated field binds to the JSON key of the same name, so renaming a field
         * breaks parsing.
         */
        private WxPayInfoBean wx_pay_info;
        /**
         * Alipay order string, passed on as a single opaque value.
         */
        private String ali_pay_info;

        public WxPayInfoBean getWx_pay_info() {
            return wx_pay_info;
        }

        public String getAli_pay_info() {
            return ali_pay_info;
        }

        public static class WxPayInfoBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * The JSON key is package, which is a Java keyword, so the field is named packageX and
             * mapped back with this annotation.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * A long primitive, so it reads 0 when the key is missing rather than null.
             */
            private long timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
