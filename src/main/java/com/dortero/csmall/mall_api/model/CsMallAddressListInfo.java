/*
 * Models a page of shipping addresses plus a total. Each ListBean is Parcelable, so one address
 * can travel in an Intent extra; ResultBean and the outer class are not Parcelable, so a whole
 * list cannot be parcelled this way.
 */
package com.dortero.csmall.mall_api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 收货地址列表（分页）；单条地址经Intent传给编辑页
 */
public class CsMallAddressListInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Counts all of the user's addresses, not just those in list.
         */
        private int total_num;
        private List<ListBean> list;

        public int getTotal_num() {
            return total_num;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * All nine fields are Strings, is_default included, so a default check compares text, e.g.
         * "1".equals(getIs_default()).
         */
        public static class ListBean implements Parcelable {
            private String address_id;
            private String consignee;
            private String mobile;
            private String country;
            private String province;
            private String city;
            private String district;
            private String address;
            private String is_default;  // "1" 默认地址

            public String getAddress_id() {
                return address_id;
            }

            public String getConsignee() {
                return consignee;
            }

            public String getMobile() {
                return mobile;
            }

            public String getCountry() {
                return country;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }

            public String getAddress() {
                return address;
            }

            public String getIs_default() {
                return is_default;
            }

            /**
             * Reads the nine strings in exactly the order writeToParcel writes them. A Parcel
             * keeps no field names, so swapping two lines on either side shifts values, e.g.
             * mobile would land in consignee. Null fields survive the round trip.
             */
            protected ListBean(Parcel in) {
                address_id = in.readString();
                consignee = in.readString();
                mobile = in.readString();
                country = in.readString();
                province = in.readString();
                city = in.readString();
                district = in.readString();
                address = in.readString();
                is_default = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(address_id);
                dest.writeString(consignee);
                dest.writeString(mobile);
                dest.writeString(country);
                dest.writeString(province);
                dest.writeString(city);
                dest.writeString(district);
                dest.writeString(address);
                dest.writeString(is_default);
            }

            /**
             * Nothing here is a file descriptor, so no content flags are reported.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android looks this field up by the name CREATOR when it unparcels, e.g. in
             * getParcelableExtra; newArray only sizes the array.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel source) {
                    return new ListBean(source);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };
        }
    }
}
