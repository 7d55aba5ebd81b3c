/*
 * Loads provinces and their cities from the city.json asset into two static lists shared across
 * the process. The city list at index i belongs to the province at index i, the paired shape
 * CsPickerView.showCitys takes. initCityData loads only while provinceNames is empty, so callers
 * may invoke it repeatedly.
 */
package com.dortero.csmall.loan.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址工具类
 */
public class CitysUtils {

    /**
     * Both lists are public and mutable, so any caller can change them; they must stay equal in
     * length and order.
     */
    public static List<String> provinceNames = new ArrayList<>();
    public static List<List<String>> cityNames = new ArrayList<>();

    /**
     * 初始化省市
     * @param context
     */
    public static void initCityData(Context context){
        // A failed load that added no province leaves the list empty, so the next call retries. A
        // load that stopped midway keeps its partial data and is not retried.
        if (provinceNames.size() <= 0){
            resolveProvinceAndCitys(context);
        }
    }

    /**
     * 获取省市
     * @param context
     */
    public static void resolveProvinceAndCitys(Context context) {
        // Appends to the existing lists without clearing them, so a direct second call duplicates
        // every entry.
        try {
            InputStream is = context.getAssets().open("city.json");
            String result = toString(is);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                List<String> xianlist = new ArrayList<>();
                String provinceName = jsonObject.optString("areaName");
                JSONArray citysArray = jsonObject.optJSONArray("cities");
                // A province without a cities array leaves citysArray null and throws here; the
                // catch below then ends the whole load, keeping only the provinces already added.
                for (int n = 0; n < citysArray.length(); n++) {
                    String xian = citysArray.optJSONObject(n).optString("areaName");
                    xianlist.add(xian);
                }
                // A province and its city list are added together after the inner loop, so both
                // lists grow in step.
                provinceNames.add(provinceName);
                cityNames.add(xianlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将输入流读取为字符串
     * @param is
     * @return
     */
    public static String toString(InputStream is) {
        return toString(is, "utf-8");
    }

    public static String toString(InputStream is, String charset) {
        StringBuilder sbr = new StringBuilder();
        BufferedReader br = null;
        String line = "";
        try {
            br = new BufferedReader(new InputStreamReader(is, charset));
            // readLine drops line breaks, so each one is restored as \n, and the result always
            // ends with one.
            while ((line = br.readLine()) != null) {
                sbr.append(line).append("\n");
            }
            br.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sbr.toString();
    }
}
