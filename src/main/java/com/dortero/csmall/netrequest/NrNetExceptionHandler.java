/*
 * Converts any Throwable raised by a network call into an NrResponseException with a user-facing
 * message, so subscribers deal with one error type. HttpResponseFunc is the entry point: placed in
 * onErrorResumeNext, it builds a fresh handler for each error and re-emits the converted exception
 * as an error. HTTP failures keep their status code; parse, connection and other failures get only
 * a message.
 */
package com.dortero.csmall.netrequest;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.functions.Func1;

public class NrNetExceptionHandler {
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Example: an HttpException with status 404 gives code "404" and message "请求不存在404", while
     * status 418 falls to the default case, keeping code "418" with the generic network message.
     * The branches are checked in order, so an HttpException never reaches the parse or connection
     * checks.
     */
    private NrResponseException handleException(Throwable e) {
        NrResponseException ex;
        if (e instanceof HttpException) {             //HTTP错误
            ex = new NrResponseException();
            ex.setCode("" + ((HttpException) e).code());
            switch (((HttpException) e).code()){
                case UNAUTHORIZED:
                    ex.setMessage("访问被服务器拒绝" + UNAUTHORIZED);
                    break;
                case FORBIDDEN:
                    ex.setMessage("服务器资源不可用" + FORBIDDEN);
                    break;
                case NOT_FOUND:
                    ex.setMessage("请求不存在" + NOT_FOUND);
                    break;
                case REQUEST_TIMEOUT:
                    ex.setMessage("请求超时了，请检查网络连接后重试" + REQUEST_TIMEOUT);
                    break;
                case GATEWAY_TIMEOUT:
                    ex.setMessage("请求超时了，请检查网络连接后重试" + GATEWAY_TIMEOUT);
                    break;
                case INTERNAL_SERVER_ERROR:
                    ex.setMessage("服务器忙，请稍后重试" + INTERNAL_SERVER_ERROR);
                    break;
                case BAD_GATEWAY:
                    ex.setMessage("服务器忙,请稍后重试" + BAD_GATEWAY);
                    break;
                case SERVICE_UNAVAILABLE:
                    ex.setMessage("服务器维护，请稍后重试" + SERVICE_UNAVAILABLE);
                    break;
                default:
                    ex.setMessage("网络异常，请检查网络连接后重试");
                    break;
            }
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // Covers Gson, org.json and android.net parse errors alike; the message ends with 1001
            // from PARSE_ERROR, and no code is set.
            ex = new NrResponseException();
            ex.setMessage("数据解析错误" + ERROR.PARSE_ERROR.value());

        } else if (e instanceof ConnectException) {
            // Only the message is set here and in the fallback branch, so the code keeps whatever
            // default NrResponseException gives it.
            ex = new NrResponseException();
            ex.setMessage("连接错误");
        } else {
            ex = new NrResponseException();
            ex.setMessage("网络错误");
        }
        return ex;
    }


    /**
     * 约定异常
     */
    public enum ERROR {
        /**
         * 未知错误
         */
        UNKNOWN(1000),
        /**
         * 解析错误
         */
        PARSE_ERROR(1001),
        /**
         * 网络错误
         */
        NETWORK_ERROR(1002),
        /**
         * 协议出错
         */
        HTTP_ERROR(1003),

        /**
         * 证书出错
         */
        SSL_ERROR(1005),
        HOST_ERROR(1006);


        /**
         * Numeric code for each error kind; within this handler only PARSE_ERROR's value is read.
         */
        int value;

        ERROR(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }


    public static class HttpResponseFunc<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable t) {
            return Observable.error(new NrNetExceptionHandler().handleException(t));
        }
    }
}
