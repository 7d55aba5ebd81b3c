/*
 * Collects feedback text and a contact and posts them for a logged-in user. A text watcher enables
 * submit whenever the feedback field has text and disables it when the field is emptied. A click
 * then checks the contact field and the stored user id, and either prompts and opens LoginActivity
 * or sends the request and closes the screen without waiting for the reply. Umeng page and session
 * tracking start on resume and end on pause.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.PreferenceUtil;
import com.qualelio.vrplayerbox.widget.Toobar;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {
    /**
     * Its enabled state follows the feedback field through the watcher set in initListeners.
     */
    private TextView submitView;

    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feed_back);

        initViews();
        initListeners();
    }

    private void initViews() {
        Toobar toobar = (Toobar) findViewById(R.id.toobar);
        toobar.setTitle("意见反馈");
        toobar.setLeftImage(R.mipmap.back_image);
        toobar.setOnLeftBarBtnClickListener(new Toobar.LeftBarClickListener() {
            @Override
            public void LeftBarBtnClickListener(View view) {
                finish();
            }
        });

        contentEdit = (EditText) findViewById(R.id.yijian_et);
        contactEdit = (EditText) findViewById(R.id.youxiang_et);
        submitView = (TextView) findViewById(R.id.next_tv);

    }

    private void initListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the field disables submit again.
                if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is required even though only the feedback text controls the button.
                if (TextUtils.isEmpty(contactEdit.getText().toString())) {
                    Toast.makeText(FeedBackActivity.this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
                } else {
                    // The default is null, so a missing id and a stored empty one both lead to
                    // login.
                    String uid = PreferenceUtil.getString(FeedBackActivity.this, PreferenceKeys.UID, null);
                    if (TextUtils.isEmpty(uid)) {
                        Toast.makeText(FeedBackActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(FeedBackActivity.this, LoginActivity.class);
                        // This screen is not finished, so it stays under the login screen with the
                        // typed text still in place.
                        startActivity(intent);
                    } else {
                        // TreeMap hands the parameters to HttpClient in key order.
                        TreeMap<String, String> map = new TreeMap<String, String>();
                        map.put("_tk", "xxx");
                        // The user id travels as obj_id, while uid is fixed to "0".
                        map.put("uid", "0");
                        map.put("_vs", "");
                        map.put("_os", "android");
                        map.put("content", contentEdit.getText().toString());
                        map.put("contact", contactEdit.getText().toString());
                        map.put("type", "0");
                        map.put("obj_id", uid);

                        String url = "http://svr.sample-app.example/home/vr/feedback";
                        HttpClient.doHttpReqeust(HttpClient.REQUEST_METHOD, url, map, new HttpCallback() {
                            @Override
                            public void success(Object object) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) object);
                                    int code = jsonObject.getInt("code");
                                    // Only code 0 shows a toast, with the server's msg text; other
                                    // codes and failures show nothing.
                                    if (code == 0) {
                                        Toast.makeText(FeedBackActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(int code, Object object) {

                            }
                        });

                        // Runs straight after the request is issued, so any reply toast appears
                        // after this screen has started closing.
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, the reverse of the order used in
        // onResume.
        MobclickAgent.onPageEnd("FeedBackActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FeedBackActivity");
        MobclickAgent.onResume(this);
    }
}
