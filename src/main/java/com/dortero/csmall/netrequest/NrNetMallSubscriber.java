/*
 * Subscriber for mall responses that turns each BaseMallModel into a success or failure callback
 * according to its ret field, and also routes stream errors to onFailed.
 */
package com.dortero.csmall.netrequest;

import android.util.Log;

import rx.Subscriber;

/**
 * Mall 商城 返回类型
 */
public abstract class NrNetMallSubscriber<T extends BaseMallModel> extends Subscriber<T> {

    boolean isSuccess = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T model) {
        // ret 1 passes the server's code and message on; ret 0 sets isSuccess and calls onSuccess;
        // any other value reports the server code with a fixed unknown-error message.
        if (model.getRet() == BaseMallModel.NET_RET_KEY_FAITURE)
            onFailed(model.getErrorcode(), model.getErrormsg());
        else if (model.getRet() == BaseMallModel.NET_RET_KEY_SUCCESSFUL) {
            isSuccess = true;
            onSuccess(model);
        } else
            onFailed(model.getErrorcode(), "未知错误");
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // The NrResponseException code string is parsed as an int; any other throwable reports -1.
        if (e instanceof NrResponseException)
            onFailed(Integer.parseInt(((NrResponseException) e).code), ((NrResponseException) e).message);
        else {
            Log.i("RetrofitTest", "NetSubscriber 获取数据失败");
            onFailed(-1, "获取数据失败");
        }
    }

    public abstract void onSuccess(T model);

    public abstract void onFailed(int code, String message);
}
