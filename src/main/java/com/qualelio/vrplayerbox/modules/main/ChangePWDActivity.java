/*
 * Lets a signed-in user change their password. The title bar's save action first runs
 * validateInput over the three text fields. Only when that passes are the old and new passwords
 * MD5-hashed and posted with a bearer token read from the LoginUserInfo singleton. The JSON reply
 * decides the outcome: ret 0 shows a success toast and closes the screen, any other ret shows the
 * server's res_info text, and transport errors or unreadable replies show a generic failure toast.
 * The three EditText fields are looked up at the end of initTitleBar, so that method must run
 * before any click can reach validateInput.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.MD5;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.Utils;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.HashMap;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangePWDActivity extends Activity {

    /**
     * Assigned at the end of initTitleBar, after the listeners are attached; they are read only
     * inside click handlers, which cannot fire before onCreate returns.
     */
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_pwd);
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("修改密码");
        titleBar.getTitleText().setTextColor(Color.BLACK);

        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);

        titleBar.getRightText().setText("保存");
        titleBar.getRightText().setTextColor(Color.BLACK);

        titleBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    String oldPwd = oldPwdInput.getText().toString();
                    String newPwd = newPwdInput.getText().toString();

                    // A TreeMap keeps parameters sorted by key, so new_pwd comes before password
                    // whatever order they are put in.
                    TreeMap<String, String> params = new TreeMap<>();

                    // The typed text is replaced by its MD5 digest before it goes into the
                    // request, for both the old and the new password.
                    params.put("password", MD5.md5(oldPwd));
                    params.put("new_pwd", MD5.md5(newPwd));

                    LoginUserInfo info = LoginUserInfo.getInstance();
                    HashMap<String, String> headers = new HashMap<>();
                    // The token is read from the LoginUserInfo singleton at click time, so a token
                    // set after this screen opened is still used.
                    headers.put("Authorization", "Bearer " + info.getAccessToken());

                    OkHttpHelper.getinstance().post(ChangePWDActivity.this, "https://api.videoservice.example/api/user/update_pwd", params, headers,
                            new OkHttpBaseCallBack() {
                                @Override
                                public void onRequestBefore() {
                                }

                                @Override
                                public void onFailure(Request request, Exception e) {
                                    ToastUtil.showLongToast(ChangePWDActivity.this, "修改密码失败");
                                }

                                @Override
                                public void onSuccess(Response response, Object obj) {
                                    try {
                                        // The body is cast to String. A non-String body, text that
                                        // is not JSON, or a missing ret key throws into the catch
                                        // below, which shows the generic failure toast.
                                        JSONObject jsonObject = new JSONObject((String) obj);
                                        int ret = jsonObject.getInt("ret");
                                        // Only ret 0 counts as success. For example, a reply of
                                        // ret 0 closes the screen, while ret 1 keeps it open and
                                        // shows res_info so the user can try again.
                                        if (ret == 0) {
                                            ToastUtil.showLongToast(ChangePWDActivity.this, "修改密码成功");
                                            ChangePWDActivity.this.finish();
                                        } else {
                                            ToastUtil.showLongToast(ChangePWDActivity.this, jsonObject.getString("res_info"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showLongToast(ChangePWDActivity.this, "修改密码失败");
                                    }
                                }

                                @Override
                                public void onError(Response response, int errorCode, Exception e) {
                                    ToastUtil.showLongToast(ChangePWDActivity.this, "修改密码失败");
                                }
                            });

                }
            }
        });

        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPwdInput = (EditText) findViewById(R.id.input_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.input_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.input_confirm_pwd);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets focus and one toast;
     * the method returns true only when every check passes. For example, old abc, new abc12 and
     * confirm abc12 stop at the length rule (5 < 6) and focus the new-password field, so the match
     * check is never reached.
     */
    boolean validateInput() {
        boolean result = false;

        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String confirmPwd = confirmPwdInput.getText().toString();

        if (TextUtils.isEmpty(oldPwd)) {
            oldPwdInput.requestFocus();
            ToastUtil.showToastAtMainUi(this, "请输入当前密码");
        } else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
            newPwdInput.requestFocus();
            ToastUtil.showToastAtMainUi(this, "新密码长度应为6-20位");
        } else if (!Utils.checkPWDValid(newPwd)) {
            newPwdInput.requestFocus();
            if (newPwd.contains(" ")) {
                ToastUtil.showToastAtMainUi(this, "密码中不能包含空格");
            } else {
                ToastUtil.showToastAtMainUi(this, "密码中不能包含特殊字符");
            }
        } else if (TextUtils.isEmpty(newPwd) || !newPwd.equals(confirmPwd)) {
            confirmPwdInput.requestFocus();
            ToastUtil.showToastAtMainUi(this, "俩次新密码输入不一致");
        } else {
            result = true;
        }

        return result;
    }
}
