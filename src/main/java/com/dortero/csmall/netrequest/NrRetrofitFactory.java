/*
 * Process-wide holder for two Retrofit clients, one on the loan base URL and one on the mall base
 * URL, both with Gson conversion, RxJava call adapters and the same OkHttp setup. The singleton is
 * built lazily by the holder class on the first getInstance call, and its constructor builds both
 * clients then, reading the base URLs from NrConstant at that moment. URL changes made later
 * through NrTools affect only clients rebuilt afterwards: through a null setter, a null mall
 * client, or createRetrofit(url).
 */
package com.dortero.csmall.netrequest;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * retrofit http gen.
 */
public class NrRetrofitFactory {

    private Retrofit mRetrofit = null;
    private Retrofit mMallRetrofit = null;


    private NrRetrofitFactory() {
        if (mRetrofit == null) {
            createRetrofit();
        }
        if (mMallRetrofit == null) {
            createMallRetrofit();
        }
    }

    public Retrofit getmRetrofit() {
        return mRetrofit;
    }

    /**
     * Passing null rebuilds the default loan client from the current NrConstant.BASE_LOAN_URL
     * rather than leaving the field empty.
     */
    public void setmRetrofit(Retrofit mRetrofit) {
        this.mRetrofit = mRetrofit;
        if (mRetrofit == null)
            createRetrofit();
    }

    public Retrofit getmMallRetrofit() {
        // Rebuilt lazily if null was set, again from the current mall URL.
        if (mMallRetrofit == null) {
            createMallRetrofit();
        }
        return mMallRetrofit;
    }

    public void setmMallRetrofit(Retrofit mMallRetrofit) {
        this.mMallRetrofit = mMallRetrofit;
    }

    public static NrRetrofitFactory getInstance() {
        return SingleHolder.instance;
    }

    private void createRetrofit() {
        mRetrofit = new Retrofit.Builder()
                .client(constructClient())
                .baseUrl(getLoanBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private void createMallRetrofit() {
        mMallRetrofit = new Retrofit.Builder()
                .client(constructClient())
                .baseUrl(getMallBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Replaces the loan client using Retrofit's own default OkHttp client, so the logging and
     * interceptors from constructClient are not applied.
     */
    public Retrofit createRetrofit(String url) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return mRetrofit;
    }

    String getLoanBaseUrl() {
        Log.d("sss", "loan host url:" + NrConstant.BASE_LOAN_URL);
        return NrConstant.BASE_LOAN_URL;
    }

    String getMallBaseUrl() {
        Log.d("sss", "mall host url:" + NrConstant.BASE_MALL_URL);
        return NrConstant.BASE_MALL_URL;
    }

    /**
     * Each call builds a separate OkHttpClient, so the two Retrofit instances do not share one.
     * Application interceptors run in the order added, logging first, and the network interceptor
     * runs nearest the wire, so the logging interceptor sees responses after Content-Type has been
     * removed.
     */
    private OkHttpClient constructClient() {
        final OkHttpClient.Builder
                builder = new OkHttpClient.Builder()
                .addInterceptor(
                        //日志拦截器输出的级别为BODY
                        new HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.BODY))
                .addNetworkInterceptor(getNetworkInterceptor())
                .addInterceptor(getInterceptor())
                //设置出现错误进行重新连接。
                .retryOnConnectionFailure(true);

        //读取系统代理设置，结果未被使用
        try {
            Uri proxyUri = Uri.parse("http://" + System.getProperty("http.proxyHost") + ":" + Integer.parseInt(System.getProperty("http.proxyPort")));
            String proxyHost = proxyUri.getHost();
            int proxyPort = proxyUri.getPort();
        } catch (Exception e) {
        }

        return builder.build();
    }

    private Interceptor getNetworkInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Returns the response with Content-Type dropped from its headers; the body is
                // passed through unchanged.
                return response.newBuilder()
                        .removeHeader("Content-Type")
                        .build();

            }
        };
    }

    private Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Forwards the request unchanged.
                return chain.proceed(chain.request());
            }
        };
    }

    /**
     * The JVM initializes this class only on first access, so the instance is created lazily and
     * exactly once, even across threads.
     */
    private static class SingleHolder {
        final static NrRetrofitFactory instance = new NrRetrofitFactory();
    }
}
