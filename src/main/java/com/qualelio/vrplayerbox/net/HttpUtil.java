/*
 * Holds the server endpoint addresses and a small request helper built on HttpURLConnection.
 * doHttpReqeust runs on a ThreadTask network thread: it form-encodes the parameters in key order,
 * sends them in the query string for GET and in the body for other methods, and reads the whole
 * reply through readData. Results and failures are posted back through the shared mainHandler to a
 * BaseCallBack, calling success(Object) with the reply text or failed(int, Object) with code 0 and
 * a network message.
 */
package com.qualelio.vrplayerbox.net;

import android.os.Handler;
import android.os.Process;

import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.ThreadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

public class HttpUtil {

    /**
     * Endpoint addresses passed as the url argument of the request helpers; these are compile-time
     * constants, unlike the host fields further down.
     */
    public final static String FAVORITE_LIST_URL = "http://svr.media-hub.example/home/Uc/favorite_list";
    public final static String FEEDBACK_URL = "http://svr.media-hub.example/home/vr/feedback";
    public final static String PLAYER_URL = "http://svr.media-hub.example/home/player/s";
    public final static String SEARCH_URL = "http://svr.media-hub.example/home/vr/search";
    public final static String HOT_SEARCH_URL = "http://svr.media-hub.example/home/search/hot";
    public final static String SIGN_CONFIG_URL = "http://svr.media-hub.example/home/task/sign_conf";
    public final static String SIGN_INFO_URL = "http://svr.media-hub.example/home/task/sign_info";
    public final static String SIGN_IN_URL = "http://svr.media-hub.example/home/task/signin";
    public final static String SHARE_CALLBACK_URL = "http://svr.media-hub.example/home/task/share_cb";
    public final static String ACTIVITY_INFO_URL = "http://svr.media-hub.example/home/task/actice_info";
    public final static String MY_EQUIPS_URL = "http://svr.media-hub.example/home/vr/my_equips";
    public final static String SAVE_EQUIP_URL = "http://svr.media-hub.example/home/vr/save_equip";
    public final static String COIN_URL = "http://svr.media-hub.example/home/coin/";
    public final static String TAG_URL = "http://svr.media-hub.example/home/vr/tag";
    public final static String LB_URL = "http://svr.media-hub.example/home/vr/lb";
    public final static String SUB_CATE_TAGS_URL = "http://svr.media-hub.example/home/tag/sub_cate_tags";
    public final static String INDEX_LB_URL = "http://svr.media-hub.example/inv/index/lb";
    public final static String INV_INDEX_URL = "http://svr.media-hub.example/inv/index/";
    public final static String PRO_LIST_URL = "http://svr.media-hub.example/inv/pro/pro_list";
    public final static String SER_LIST_URL = "http://svr.media-hub.example/inv/ser/ser_list";
    public final static String SEA_COLS_URL = "http://svr.media-hub.example/inv/pro/sea_cols";
    public final static String INV_LIST_URL = "http://svr.media-hub.example/inv/inv/inv_list";

    public final static String AUTH_URL = "http://svr.media-hub.example/inv/index/auth.html";
    public final static String INV_SEARCH_URL = "http://svr.media-hub.example/inv/search";
    public final static String ZX_LIST_URL = "http://svr.media-hub.example/home/vr/zx_list";
    public final static String MODIFY_URL = "http://svr.media-hub.example/home/uc/modify";
    public final static String SUBSCRIBED_CATES_URL = "http://svr.media-hub.example/home/tag/subscribed_cates";
    public final static String TJ_LIST_URL = "http://svr.media-hub.example/home/newVr/tj_list";
    public final static String RESOURCE_LIST_URL = "http://svr.media-hub.example/home/vr/resource_list";
    public final static String CJ_URL = "http://www.media-hub.example/act/cj";
    public final static String MALL_URL = "http://svr.media-hub.example/home/mallv1";
    public final static String MALL_DETAIL_URL = "http://svr.media-hub.example/home/mallv1/detail";
    public final static String MALL_SPEC_URL = "http://svr.media-hub.example/home/mallv1/guige";
    public final static String MALL_DIFF_URL = "http://svr.media-hub.example/home/mallv1/diff";
    public final static String CART_ADD_URL = "http://svr.media-hub.example/home/cart/addto";
    public final static String CART_URL = "http://svr.media-hub.example/home/cart";
    public final static String CART_DELETE_URL = "http://svr.media-hub.example/home/cart/del";
    public final static String ADDRESS_LIST_URL = "http://svr.media-hub.example/home/mallv1/ad_list";
    public final static String ADDRESS_ADD_URL = "http://svr.media-hub.example/home/mallv1/add_address";
    public final static String ADDRESS_UPDATE_URL = "http://svr.media-hub.example/home/mallv1/update_ad";
    public final static String ADDRESS_DELETE_URL = "http://svr.media-hub.example/home/mallv1/ad_del";
    public final static String CREATE_ORDER_URL = "http://svr.media-hub.example/home/mallv1/create_order";
    public final static String EXCHANGE_URL = "http://svr.media-hub.example/home/mallv1/exchange";
    public final static String ORDER_LIST_URL = "http://svr.media-hub.example/home/mallv1/order_list";
    public final static String CANCEL_URL = "http://svr.media-hub.example/home/mallv1/cencal";
    public final static String CONFIRM_URL = "http://svr.media-hub.example/home/mallv1/confirm";

