/*
 * Unchecked exception for network failures that carries a string code and its own message, both
 * set after construction.
 */
package com.dortero.csmall.netrequest;

/**
 * 网络请求异常：code 为HTTP状态码文本（非HTTP错误时为"-1"），message 为提示语
 */
public class NrResponseException extends RuntimeException {

    /**
     * Stays "-1" unless setCode is called.
     */
    String code = "-1";
    String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the field set by setMessage, not the superclass message, so it is null until that
     * setter is called.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
