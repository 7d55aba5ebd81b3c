/*
 * Builds the JSON request body by merging fixed base parameters into the caller's map in place,
 * overwriting same-named keys, then adding a "tk" digest of all values.
 */
package com.dortero.csmall.netrequest;

import android.content.Context;
import android.util.Log;

import com.dortero.csmall.mall_api.util.CsMallMD5;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NrParamsUtils {
    /**
     * 根据TreeMap生成参数
     */
    public static String genParams(TreeMap<String, String> params) {
        buildBaseParams(null, params);
        StringBuffer temp = new StringBuffer();
        JSONObject args = new JSONObject();
        try {
            // TreeMap yields keys in ascending order, so the digest covers the trimmed values in
            // key order. For example, a caller entry {"page": " 3 "} sits between lang and
            // platform, while the JSON keeps " 3 " untrimmed. A null value adds nothing to the
            // digest.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                temp.append(entry.getValue() == null ? "" : entry.getValue().trim());
                args.put(entry.getKey(), entry.getValue());
            }
            args.put("tk", CsMallMD5.md5(temp.toString()));
        } catch (JSONException e) {
            Log.e("ParamsUtils", "构造参数错误");
        }
        return args.toString();
    }

    /**
     * 初始化基本参数
     */
    public static void buildBaseParams(Context context, TreeMap<String, String> params) {
        params.put("ver",  "1.0");
        params.put("appid",  "1");
        params.put("appver", "73");
        params.put("platform", "2");
        params.put("clientid", "f79458e9-79f1-3b57-8939-92b93f43cc8b");
        params.put("lang",  "zh");
        params.put("channel", "unknow");
    }
}