    public final static String START_INFO_URL = "http://svr.media-hub.example/home/vr/start_info";
    /**
     * Ends in a query key with no value, so a user id is concatenated onto it.
     */
    public final static String SHARE_URL = " http://www.media-hub.example/index/share?user_id=";
    public final static String WIFI_URL = "http://www.media-hub.example/index/wifi.html";
    public final static String APP_NAME = "VR潘多拉";
    public final static String IS_NEW_VS_URL = "http://svr.media-hub.example/home/vr/is_new_vs";
    /**
     * Mutable shared state that this class never reads; any caller may set it.
     */
    public static String pendingUrl;
    public final static String REPORT_URL = "http://svr.media-hub.example/home/vr/report";
    public final static String CHECK_UPDATE_URL = "http://svr.media-hub.example/home/vr/is_update";
    public final static String ACTIVE_URL = "http://svr.media-hub.example/home/vr/active";

    public final static String SEND_CODE_URL = "http://svr.media-hub.example/home/uc/send";
    public final static String VERIFY_CODE_URL = " http://svr.media-hub.example/home/uc/verify";
    public final static String LOGIN_URL = "http://svr.media-hub.example/home/uc/login";
    public final static String RANK_URL = "http://svr.media-hub.example/home/player/rank";
    public final static String INVITE_RULE_URL = " http://www.media-hub.example/index/invite_rule";
    public final static String INVITE_RANK_URL = "http://svr.media-hub.example/home/task/invite_rank";

    public final static String TOPIC_URL = "http://svr.media-hub.example/home/topic";
    public final static String TOPIC_DETAIL_URL = "http://svr.media-hub.example/home/topic/detail";

    public final static String RESOURCE_DETAIL_URL = " http://svr.media-hub.example/home/vr/resource_detail";
    public final static String FAVORITE_URL = "http://svr.media-hub.example/home/Uc/favorite";

    public final static String FOLLOW_USER_URL = "http://svr.media-hub.example/home/uc/follow_user";

    /**
     * Compared with equals against the httpType argument. Only a value equal to GET_METHOD changes
     * how parameters are sent, and any other method puts them in the request body.
     */
    public static String GET_METHOD = "GET";
    public static String POST_METHOD = "POST";


    /**
     * PLAY_BASE_URL is built from this value once, when the class initializes, so assigning
     * BASE_HOST later leaves PLAY_BASE_URL unchanged.
     */
    public static String BASE_HOST = "http://192.168.1.50";
    public static String PLAY_BASE_URL = BASE_HOST + "/paly";
    public final static String FOLLOW_LIST_URL = "http://svr.media-hub.example/home/Uc/follow_list";
    public final static String PUBLISH_LIST_URL = "http://svr.media-hub.example/home/Uc/pub_list";


    /**
     * new Handler() binds to the looper of the thread that initializes HttpUtil, and every
     * callback runs on that thread. When that is the main thread, callbacks can touch views.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Returns at once; the work runs on a ThreadTask network thread and background priority is
     * passed along with it. Each call posts one callback: success with the reply text for HTTP
     * 200, or failed(0, ...) for any other status and for any exception, such as a malformed url
     * or a timeout.
     */
    public static void doHttpReqeust(final String httpType, final String url, final TreeMap<String, String> map, final BaseCallBack callback) {
        ThreadTask.getInstance().executorNetThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = null;
                    if (map != null) {
                        // The TreeMap yields pairs in key order and each key and value is
                        // URL-encoded as UTF-8, so {b=2, a=x y} becomes a=x+y&b=2 once the
                        // trailing & is cut. A null map sends no parameters, and an empty map
                        // gives an empty string.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
                        }
                        // 去掉末尾的 "&"，参数为空时写空串
                        body = stringBuilder.length() > 0
                                ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
                    }
                    // GET 的参数放在地址的查询串里，其他方法写在请求体里
                    boolean isGet = GET_METHOD.equals(httpType);
                    // For GET the parameters are joined with & when the url already has a query,
                    // otherwise with ?: a url ending in /s?x=1 with body a=1 becomes /s?x=1&a=1.
                    URL jUrl = new URL(isGet && body != null ? url + (url.contains("?") ? "&" : "?") + body : url);
                    HttpURLConnection connection = (HttpURLConnection) jUrl.openConnection();
                    connection.setDoInput(true);
                    // Output is enabled only for non-GET methods, matching the body write below.
                    connection.setDoOutput(!isGet);
                    connection.setRequestMethod(httpType);
                    // Connecting and each read wait at most 5 seconds; a timeout throws and ends
                    // in notifyFailure.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    connection.setUseCaches(false);
                    connection.connect();

                    if (body != null && !isGet) {
                        OutputStream outputStream = connection.getOutputStream();
                        // getBytes uses the platform default charset, but after URL encoding the
                        // body is plain ASCII, so the bytes do not depend on the charset.
                        outputStream.write(body.getBytes());
                        outputStream.flush();
                    }

                    LogUtils.e("code", "" + connection.getResponseCode());
                    // Only status 200 counts as success; any other code, other 2xx codes included,
                    // reports failure without reading the body.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        byte[] buff = readData(inputStream);
                        // Decoded with the platform default charset; the callback receives this
                        // String as its single Object argument.
                        final String s = new String(buff, Charset.defaultCharset());
                        if (s != null)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(s);
                                }
                            });
                    } else {
                        notifyFailure(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from encoding, connecting, writing or reading ends here, so
                    // the caller still gets a failure callback.
                    notifyFailure(callback);
                }
            }
        }, Process.THREAD_PRIORITY_BACKGROUND);

    }


    /**
     * Always reports code 0 and a fixed message asking the user to check the network, so the
     * callback cannot tell an HTTP status from a connection error.
     */
    private static void notifyFailure(final BaseCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failed(0, "请检查网络连接");
            }
        });
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, and closes both
     * streams in every case. If reading throws an IOException, it returns null instead of the
     * partial data.
     */
    public static byte[] readData(InputStream inputStream) {
        byte[] bytes = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            bytes = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }


}
