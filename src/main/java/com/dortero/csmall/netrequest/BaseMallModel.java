/*
 * Common result header shared by mall responses. ret holds the outcome, 0 for success and 1 for
 * failure per the constants below, and errorcode and errormsg describe a failure. The object
 * flattens to and from an Android Parcel.
 */
package com.dortero.csmall.netrequest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器公用返回部分
 */
public class BaseMallModel implements Parcelable {

    public int ret; // 标示请求结果： 0 成功 1 失败
    public String errormsg;    // err message
    public int errorcode;  // 错误码

    public static int NET_RET_KEY_SUCCESSFUL = 0;
    public static int NET_RET_KEY_FAITURE = 1;


    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public int getRet() {
        return ret;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public BaseMallModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as int, String, int. The Parcel constructor must read them back in this
     * exact order, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ret);
        dest.writeString(this.errormsg);
        dest.writeInt(this.errorcode);
    }

    protected BaseMallModel(Parcel in) {
        this.ret = in.readInt();
        this.errormsg = in.readString();
        this.errorcode = in.readInt();
    }
}
