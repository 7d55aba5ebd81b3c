/*
 * Turns a JSON response into a list of NetworkVideoBean objects by walking the top-level data
 * array. From each element it reads type and referfrom, then reads the remaining fields from that
 * element's info object. Any missing key or wrong type aborts the whole parse and yields null
 * rather than a partial list.
 */
package com.qualelio.vrplayerbox.modules.search.dao;

import com.qualelio.vrplayerbox.modules.search.bean.NetworkVideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullJson {
    /**
     * 解析视频列表json数据，解析失败时返回null
     */
    public static List<NetworkVideoBean> getVideoList(String json) {
        List<NetworkVideoBean> videoBeen = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            //一级数据
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            videoBeen = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                //二级数据
                jsonObject = (JSONObject) jsonArray.get(i);
                String type = jsonObject.getString("type");
                String referfrom = jsonObject.getString("referfrom");
                //三级数据
                JSONObject inJsonObject = jsonObject.getJSONObject("info");
                String id = inJsonObject.getString("id");
                String title = inJsonObject.getString("title");
                String main_img = inJsonObject.getString("main_img");
                String v_link = inJsonObject.getString("v_link");
                // getInt accepts a number or a numeric string here; anything else throws a
                // JSONException that ends the loop.
                int vr_format = inJsonObject.getInt("vr_format");
                videoBeen.add(new NetworkVideoBean(referfrom, id, title, main_img, v_link, type, vr_format));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Discards items already added in earlier iterations, so one bad element empties the
            // result; an empty data array, by contrast, returns an empty list.
            videoBeen = null;
        }
        return videoBeen;
    }
}
