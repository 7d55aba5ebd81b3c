/*
 * Registers an account by phone number and SMS captcha and then signs in with the same
 * credentials, or signs in through QQ, WeChat or Weibo instead. The phone path checks the input,
 * starts a 60-second resend countdown while it requests a captcha, then posts the username, the
 * captcha and the MD5 of the password to the register endpoint; on success loginAfterRegister
 * posts the same phone and hash to the login endpoint. Each third-party path shows the progress
 * dialog and gets an open id and nickname from the provider. It wraps them in a
 * ThirdPartyAccountInfo and sends that through UiHandler to loginWithThirdParty, which posts it to
 * the social auth endpoint. A successful login of either kind fills the LoginUserInfo singleton,
 * posts LoginRefreshEvent, stores the user and finishes the activity.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivarix.live.api.LiveLogin;
import cn.brivarix.live.api.LoginCallback;
import cn.brivarix.live.api.BrivaRixUser;

import com.qualelio.vrplayerbox.Define;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.MD5;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.Utils;
import com.qualelio.vrplayerbox.widget.TitleBar;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The activity's own onClick handles only the get-code and register buttons; the password eye
 * icon, the title bar back button and the three third-party buttons each have their own anonymous
 * listener.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * False means the password field is masked; each tap on the eye icon flips it and swaps the
     * input type to match.
     */
    private boolean passwordVisible = false;
    /**
     * Message code whose obj is a ThirdPartyAccountInfo; UiHandler forwards it to
     * loginWithThirdParty on the main thread.
     */
    private final static int MSG_THIRD_PARTY_INFO = 1;
    /**
     * UiHandler handles this code and the next one the same way: both just dismiss the progress
     * dialog.
     */
    private final static int MSG_DISMISS_DIALOG = 2;
    private final static int MSG_DISMISS_DIALOG_ERROR = 3;

    private LinearLayout extraLoginLayout;
    private ImageView passwordHintIcon;

    private EditText phoneEditText;
    private EditText passwordEditText;
    private EditText captchaEditText;
    private TextView registerButton;
    private TextView getCodeButton;

    /**
     * Reset to 60 on every get-code click and used only for the first label; later labels come
     * from the CountDownTimer ticks.
     */
    private int countdownSeconds;
    /**
     * Captured when register is tapped, together with passwordMd5, so that loginAfterRegister
     * sends exactly the credentials that were registered even if the fields change meanwhile.
     */
    private String phoneNumber;
    private String passwordMd5;

    private LinearLayout qqLoginButton;
    private LinearLayout weixinLoginButton;
    private LinearLayout weiboLoginButton;

    /**
     * Created anew on each QQ button tap by loginQQ; QQUiListener writes the token into it and
     * requestQQUserInfo reads it back.
     */
    private Tencent tencent;
    private QQUiListener qqUiListener;
    private ProgressDialog progressDialog;
    /**
     * Set either from an existing Tencent session or by QQUiListener, and read later by
     * qqInfoListener, because the profile response is not used for the id.
     */
    private String qqOpenId;
    /**
     * Created in onCreate on the main thread, so messages posted from network or SDK callbacks are
     * handled on the main looper.
     */
    private Handler handler;
    /**
     * Receives the QQ profile after login; it builds the account info from the stored qqOpenId
     * plus the profile nickname and hands it to the handler rather than calling
     * loginWithThirdParty directly.
     */
    private IUiListener qqInfoListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {
            onThirdPartyLoginFailed();
        }

        @Override
        public void onComplete(Object response) {
            // optString yields an empty string when the profile has no nickname, so a missing
            // field still leads to a login request.
            JSONObject resp = (JSONObject) response;
            ThirdPartyAccountInfo info = new ThirdPartyAccountInfo();
            info.openId = qqOpenId;
            info.platType = ThirdPartyAccountInfo.PLAT_QQ;
            info.nickname = resp.optString("nickname");
            Message msg = handler.obtainMessage(MSG_THIRD_PARTY_INFO);
            msg.obj = info;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
            onThirdPartyLoginCancelled();
        }
    };

    private SsoHandler ssoHandler;
    private String weiboUid;
    /**
     * Set by loginWeibo and cleared after one forwarded result, so onActivityResult passes results
     * to the Weibo SSO handler only while an authorisation is in progress.
     */
    private boolean weiboAuthPending = false;
    private IWXAPI wxApi;
    /**
     * Set by sendWeChatAuth and read in onResume; without it every ordinary resume would try to
     * process a WeChat response.
     */
    private boolean wxAuthPending = false;
    private String defaultLoginType = "1";

    /**
     * At most one countdown runs: it is cancelled before a new one starts, on any captcha request
     * failure, and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initViews();
        bindListeners();
        handler = new UiHandler();
        // The Weibo AuthInfo takes the app key, a redirect address and a comma-separated list of
        // requested scopes; the SsoHandler built from it is used by loginWeibo and
        // onActivityResult.
        AuthInfo authInfo = new AuthInfo(this, Define.WEIBO_APP_KEY, "http://www.weibo.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        initWeChat();
    }

    private void initViews() {
        // Sets up the white title bar with a back button that simply finishes the activity.
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.display(4);
        titlebar.setBackgroundColor(Color.WHITE);
        titlebar.getTitleText().setText("注册");
        titlebar.getTitleText().setTextColor(Color.BLACK);
        titlebar.getLeftIcon().setImageResource(R.drawable.back);
        titlebar.getLeftText().setText("返回");
        titlebar.getLeftText().setTextColor(Color.BLACK);
        titlebar.getRightText().setVisibility(View.GONE);
        titlebar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCodeButton = (TextView) findViewById(R.id.getcode);
        phoneEditText = (EditText) findViewById(R.id.phon_et);
        passwordEditText = (EditText) findViewById(R.id.pwd_et);
        captchaEditText = (EditText) findViewById(R.id.yzm_et);
        registerButton = (TextView) findViewById(R.id.rjs_tv);

        passwordHintIcon = (ImageView) findViewById(R.id.pwd_hint);

        qqLoginButton = (LinearLayout) findViewById(R.id.btn_login_qq);
        weixinLoginButton = (LinearLayout) findViewById(R.id.btn_login_weixin);
        weiboLoginButton = (LinearLayout) findViewById(R.id.btn_login_sian_weibo);

        extraLoginLayout = (LinearLayout) findViewById(R.id.al_extra_login);

        // The dialog can be cancelled with back; the empty cancel listener only closes it, and any
        // request already sent keeps running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });

        // The third-party login row is hidden only when this client string matches "pdl", ignoring
        // case.
        String client = "kanpianwang";
        if (client.equalsIgnoreCase("pdl")) {
            extraLoginLayout.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        //显示密码
        passwordHintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching between the visible-password and password variations shows or masks
                // the text that was already typed.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordHintIcon.setImageResource(R.mipmap.pwd_show_icon);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordHintIcon.setImageResource(R.mipmap.pwd_hide_icon);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Shared by the phone and password fields, so the register button is re-evaluated after
        // either one changes.
        TextWatcher registerInputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Register is enabled only when the phone is non-empty, passes isMobileNO and the
                // password has at least 6 characters; for example, with a valid phone, "abc12"
                // leaves it disabled and a sixth character enables it. The 20-character upper
                // limit is checked only in the get-code branch.
                int editLength = passwordEditText.getText().toString().length();
                if (!TextUtils.isEmpty(phoneEditText.getText().toString()) && editLength >= 6 && DensityUtil.isMobileNO(phoneEditText.getText().toString())) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }
        };
        passwordEditText.addTextChangedListener(registerInputWatcher);
        phoneEditText.addTextChangedListener(registerInputWatcher);
        // Each third-party button shows the progress dialog before it starts; the failure and
        // cancel paths dismiss it.
        qqLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.show();
                loginQQ();
            }
        });

        weixinLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.show();
                sendWeChatAuth();
            }
        });

        weiboLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                loginWeibo();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcode:
                // Reset on every tap, before validation, so the first label always starts from 60.
                countdownSeconds = 60;
                // An invalid phone is cleared and focused so the user can type it again.
                if (!DensityUtil.isMobileNO(phoneEditText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "手机号非法", Toast.LENGTH_SHORT)
                            .show();
                    phoneEditText.setText("");
                    phoneEditText.requestFocus();
                } else {
                    String tempPwd = passwordEditText.getText().toString();
                    // Accepted lengths are 6 to 20 inclusive; a 5- or 21-character password is
                    // rejected before any request is sent.
                    if (TextUtils.isEmpty(tempPwd) || tempPwd.length() < 6 || tempPwd.length() > 20) {
                        passwordEditText.requestFocus();
                        ToastUtil.showToastAtMainUi(RegisterActivity.this, "新密码长度应为6-20位");
                    } else {
                        // For a password that fails checkPWDValid, the message depends on whether
                        // it contains a space; the return exits before the button is disabled or a
                        // timer starts.
                        if (!Utils.checkPWDValid(tempPwd)) {
                            passwordEditText.requestFocus();
                            if (tempPwd.contains(" ")) {
                                ToastUtil.showToastAtMainUi(RegisterActivity.this, "密码中不能包含空格");
                            } else {
                                ToastUtil.showToastAtMainUi(RegisterActivity.this, "密码中不能包含特殊字符");
                            }
                            return;
                        }
                        // The button is disabled before the request goes out, so repeated taps
                        // cannot send several captcha requests during the countdown.
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(countdownSeconds + "s后重新获取");
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // It runs for 60000 ms and ticks every 1000 ms; the label shows whole
                        // seconds left, rounded down, for example 59400 ms gives "59s".
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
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
                        // TreeMap keeps the parameters sorted by key; the captcha request carries
                        // only the phone number.
                        TreeMap<String, String> urlParams = new TreeMap<String, String>();
                        urlParams.put("phone", phoneEditText.getText().toString());
                        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/captcha/register", urlParams, new OkHttpBaseCallBack() {
                            @Override
                            public void onRequestBefore() {

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                ToastUtil.showLongToast(RegisterActivity.this, "获取验证码失败");
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setEnabled(true);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                            }

                            @Override
                            public void onSuccess(Response response, Object t) {
                                try {
                                    JSONObject json = new JSONObject((String) t);
                                    int resultCode = json.getInt("ret");
                                    // A ret of 0 means the SMS was sent; any other value shows the
                                    // server's res_info and resets the button in the same way as a
                                    // failure.
                                    if (resultCode == 0) {
                                        ToastUtil.showLongToast(RegisterActivity.this, "验证码已发送");
                                    } else {
                                        ToastUtil.showLongToast(RegisterActivity.this, json.getString("res_info"));
                                        getCodeButton.setText("获取验证码");
                                        getCodeButton.setEnabled(true);
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showLongToast(RegisterActivity.this, "获取验证码失败");
                                    getCodeButton.setText("获取验证码");
                                    getCodeButton.setEnabled(true);
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                }
                            }

                            @Override
                            public void onError(Response response, int errorNumber, Exception e) {
                                ToastUtil.showLongToast(RegisterActivity.this, "获取验证码失败");
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setEnabled(true);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.rjs_tv:
                // No local checks run here beyond those that enable the button; the captcha is
                // sent as typed, even if empty, and the server decides.
                TreeMap<String, String> urlParams = new TreeMap<String, String>();
                phoneNumber = phoneEditText.getText().toString();
                String captcha = captchaEditText.getText().toString();
                // Only the MD5 hex of the password is sent; it is also kept in passwordMd5 for the
                // automatic login.
                passwordMd5 = MD5.md5(passwordEditText.getText().toString());
                urlParams.put("username", phoneNumber);
                urlParams.put("captcha", captcha);
                urlParams.put("password", passwordMd5);
                OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/auth/register", urlParams, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        ToastUtil.showLongToast(RegisterActivity.this, "注册失败");
                    }

                    @Override
                    public void onSuccess(Response response, Object t) {
                        try {
                            JSONObject json = new JSONObject((String) t);
                            int resultCode = json.getInt("ret");
                            // On ret 0 a refresh event is posted and the automatic login begins;
                            // the login success path posts another refresh event.
                            if (resultCode == 0) {
                                ToastUtil.showLongToast(RegisterActivity.this, "注册成功,正在自动登录...");
                                EventBus.getDefault().post(new LoginRefreshEvent());
                                loginAfterRegister();
                            } else {
                                ToastUtil.showLongToast(RegisterActivity.this, json.getString("res_info"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showLongToast(RegisterActivity.this, "注册失败");
                        }
                    }

                    @Override
                    public void onError(Response response, int errorNumber, Exception e) {
                        ToastUtil.showLongToast(RegisterActivity.this, "注册失败");
                    }
                });
                break;
        }
    }

    /**
     * Logs in with the credentials saved at register time.
     */
    private void loginAfterRegister() {
        TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("username", phoneNumber);
        urlParams.put("password", passwordMd5);
        // On ret 0 it fills the session from the data object; getString and getLong throw when a
        // key is missing, so an incomplete response falls into the catch and shows a login
        // failure.
        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/auth/login", urlParams, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(RegisterActivity.this, "登录失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response response, Object t) {
                try {
                    JSONObject json = new JSONObject((String) t);
                    int resultCode = json.getInt("ret");
                    if (resultCode == 0) {
                        // The singleton is changed in place, so every holder of LoginUserInfo sees
                        // the new user at once.
                        final LoginUserInfo userInfo = LoginUserInfo.getInstance();
                        JSONObject data = json.getJSONObject("data");
                        userInfo.setName(data.getString("nickname"));
                        userInfo.setUid(data.getString("uid"));
                        userInfo.setAccessToken(data.getString("access_token"));
                        userInfo.setRefreshToken(data.getString("refresh_token"));
                        userInfo.setCoins(data.getLong("coin"));
                        userInfo.setAvatar(data.getString("avatar"));
                        userInfo.setLoginType("phone");
                        // The live login is keyed by the user's uid; on success that uid is saved
                        // as the open id.
                        LiveLogin.loginOpenId(RegisterActivity.this, userInfo.getUid(), new LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                BrivaRixUser.saveOpenId(userInfo.getUid());
                            }

                            @Override
                            public void onLoginFailed(int i, String s) {
                                // retry without a callback
                                LiveLogin.loginOpenId(RegisterActivity.this, userInfo.getUid());
                            }
                        });
                        // The toast, the event, the database insert and finish do not wait for the
                        // live login callback.
                        Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new LoginRefreshEvent());
                        UserDatabaseMng.getInstance(RegisterActivity.this).addUser(userInfo);
                        finish();
                    } else {
                        ToastUtil.showShortToast(RegisterActivity.this, json.getString("res_info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "登录失败",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response response, int errorNumber, Exception e) {
                Toast.makeText(RegisterActivity.this, "登录失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from updating the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking; the page end in onPause pairs with the page start in onResume.
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);

        // The WeChat auth result reaches this activity only through a resume, so onResume is where
        // it is checked.
        handleWeChatResult();
    }


    private void initWeChat() {
        // Created with the application context and registered with the app id before
        // sendWeChatAuth sends any request.
        wxApi = WXAPIFactory.createWXAPI(VRApplication.getApp(), Define.WX_APP_ID, true);
        wxApi.registerApp(Define.WX_APP_ID);
    }

    private void sendWeChatAuth() {
        // The flag is set before sending, so the next onResume treats the response as an answer to
        // this request.
        wxAuthPending = true;
        final String kWeChatScope = "snsapi_userinfo";
        final String kWeChatState = "wechat_sdk_aifuns";
        SendAuth.Req req = new SendAuth.Req();
        req.scope = kWeChatScope;
        req.state = kWeChatState;
        wxApi.sendReq(req);
    }

    private void handleWeChatResult() {
        // The response is read from the application object where the WeChat callback stores it; if
        // no auth is pending it is ignored.
        SendAuth.Resp response = VRApplication.getApp().getResp();
        if (!wxAuthPending) {
            return;
        }
        // A pending auth with no response counts as a failure; in either case the flag is cleared
        // so later resumes do nothing.
        if (response != null) {
            String code = response.code;
            requestWeChatToken(code);
        } else {
            onThirdPartyLoginFailed();
        }
        wxAuthPending = false;
    }

    private void requestWeChatToken(String wxChatCode) {
        // Trades the authorisation code for a token: the app id, secret, code and grant type go in
        // the query string, and the post has no body parameters.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid="
                + Define.WX_APP_ID + "&secret=" + Define.WX_APP_SECRET + "&code=" + wxChatCode
                + "&grant_type=authorization_code";
        OkHttpHelper.getinstance().post(this, url, null, new GetWxTokenHandler());
    }

    /**
     * Fetches the WeChat profile with the token and open id from GetWxTokenHandler;
     * GetWxInfoHandler turns the result into a login message.
     */
    void requestWeChatUserInfo(String token, String openId) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.weixin.qq.com/sns/userinfo?");
        sb.append("access_token");
        sb.append("=");
        sb.append(token);
        sb.append("&");
        sb.append("openid");
        sb.append("=");
        sb.append(openId);
        OkHttpHelper.getinstance().post(this, sb.toString(), null, new GetWxInfoHandler());
    }

    private void loginQQ() {
        // A session that is still valid skips the QQ login screen and goes straight to the profile
        // request with the stored open id.
        tencent = Tencent.createInstance(Define.TENCENT_APP_ID, getApplicationContext());
        qqUiListener = new QQUiListener();
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", qqUiListener);
        } else {
            qqOpenId = tencent.getOpenId();
            requestQQUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Weibo and QQ results are checked independently; the Weibo SSO handler gets results only
        // while its flag is set.
        if (ssoHandler != null && weiboAuthPending) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            weiboAuthPending = false;
        }

        // QQ login request code
        if (requestCode == 11101) {
            // The QQ SDK parses the result and reports it through qqUiListener, which continues
            // the chain to the profile request.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestQQUserInfo() {
        // Uses the token that QQUiListener or an earlier session put into tencent; the result goes
        // to qqInfoListener.
        UserInfo info = new UserInfo(this, tencent.getQQToken());
        info.getUserInfo(qqInfoListener);
    }

    private void loginWeibo() {
        // Must be set before authorize, because the SSO result comes back through
        // onActivityResult, which checks the flag.
        weiboAuthPending = true;
        ssoHandler.authorize(new SelfWbAuthListener());
    }

    private void requestWeiboUserInfo(String accessToken, String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("uid", uid);
        // Calls the users/show API with the token and uid in the query; GetWbInfoHandler reads the
        // screen name from the result.
        String url = "https://api.weibo.com/2/users/show.json?" + "access_token" + "=" + accessToken + "&" + "uid" + "=" + uid;
        OkHttpHelper.getinstance().get(this, url, new GetWbInfoHandler());
    }

    /**
     * Shared by every third-party path: it closes the dialog and shows a generic failure toast.
     */
    private void onThirdPartyLoginFailed() {
        progressDialog.dismiss();
        ToastUtil.showShortToast(RegisterActivity.this, "第三方登录失败");
    }

    /**
     * Cancelling closes the dialog silently, without a toast.
     */
    private void onThirdPartyLoginCancelled() {
        progressDialog.dismiss();
    }

    /**
     * Sends the provider id, the platform code as a decimal string (for example "2" for WeChat)
     * and the nickname; GetAccountInfoHandler completes the login.
     */
    void loginWithThirdParty(ThirdPartyAccountInfo accountInfo) {
        TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("openid", accountInfo.openId);
        urlParams.put("plat_type", accountInfo.platType + "");
        urlParams.put("nickname", accountInfo.nickname);
        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/auth/social_auth", urlParams, new GetAccountInfoHandler());
    }

    /**
     * Carries the provider's result to the server login; only openId, platType and nickname are
     * filled and sent, and the PLAT codes 1 to 3 become the plat_type value.
     */
    public class ThirdPartyAccountInfo {
        public static final int PLAT_QQ = 1;
        public static final int PLAT_WEIXIN = 2;
        public static final int PLAT_WEIBO = 3;

        public String openId;
        public int platType;
        public String nickname;
        public String accessToken;
        public String avatarUrl;
        public String extraInfo;
    }

    /**
     * Runs on the main looper, so loginWithThirdParty and the dialog calls always start on the UI
     * thread, whatever thread the SDK callback used.
     */
    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_THIRD_PARTY_INFO: {
                    ThirdPartyAccountInfo info = (ThirdPartyAccountInfo) msg.obj;
                    loginWithThirdParty(info);
                }
                break;
                case MSG_DISMISS_DIALOG: {
                    progressDialog.dismiss();
                }
                break;
                case MSG_DISMISS_DIALOG_ERROR: {
                    progressDialog.dismiss();
                }
                break;
            }
        }

    }

    private class QQUiListener implements IUiListener {

        @Override
        public void onCancel() {
            onThirdPartyLoginCancelled();
        }

        @Override
        public void onComplete(Object arg0) {
            // A null result is treated as a failed login.
            if (arg0 == null) {
                onThirdPartyLoginFailed();
                return;
            }
            // Stores the open id and the token with its expiry in tencent, so getQQToken in
            // requestQQUserInfo carries this session.
            JSONObject response = (JSONObject) arg0;
            qqOpenId = response.optString("openid");
            String accessToken = response.optString("access_token");
            String expires = response.optString("expires_in");
            tencent.setOpenId(qqOpenId);
            tencent.setAccessToken(accessToken, expires);
            requestQQUserInfo();
        }

        @Override
        public void onError(UiError arg0) {
            onThirdPartyLoginFailed();
        }
    }

    private class SelfWbAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The bundle from SSO is parsed into a token; only a valid session goes on to the
            // profile request.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // Kept in a field because GetWbInfoHandler uses it as the open id; the profile
                // response is not used for the id.
                weiboUid = accessToken.getUid();
                String token = accessToken.getToken();
                requestWeiboUserInfo(token, weiboUid);
            } else {
                onThirdPartyLoginFailed();
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            // Logs the SDK message before the shared failure path.
            LogUtils.e("CXL",arg0.getMessage());
            onThirdPartyLoginFailed();
        }

        @Override
        public void onCancel() {
            onThirdPartyLoginCancelled();
        }

    }

    class GetWxInfoHandler extends OkHttpBaseCallBack {
        @Override
        public void onRequestBefore() {

        }

        @Override
        public void onFailure(Request request, Exception e) {
            onThirdPartyLoginFailed();
        }

        /**
         * The open id and nickname come from the profile JSON; optString returns empty strings for
         * absent fields, so only a body that is not JSON fails here.
         */
        @Override
        public void onSuccess(Response response, Object t) {
            try {
                JSONObject json = new JSONObject((String) t);
                ThirdPartyAccountInfo info = new ThirdPartyAccountInfo();
                info.openId = json.optString("openid");
                info.platType = ThirdPartyAccountInfo.PLAT_WEIXIN;
                info.nickname = json.optString("nickname");
                Message msg = handler.obtainMessage(MSG_THIRD_PARTY_INFO);
                msg.obj = info;
                handler.sendMessage(msg);
            } catch (Exception e) {
                onThirdPartyLoginFailed();
            }
        }

        @Override
        public void onError(Response response, int errorNumber, Exception e) {
            // Closes the dialog and shows the response in the failure toast.
            progressDialog.dismiss();
            ToastUtil.showShortToast(RegisterActivity.this, "登录失败:" + response.toString());
        }
    }

    class GetWxTokenHandler extends OkHttpBaseCallBack {
        @Override
        public void onRequestBefore() {

        }

        @Override
        public void onFailure(Request request, Exception e) {
            onThirdPartyLoginFailed();
        }

        /**
         * Reads the token and open id and chains straight to the profile request; an error body
         * that lacks these fields still makes the request with empty values.
         */
        @Override
        public void onSuccess(Response response, Object t) {
            String token;
            String openId;
            try {
                JSONObject json = new JSONObject((String) t);
                token = json.optString("access_token");
                openId = json.optString("openid");
                requestWeChatUserInfo(token, openId);
            } catch (Exception e) {
                onThirdPartyLoginFailed();
            }
        }

        @Override
        public void onError(Response response, int errorNumber, Exception e) {
            progressDialog.dismiss();
            ToastUtil.showShortToast(RegisterActivity.this, "登录失败:" + response.toString());
        }
    }

    class GetWbInfoHandler extends OkHttpBaseCallBack {
        @Override
        public void onRequestBefore() {

        }

        @Override
        public void onFailure(Request request, Exception e) {
            onThirdPartyLoginFailed();
        }

        @Override
        public void onSuccess(Response response, Object t) {
            try {
                JSONObject json = new JSONObject((String) t);
                ThirdPartyAccountInfo info = new ThirdPartyAccountInfo();
                info.openId = weiboUid;
                info.platType = ThirdPartyAccountInfo.PLAT_WEIBO;
                info.nickname = json.optString("name");
                Message msg = handler.obtainMessage(MSG_THIRD_PARTY_INFO);
                msg.obj = info;
                handler.sendMessage(msg);
            } catch (Exception e) {
                onThirdPartyLoginFailed();
            }

        }

        @Override
        public void onError(Response response, int errorNumber, Exception e) {
            // Closes the dialog and shows the response in the failure toast.
            progressDialog.dismiss();
            ToastUtil.showShortToast(RegisterActivity.this, "登录失败:" + response.toString());
        }
    }

    /**
     * Completes every third-party path in the same way as loginAfterRegister, except that the
     * login type is "third" and the live login is called without a callback.
     */
    class GetAccountInfoHandler extends OkHttpBaseCallBack {
        @Override
        public void onRequestBefore() {

        }

        @Override
        public void onFailure(Request request, Exception e) {
            // Transport failure shows a toast with the exception text.
            ToastUtil.showShortToast(RegisterActivity.this, "登录失败 " + e);
        }

        @Override
        public void onSuccess(Response response, Object t) {
            try {
                JSONObject json = new JSONObject((String) t);
                int resultCode = json.getInt("ret");
                // On ret 0 it fills the singleton from data; a missing key throws and is reported
                // through the catch.
                if (resultCode == 0) {
                    LoginUserInfo accountInfo = LoginUserInfo.getInstance();
                    JSONObject data = json.getJSONObject("data");
                    accountInfo.setName(data.getString("nickname"));
                    accountInfo.setUid(data.getString("uid"));
                    accountInfo.setAccessToken(data.getString("access_token"));
                    accountInfo.setRefreshToken(data.getString("refresh_token"));
                    accountInfo.setCoins(data.getLong("coin"));
                    accountInfo.setAvatar(data.getString("avatar"));
                    accountInfo.setLoginType("third");
                    LiveLogin.loginOpenId(RegisterActivity.this, accountInfo.getUid());
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new LoginRefreshEvent());
                    UserDatabaseMng.getInstance(RegisterActivity.this).addUser(accountInfo);
                    finish();
                } else {
                    ToastUtil.showShortToast(RegisterActivity.this, json.getString("res_info"));
                }

            } catch (Exception e) {
                ToastUtil.showShortToast(RegisterActivity.this, "登录失败Exception " + e);
            }
        }

        @Override
        public void onError(Response response, int errorNumber, Exception e) {
            // Closes the dialog and shows a toast with the exception text.
            progressDialog.dismiss();
            ToastUtil.showShortToast(RegisterActivity.this, "登录失败OnError " + e);
        }
    }
}
