/*
 * Resets a forgotten password by phone in two server calls. Tapping the get-code view checks the
 * phone number and the new password locally. It then starts a 60-second countdown that keeps the
 * view disabled and posts the phone to request a captcha; a successful reply enables the captcha
 * field. Typing into the captcha field enables the submit view, which posts the phone, the captcha
 * and the MD5 of the new password, and on ret 0 closes the screen. The countDownTimer field is
 * shared by the code request and onDestroy, so at most one timer runs and none outlives the
 * activity. onResume and onPause report page start and end to MobclickAgent.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.MD5;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.Utils;
import com.qualelio.vrplayerbox.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FindPwdActivity extends Activity {

    private EditText newPwdInput;
    private EditText phoneInput;
    private EditText captchaInput;
    private ImageView pwdToggle;
    private TextView getCodeButton;
    private TextView submitView;
    /**
     * phone is copied from phoneInput when a code is requested and again on submit; captcha is set
     * only on submit.
     */
    private String phone, captcha;
    /**
     * Flipped on every tap of pwdToggle; it drives both the toggle icon and the input type of the
     * password field.
     */
    private boolean passwordVisible = false;
    /**
     * Null until the first code request, replaced on each later request, and cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd3);
        initViews();
        initListeners();
    }

    private void initViews(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);      //标题栏设置
        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);

        titleBar.getTitleText().setText("找回密码");
        titleBar.getTitleText().setTextColor(Color.BLACK);

        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);

        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newPwdInput = (EditText) findViewById(R.id.pwd_et);
        phoneInput = (EditText) findViewById(R.id.phon_et);
        captchaInput = (EditText) findViewById(R.id.yzm_et);
        pwdToggle = (ImageView) findViewById(R.id.pwd_hint);
        getCodeButton = (TextView) findViewById(R.id.getcode);
        submitView = (TextView) findViewById(R.id.rjs_tv);
    }

    private void initListeners(){
        pwdToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped first and then applied, so the branch describes the new
                // state. For example, a tap while hidden shows the text and switches to the show
                // icon.
                passwordVisible = !passwordVisible;
                if(passwordVisible) {
                    pwdToggle.setImageResource(R.mipmap.pwd_show_icon);
                    // The variation flag is combined with TYPE_CLASS_TEXT because a text variation
                    // only has meaning together with the text class.
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdToggle.setImageResource(R.mipmap.pwd_hide_icon);
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled exactly when the captcha field is non-empty, checked after
                // every edit, so clearing the field disables it again.
                String yzm = captchaInput.getText().toString();
                if (!TextUtils.isEmpty(yzm)) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // DensityUtil.isMobileNO decides what counts as a valid phone number. On failure
                // the field is cleared and refocused, and nothing is sent.
                boolean result = DensityUtil.isMobileNO(phoneInput.getText().toString());
                if (!result) {
                    Toast.makeText(FindPwdActivity.this, "手机号非法", Toast.LENGTH_SHORT)
                            .show();
                    phoneInput.setText("");
                    phoneInput.requestFocus();
                    return;
                }

                // The new password is checked here, before a code is requested, with the same 6-20
                // length and character rules as ChangePWDActivity.validateInput.
                String newPwd = newPwdInput.getText().toString();
                if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20) {
                    newPwdInput.requestFocus();
                    ToastUtil.showToastAtMainUi(FindPwdActivity.this, "新密码长度应为6-20位");
                    return;
                } else if (!Utils.checkPWDValid(newPwd)) {
                    newPwdInput.requestFocus();
                    if (newPwd.contains(" ")) {
                        ToastUtil.showToastAtMainUi(FindPwdActivity.this, "密码中不能包含空格");
                    } else {
                        ToastUtil.showToastAtMainUi(FindPwdActivity.this, "密码中不能包含特殊字符");
                    }
                    return;
                }

                // phone is saved only after both checks pass, so a rejected tap leaves the
                // previous value in place.
                phone = phoneInput.getText().toString();
                // The view is disabled before the request goes out, so another tap cannot start a
                // second request during the countdown. Only onFinish enables it again.
                getCodeButton.setEnabled(false);
                getCodeButton.setText("60s后重新获取");

                // Cancelling the earlier timer keeps its ticks from overwriting the new
                // countdown's text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Runs 60000 ms in total with a tick every 1000 ms, matching the 60s text set just
                // above.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates; for example, 59400 ms left shows 59.
                        int secondsLeft = (int) (millisUntilFinished / 1000);
                        getCodeButton.setText(secondsLeft + "s后重新获取");
                    }

                    @Override
                    public void onFinish() {
                        getCodeButton.setText("重新获取");
                        getCodeButton.setEnabled(true);
                    }
                };
                countDownTimer.start();

                TreeMap<String, String> params = new TreeMap<>();
                // Only the phone is sent with the code request; the password was checked locally
                // but is not included.
                params.put("phone", phone);

                OkHttpHelper.getinstance().post(FindPwdActivity.this, "https://api.videoservice.example/api/captcha/reset_pwd", params,
                        new OkHttpBaseCallBack() {
                            @Override
                            public void onRequestBefore() {
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                Toast.makeText(FindPwdActivity.this, "请检查您的网络链接。。。",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Response response, Object obj) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) obj);
                                    int ret = jsonObject.getInt("ret");
                                    // ret 0 enables the captcha field. Any other code shows the
                                    // server's res_info and leaves the countdown running.
                                    if (ret == 0) {
                                        captchaInput.setEnabled(true);
                                        ToastUtil.showLongToast(FindPwdActivity.this, "验证码已发送");
                                    } else {
                                        ToastUtil.showLongToast(FindPwdActivity.this, jsonObject.getString("res_info"));
                                    }

                                } catch (Exception e) {
                                    // A malformed reply is only logged: no toast is shown and the
                                    // countdown keeps running.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response response, int errorCode, Exception e) {
                                Toast.makeText(FindPwdActivity.this, "请检查您的网络链接。。。",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captcha = captchaInput.getText().toString();
                // The phone is read from the field again at tap time, not taken from the value
                // saved when the code was requested.
                phone = phoneInput.getText().toString();

                TreeMap<String, String> params = new TreeMap<>();

                params.put("phone", phone);
                params.put("captcha", captcha);
                // Only the MD5 digest of the new password is sent. The TreeMap orders the keys
                // captcha, new_pwd, phone.
                params.put("new_pwd", MD5.md5(newPwdInput.getText().toString()));

                OkHttpHelper.getinstance().post(FindPwdActivity.this, "https://api.videoservice.example/api/auth/reset_pwd", params,
                        new OkHttpBaseCallBack() {
                            @Override
                            public void onRequestBefore() {
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                ToastUtil.showLongToast(FindPwdActivity.this, "修改密码失败");
                            }

                            @Override
                            public void onSuccess(Response response, Object obj) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) obj);
                                    int ret = jsonObject.getInt("ret");
                                    // ret 0 closes the screen. Any other ret shows res_info and
                                    // leaves the fields filled for another try.
                                    if (ret == 0) {
                                        ToastUtil.showLongToast(FindPwdActivity.this, "修改密码成功");
                                        FindPwdActivity.this.finish();
                                    } else {
                                        ToastUtil.showLongToast(FindPwdActivity.this, jsonObject.getString("res_info"));
                                    }
                                } catch (Exception e) {
                                    // A body that is not a String of JSON with an int ret throws
                                    // here and gets the generic failure toast.
                                    e.printStackTrace();
                                    ToastUtil.showLongToast(FindPwdActivity.this, "修改密码失败");
                                }
                            }

                            @Override
                            public void onError(Response response, int errorCode, Exception e) {
                                ToastUtil.showLongToast(FindPwdActivity.this, "修改密码失败");
                            }
                        });
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, the reverse of the start-then-resume
        // order in onResume.
        MobclickAgent.onPageEnd("FindPwdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further onTick and onFinish callbacks from touching the views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
