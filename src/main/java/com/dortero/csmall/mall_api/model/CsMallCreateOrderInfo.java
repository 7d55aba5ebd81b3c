/*
 * Models the create-order answer, an order number and an amount, both Strings, and makes it
 * Parcelable so it can be passed to the pay screen. Public no-argument constructors and setters
 * also let code assemble one by hand, without a server answer.
 */
package com.dortero.csmall.mall_api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortero.csmall.netrequest.BaseMallModel;

/**
 * 创建订单返回的订单号和金额；经Intent传给支付页
 */
public class CsMallCreateOrderInfo extends BaseMallModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public CsMallCreateOrderInfo() {
    }

    /**
     * Reads BaseMallModel's part first, then result, mirroring writeToParcel; a null result stays
     * null.
     */
    protected CsMallCreateOrderInfo(Parcel in) {
        super(in);
        result = in.readParcelable(ResultBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(result, flags);
    }

    public static final Creator<CsMallCreateOrderInfo> CREATOR = new Creator<CsMallCreateOrderInfo>() {
        @Override
        public CsMallCreateOrderInfo createFromParcel(Parcel source) {
            return new CsMallCreateOrderInfo(source);
        }

        @Override
        public CsMallCreateOrderInfo[] newArray(int size) {
            return new CsMallCreateOrderInfo[size];
        }
    };

    public static class ResultBean implements Parcelable {
        private String order_no;
        /**
         * Held as a String, so comparing or adding amounts requires parsing first.
         */
        private String order_amount;

        /**
         * Needed beside the Parcel constructor, which would otherwise remove the implicit
         * no-argument one.
         */
        public ResultBean() {
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        /**
         * Reads order_no, then order_amount, the order writeToParcel uses; swapping either side
         * would exchange the two values.
         */
        protected ResultBean(Parcel in) {
            order_no = in.readString();
            order_amount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(order_no);
            dest.writeString(order_amount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Looked up by name when the outer readParcelable rebuilds result.
         */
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
    }
}
