/*
 * Wraps one OkHttpClient for asynchronous GET and form POST calls whose results are delivered on
 * the main thread. Each POST body gets the caller's fields, a set of fixed device and app fields,
 * and a tk value that getTk computes as an MD5 digest over the values of those fields in key
 * order. request enqueues the call and sends success, HTTP error and transport failure to the
 * matching OkHttpBaseCallBack method through a main-looper Handler.
 */
package com.qualelio.vrplayerbox.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.utils.ChannelUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.MD5;
import com.qualelio.vrplayerbox.utils.VersionUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHelper {

    private static OkHttpHelper instance;
    /**
     * Static but assigned in the constructor, so it is set when the single instance is first
     * created. The 10-second connect, read and write timeouts apply to every call.
     */
    private static OkHttpClient client;
    private Handler handler;
    private Gson gson;

    private OkHttpHelper() {
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        gson =new Gson();
        // Bound to the main looper, so every callback runs on the main thread whichever thread
        // OkHttp answers on.
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Lazy singleton: the lock is taken only while no instance exists, and the second null check
     * keeps two threads that both saw null from each building one.
     */
    public static OkHttpHelper getinstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }


    public void request(final Request request, final OkHttpBaseCallBack callback) {
        // onRequestBefore runs synchronously on the calling thread before the call is queued.
        callback.onRequestBefore();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(request, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
             // isSuccessful covers codes 200 to 299. The body is read in full on OkHttp's thread,
             // and a failure while reading it is reported through onFailure instead of onSuccess.
             if(response.isSuccessful()){
                 String result;
                 try {
                     result = response.body().string() ;
                 } catch (IOException e) {
                     notifyFailure(request, callback, e);
                     return;
                 }
                 notifySuccess(response,result,callback);
             }else{
                 // The error is posted before the close, and the posted code reads only the status
                 // code, which stays available after the response is closed.
                 notifyHttpError(response, callback, null);
                 response.close();
             }

            }
        });

    }


    private void notifySuccess(final Response response, final Object o,final OkHttpBaseCallBack callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response,o);
            }
        });
    }



    private void notifyHttpError(final Response response, final OkHttpBaseCallBack callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The exception passed in from request is null, so onError gets only the response
                // and its status code.
                callback.onError(response,response.code(),e);
            }
        });
    }


    private void notifyFailure(final Request request, final OkHttpBaseCallBack callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request,e);
            }
        });
    }




    public void get(Context context, String url ,OkHttpBaseCallBack callBack){
        Request request= createRequest(context,url,null,HttpMethodType.GET);

        request(request,callBack);
    }



    public void post(Context context, String url, TreeMap<String,String> map ,OkHttpBaseCallBack callBack){
        Request request= createRequest(context,url,map,HttpMethodType.POST);
        request(request,callBack);
    }

    /**
     * Only GET and POST are built. A POST always goes through buildRequestBody, so the fixed
     * fields and tk are added even when map is null.
     */
    private Request createRequest(Context context, String url, TreeMap<String, String> map, HttpMethodType type) {
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        if(type== HttpMethodType.GET)
            builder.get();
        else if(type== HttpMethodType.POST){
            builder.post(buildRequestBody(map,context));
        }
        return builder.build();
    }

    /**
     * Adds the entries as plain form fields, without the fixed fields or tk.
     */
    private FormBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }


    /**
     * Works like the three-argument post and also sends the caller's headers.
     */
    public void post(Context context, String url, TreeMap<String, String> map,Map<String, String> header,OkHttpBaseCallBack callBack){
        Request request= createRequestWithHeaders(context,url,map,header,HttpMethodType.POST);
        request(request,callBack);
    }

    private Request createRequestWithHeaders(Context context, String url, TreeMap<String, String> map,Map<String, String> header, HttpMethodType type) {
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        if  (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // Added after the caller's headers; addHeader appends, so a User-Agent supplied by the
        // caller is sent alongside this one instead of being replaced.
        builder.addHeader("User-Agent","Igvr/lgplayer/android/playapi/4.6");
        if(type== HttpMethodType.GET)
            builder.get();
        else if(type== HttpMethodType.POST){
            builder.post(buildRequestBody(map,context));
        }
        return builder.build();
    }

    public TreeMap<String,String> params=new TreeMap<>();
    /**
     * tk is computed from the map before tk is put into it. With a null map the shared params
     * field is filled instead, and a caller's map is changed in place. Null values are left out of
     * the form, even though getTk counted them as empty strings, and a null tk is therefore
     * omitted.
     */
    public FormBody buildRequestBody(TreeMap<String, String> map, Context context) {
        String tk= getTk(map,context);
        if(map==null){
            params.put("tk", tk);
            map=params;
        }else{
            map.put("tk", tk);
        }

        map.put("platform", "2");
        map.put("channel", ChannelUtil.getChannel(VRApplication.getApp()));
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("cid", VRApplication.getApp().getDeviceUuid());
        map.put("sys_version", "1.0");
        map.put("version", "" + VersionUtils.getVersionName(context));
        map.put("device", Build.MODEL);
        map.put("app_id", "com.qualelio.vrplayerbox");
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if(entry.getValue()!=null)
                    builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }



    /**
     * Copies the caller's pairs into a new map, adds the same fixed fields as buildRequestBody,
     * then joins only the trimmed values in key order and hashes the result. For {id=7} the values
     * are joined in the order app_id, channel, cid, device, id, lang, platform, sys_version,
     * version. A caller key with the same name as a fixed field is overwritten in both the digest
     * and the form. If hashing throws, null is returned.
     */
    public String getTk(TreeMap<String, String> sign, Context context) {

        String channel = ChannelUtil.getChannel(VRApplication.getApp());
        TreeMap<String, String> newMap = new TreeMap<>();
        if (sign != null) {
            for (Map.Entry<String, String> entry : sign.entrySet()) {
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        newMap.put("platform", "2");
        newMap.put("channel", channel);
        newMap.put("lang", Locale.getDefault().getLanguage());
        newMap.put("cid", VRApplication.getApp().getDeviceUuid());
        newMap.put("sys_version", "1.0");
        newMap.put("version", "" + VersionUtils.getVersionName(context));
        newMap.put("device", Build.MODEL);
        newMap.put("app_id", "com.qualelio.vrplayerbox");


        StringBuffer join = new StringBuffer();
        String tk = null;
        try {
            for (Map.Entry<String, String> myEntry : newMap.entrySet()) {
                String value = myEntry.getValue() == null ? "" : myEntry.getValue().trim();
                join.append(value);
                LogUtils.d("ParamsUtils", myEntry.getKey() + " = " + myEntry.getValue());
            }
            tk = MD5.md5(join.toString());
            LogUtils.d("ParamsUtils", " tk= " + tk);
        } catch (Exception e) {
            LogUtils.e("ParamsUtils", "构造参数错误");
        }
        return tk;
    }


    enum HttpMethodType{
        GET,
        POST
    }

}
