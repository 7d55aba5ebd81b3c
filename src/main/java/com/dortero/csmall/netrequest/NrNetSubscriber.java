/*
 * Subscriber for responses whose BaseModel code is a string: CODE_SUCCESS goes to onSuccess,
 * anything else to onFail, and stream errors also reach onFail. fromModel is true for a server
 * reply with a failure code and false for a transport or conversion error.
 */
package com.dortero.csmall.netrequest;

import android.util.Log;

import rx.Subscriber;

public abstract class NrNetSubscriber<T extends BaseModel> extends Subscriber<T> {

    public static final int ERROR_TOKEN_NOT_EXIST = 4017;// token不存在
    public static final int ERROR_KICK_OUT = 4026;// 被挤下线

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T model) {
        if (model.getCode().equals(BaseModel.CODE_SUCCESS)) {
            onSuccess(model);
        }
        else {
            onFail(model.getCode(), model.getMsg(), true);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof NrResponseException)
            onFail(((NrResponseException) e).getCode(), ((NrResponseException) e).message, false);
        else {
            Log.i("RetrofitTest", "NetSubscriber 获取数据失败");
            // For throwables other than NrResponseException, the code is "-1" and msg is the
            // throwable's own message, which can be null.
            onFail("-1", e.getMessage(), false);
        }
    }

    public abstract void onSuccess(T model);

    public abstract void onFail(String code, String msg, boolean fromModel);
}
