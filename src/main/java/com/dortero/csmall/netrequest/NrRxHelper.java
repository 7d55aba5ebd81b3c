/*
 * Transformers that give a Retrofit observable the standard treatment: errors converted to
 * NrResponseException, retries, work on one scheduler and delivery on another. The parameterless
 * variants subscribe and unsubscribe on the io scheduler and deliver on the Android main thread,
 * so subscriber callbacks can touch views.
 */
package com.dortero.csmall.netrequest;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 封装线程转换
 */
public class NrRxHelper {

    /**
     * Number of resubscriptions after an error: with 2, the source is subscribed at most three
     * times before the error reaches the subscriber.
     */
    final static int RETRY_TIMES = 2;

    /**
     * 对结果进行预处理
     **/
    public static <T> Observable.Transformer<List<T>, List<T>> ListModeThread
    (final Scheduler subscribeThread, final Scheduler unSubscribeThread, final Scheduler observeThread) {
        return new Observable.Transformer<List<T>, List<T>>() {
            @Override
            public Observable<List<T>> call(Observable<List<T>> listObservable) {
                // onErrorResumeNext sits above retry, so retry sees the converted
                // NrResponseException and resubscribes through both the converter and the source;
                // the subscriber receives the conversion of the last failure. subscribeOn decides
                // where the source call runs, and observeOn decides where results are delivered.
                return listObservable
                        .onErrorResumeNext(new NrNetExceptionHandler.HttpResponseFunc<List<T>>())
                        .retry(RETRY_TIMES)
                        .subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread);
            }
        };
    }

    /**
     * Schedulers are fixed to io, io and the main thread, matching singleModeThread().
     */
    public static <T> Observable.Transformer<List<T>, List<T>> ListModeThread() {
        final Scheduler subscribeThread = Schedulers.io();
        final Scheduler unSubscribeThread = Schedulers.io();
        final Scheduler observeThread = AndroidSchedulers.mainThread();
        return new Observable.Transformer<List<T>, List<T>>() {
            @Override
            public Observable<List<T>> call(Observable<List<T>> listObservable) {
                return listObservable
                        .onErrorResumeNext(new NrNetExceptionHandler.HttpResponseFunc<List<T>>())
                        .retry(RETRY_TIMES)
                        .subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread);
            }
        };
    }

    /**
     * 对结果进行预处理
     **/
    public static <T> Observable.Transformer<T, T> singleModeThread
    (final Scheduler subscribeThread, final Scheduler unSubscribeThread, final Scheduler observeThread) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> basemodelObservable) {
                // Same chain as the list variant, for any single element type.
                return basemodelObservable
                        .onErrorResumeNext(new NrNetExceptionHandler.HttpResponseFunc<T>())
                        .retry(RETRY_TIMES)
                        .subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread);
            }
        };
    }

    public static <T> Observable.Transformer<T, T> singleModeThread() {
        return singleModeThread(Schedulers.io(), Schedulers.io(), AndroidSchedulers.mainThread());
    }

}
