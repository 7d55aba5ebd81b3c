/*
 * Prepares signed request parameters. Each request map first receives the shared base parameters;
 * the trimmed values are then concatenated in key order and hashed with CsMallMD5.md5 into a check
 * value named tk. genParams returns JSON text of the parameters plus tk, while getRequestTk can
 * add a token and returns only tk. setBaseParams must run before these, since until then
 * baseParams is null and no base entries are added.
 */
package com.dortero.csmall.mall_api.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dortero.csmall.CsMallTools;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CsMallParamsUtils {

    public static String genParams(TreeMap<String, String> params) {

        // Mutates the caller's map, and base entries overwrite request entries with the same key.
        buildBaseParams(params);

        StringBuffer sb = new StringBuffer();
        JSONObject object = new JSONObject();


        try {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Example: {a=" x ", b="y"} hashes the text xy; the JSON still holds the untrimmed
                // " x ", and org.json drops any key whose value is null.
                sb.append(entry.getValue() == null ? "" : entry.getValue().trim());
                object.put(entry.getKey(), entry.getValue());
            }
            // md5 throws if every value is empty; after setBaseParams, ver and platform are always
            // present, so the text is never empty.
            object.put("tk", CsMallMD5.md5(sb.toString()));
        } catch (JSONException e) {
            Log.e("ParamsUtils", "构造参数错误");
        }
        return object.toString();
    }

    public static String getRequestTk(String token, TreeMap<String, String> params) {

        buildBaseParams(params);

        // The token takes part in the hash at its sorted key position but is left out of the JSON
        // object.
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }

        StringBuffer sb = new StringBuffer();
        JSONObject object = new JSONObject();
        String tk = "";

        try {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                sb.append(entry.getValue() == null ? "" : entry.getValue().trim());
                if (!entry.getKey().equals("token")) {
                    object.put(entry.getKey(), entry.getValue());
                    // the session token is kept out of the log
                    Log.d("sss", "request params, " + entry.getKey() + ":" + entry.getValue());
                }
            }
            tk = CsMallMD5.md5(sb.toString());
            Log.d("sss", "request params, " + "tk:" + tk);

        } catch (JSONException e) {
            Log.e("ParamsUtils", "构造参数错误");
        }
        // Stays the empty string if a JSONException stopped the loop before hashing.
        return tk;
    }

    public static void buildBaseParams(TreeMap<String, String> params) {
        if (baseParams != null) {
            Set<Map.Entry<String, String>> entries = baseParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().trim());
            }
        }
    }

    private static TreeMap<String, String> baseParams;

    public static TreeMap<String, String> getBaseParams() {
        return baseParams;
    }

    public static void setBaseParams(TreeMap<String, String> baseParams) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("ver", "2.0");
        // Each missing or empty field falls back to a default, for example no appver gives "1";
        // ver and platform are fixed whatever the caller passed.
        params.put("appver", TextUtils.isEmpty(baseParams.get("appver")) ? "1" : baseParams.get("appver"));
        params.put("channel", TextUtils.isEmpty(baseParams.get("channel")) ? "unknown" : baseParams.get("channel"));
        params.put("clientid", TextUtils.isEmpty(baseParams.get("clientid")) ? "clientid" : baseParams.get("clientid"));
        params.put("lang", TextUtils.isEmpty(baseParams.get("lang")) ? "zh" : baseParams.get("lang"));
        params.put("app_package", baseParams.get("app_package"));
        params.put("platform", "2");
        params.put("app_key", TextUtils.isEmpty(baseParams.get("app_key")) ? "" : baseParams.get("app_key"));
        CsMallParamsUtils.baseParams = params;
    }

    public static void setBaseParams(Context context,String appKey) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("ver", "2.0");
        params.put("appver", CsMallTools.getAppVersionCode(context)+"");
        params.put("channel", "unknown");
        params.put("clientid", "clientid");
        params.put("lang", "zh");
        params.put("app_package", context.getPackageName());
        params.put("platform", "2");
        params.put("app_key", appKey);
        CsMallParamsUtils.baseParams = params;
    }
}
