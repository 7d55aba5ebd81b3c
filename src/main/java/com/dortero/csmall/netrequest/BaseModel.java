/*
 * Gson base model with the common code and message fields that every loan-API response shares.
 */
package com.dortero.csmall.netrequest;

/**
 * 贷款接口的公用返回部分
 */
public class BaseModel {

    /**
     * Success is the string "0", so compare it with equals against getCode(), not as a number.
     */
    public static final String CODE_SUCCESS = "0";

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
