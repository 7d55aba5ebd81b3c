/*
 * Shows the daily sign-in calendar for the stored user. loadSignInfo fetches the user's per-day
 * sign statuses into signInfos, and only after a code 0 reply does it call loadSignConfig. That
 * call fetches the reward of each day and pairs it by position with those statuses before binding
 * the list. Both requests send the same parameter set. Replies with another code, failed requests
 * and JSON errors leave the list without an adapter.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.adapter.SignAdapter;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.modules.main.bean.SignInfo;
import com.qualelio.vrplayerbox.modules.main.bean.SignRecord;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.PreferenceUtil;
import com.qualelio.vrplayerbox.widget.Toobar;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaySignActivity extends Activity {
    /**
     * Gets its adapter only once the config request returns at least one day.
     */
    private ListView listView;
    /**
     * Read from preferences on create, defaulting to "0" when no user is stored.
     */
    private String uid;
    /**
     * Filled by loadSignInfo and null until that reply arrives, which is why loadSignConfig is
     * started from there.
     */
    private List<SignInfo> signInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = PreferenceUtil.getString(this, PreferenceKeys.UID, "0");
        // requestWindowFeature must come before setContentView; the platform throws if it is
        // called after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_day_sign);

        initToolbar();
        initListeners();
        loadSignInfo();
    }

    private void initToolbar() {
        Toobar toobar = (Toobar) findViewById(R.id.toobar);
        toobar.setTitle("每日签到");
        toobar.setLeftImage(R.mipmap.back_image);
        toobar.setOnLeftBarBtnClickListener(new Toobar.LeftBarClickListener() {
            @Override
            public void LeftBarBtnClickListener(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.day_lv);
    }

    private void initListeners() {

    }

    /**
     * Must run after signInfos is set; it is only called from the sign_info success callback.
     */
    private void loadSignConfig() {
        // TreeMap hands the parameters to HttpClient in key order.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("_tk", "xxx");
        map.put("uid", uid);
        map.put("_vs", "0");
        map.put("_os", "android");
        map.put("appName", "SampleApp");

        String url = "http://svr.sample-app.example/home/task/sign_conf";
        HttpClient.doHttpReqeust(HttpClient.REQUEST_METHOD, url, map, new HttpCallback() {
            @Override
            public void success(Object object) {
                Log.e("sign1", (String) object);
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        List<SignRecord> list = new ArrayList<SignRecord>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject conf = data.getJSONObject(i);
                            String coin = conf.getString("coin");
                            String index = conf.getString("index");
                            String day = conf.getString("day");

                            // Day i takes the status of signInfos entry i. Days beyond that list
                            // get status 0; for example, the sixth day gets 0 when only five
                            // statuses came back.
                            list.add(new SignRecord(coin, index, day, i < signInfos.size() ? signInfos.get(i).getStatus() : 0));
                        }

                        // An empty config leaves the list without an adapter.
                        if (list.size() > 0) {
                            SignAdapter adapter = new SignAdapter(DaySignActivity.this, list);
                            listView.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, Object object) {

            }
        });
    }

    private void loadSignInfo() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("_tk", "xxx");
        map.put("uid", uid);
        map.put("_vs", "0");
        map.put("_os", "android");
        map.put("appName", "SampleApp");

        String url = "http://svr.sample-app.example/home/task/sign_info";
        HttpClient.doHttpReqeust(HttpClient.REQUEST_METHOD, url, map, new HttpCallback() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Log.e("sign2", (String) object);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // A fresh list for each reply, so a repeated call replaces earlier
                        // statuses instead of appending to them.
                        signInfos = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jo = data.getJSONObject(i);
                            String keepDay = jo.getString("keep_day");
                            int status = jo.getInt("status");

                            SignInfo signInfo = new SignInfo(keepDay, status);
                            signInfos.add(signInfo);
                        }

                        // Chained here so the config parsing can index into signInfos, which is
                        // filled just above.
                        loadSignConfig();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, Object object) {

            }
        });
    }
}
