/*
 * Models the default-address answer, whose result is a list. Callers must check that the list is
 * non-empty before get(0), since an empty list throws IndexOutOfBoundsException. Every field has a
 * setter, so the object can also be built locally.
 */
package com.dortero.csmall.mall_api.model;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 默认收货地址（result为数组，取第一个）
 */
public class CsMallDefaultAddressInfo extends BaseMallModel {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Getters exist only for address_id, consignee, mobile and address; country, province, city
     * and district can be set but not read back through this class.
     */
    public static class ResultBean {
        private String address_id;
        private String consignee;
        private String mobile;
        private String country;
        private String province;
        private String city;
        private String district;
        private String address;

        public String getAddress_id() {
            return address_id;
        }

        public void setAddress_id(String address_id) {
            this.address_id = address_id;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
