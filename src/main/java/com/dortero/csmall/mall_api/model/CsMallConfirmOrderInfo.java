/*
 * Models the order-confirmation answer and makes the whole tree Parcelable so it can be handed to
 * another screen. Writing runs from the top down: BaseMallModel's part, then ResultBean, which
 * writes the total, the optional address and the goods list, and each nested bean writes its own
 * Strings. Reading walks the same order through the protected Parcel constructors and the CREATOR
 * fields, so a field added on one side must be added at the same place on the other.
 */
package com.dortero.csmall.mall_api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortero.csmall.netrequest.BaseMallModel;

import java.util.List;

/**
 * 确认订单：商品、总价、收货地址；经Intent传给订单确认页
 */
public class CsMallConfirmOrderInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the implicit one.
     */
    public CsMallConfirmOrderInfo() {
    }

    /**
     * BaseMallModel's fields come first, matching writeToParcel, which calls super before it
     * writes result.
     */
    protected CsMallConfirmOrderInfo(Parcel in) {
        super(in);
        // The nested class's loader is passed so the app's ResultBean class can be resolved; a
        // null result written by writeParcelable reads back as null.
        result = in.readParcelable(ResultBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(result, flags);
    }

    /**
     * Parcelable requires a static field named CREATOR; it rebuilds this object from an Intent
     * extra.
     */
    public static final Creator<CsMallConfirmOrderInfo> CREATOR = new Creator<CsMallConfirmOrderInfo>() {
        @Override
        public CsMallConfirmOrderInfo createFromParcel(Parcel source) {
            return new CsMallConfirmOrderInfo(source);
        }

        @Override
        public CsMallConfirmOrderInfo[] newArray(int size) {
            return new CsMallConfirmOrderInfo[size];
        }
    };

    public static class ResultBean implements Parcelable {
        /**
         * The item prices are Strings, but the total is a double and is parcelled with writeDouble
         * and readDouble.
         */
        private double total_price;
        private AddressInfoBean address_info;   // 无默认地址时为空
        private List<GoodsInfosBean> goods_infos;

        public double getTotal_price() {
            return total_price;
        }

        public AddressInfoBean getAddress_info() {
            return address_info;
        }

        public List<GoodsInfosBean> getGoods_infos() {
            return goods_infos;
        }

        /**
         * The order must match writeToParcel: the double, then the address, then the goods list.
         */
        protected ResultBean(Parcel in) {
            total_price = in.readDouble();
            address_info = in.readParcelable(AddressInfoBean.class.getClassLoader());
            // writeTypedList stores only a count and each item's fields, with no class names, so
            // the element CREATOR has to be supplied here; a null list reads back as null.
            goods_infos = in.createTypedArrayList(GoodsInfosBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(total_price);
            // writeParcelable records a null address, so the reader restores it as null.
            dest.writeParcelable(address_info, flags);
            dest.writeTypedList(goods_infos);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel source) {
                return new ResultBean(source);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        /**
         * Holds fewer address fields than the address-list bean: there is no country, city or
         * district.
         */
        public static class AddressInfoBean implements Parcelable {
            private String address_id;
            private String province;
            private String consignee;
            private String mobile;
            private String address;

            public String getAddress_id() {
                return address_id;
            }

            public String getProvince() {
                return province;
            }

            public String getConsignee() {
                return consignee;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAddress() {
                return address;
            }

            /**
             * Reads five strings in the order writeToParcel writes them below.
             */
            protected AddressInfoBean(Parcel in) {
                address_id = in.readString();
                province = in.readString();
                consignee = in.readString();
                mobile = in.readString();
                address = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(address_id);
                dest.writeString(province);
                dest.writeString(consignee);
                dest.writeString(mobile);
                dest.writeString(address);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<AddressInfoBean> CREATOR = new Creator<AddressInfoBean>() {
                @Override
                public AddressInfoBean createFromParcel(Parcel source) {
                    return new AddressInfoBean(source);
                }

                @Override
                public AddressInfoBean[] newArray(int size) {
                    return new AddressInfoBean[size];
                }
            };
        }

        /**
         * Price and goods_num are Strings, so any sum must parse them first.
         */
        public static class GoodsInfosBean implements Parcelable {
            private String goods_sku_id;
            private String goods_id;
            private String goods_name;
            private String key_name;
            private String key;
            private String price;
            private String goods_img;
            private String goods_num;

            public String getGoods_sku_id() {
                return goods_sku_id;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getKey_name() {
                return key_name;
            }

            public String getKey() {
                return key;
            }

            public String getPrice() {
                return price;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getGoods_num() {
                return goods_num;
            }

            /**
             * Reads eight strings in the order writeToParcel writes them; a mismatch would shift
             * values, e.g. price into goods_img.
             */
            protected GoodsInfosBean(Parcel in) {
                goods_sku_id = in.readString();
                goods_id = in.readString();
                goods_name = in.readString();
                key_name = in.readString();
                key = in.readString();
                price = in.readString();
                goods_img = in.readString();
                goods_num = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(goods_sku_id);
                dest.writeString(goods_id);
                dest.writeString(goods_name);
                dest.writeString(key_name);
                dest.writeString(key);
                dest.writeString(price);
                dest.writeString(goods_img);
                dest.writeString(goods_num);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * createTypedArrayList in ResultBean uses this to rebuild each goods entry.
             */
            public static final Creator<GoodsInfosBean> CREATOR = new Creator<GoodsInfosBean>() {
                @Override
                public GoodsInfosBean createFromParcel(Parcel source) {
                    return new GoodsInfosBean(source);
                }

                @Override
                public GoodsInfosBean[] newArray(int size) {
                    return new GoodsInfosBean[size];
                }
            };
        }
    }
}
