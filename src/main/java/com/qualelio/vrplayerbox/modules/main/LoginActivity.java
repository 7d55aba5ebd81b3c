/*
 * Signs a user in, either with a phone number and password against the app's auth endpoint or
 * through QQ, WeChat or Weibo, whose profile is then exchanged at the social_auth endpoint. Each
 * third-party path ends by building a ThirdPartyAccountInfo and posting it as
 * MSG_THIRD_PARTY_ACCOUNT to uiHandler, whose handleMessage calls socialLogin. Both login paths
 * fill the LoginUserInfo singleton, save the user through UserDatabaseMng, post a
 * LoginRefreshEvent and finish with result code 2 carrying the login state. After a social login
 * whose server record has no avatar, the platform avatar is downloaded, written to external
 * storage and uploaded with a token from the avatar endpoint. Fields such as qqOpenId, qqUnionId,
 * weiboUid, savedImagePath and uploadToken carry values between these asynchronous steps, so each
 * step relies on the one before it having stored its value.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qualelio.vrplayerbox.Define;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.event.LoginRefreshEvent;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.MD5;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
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
import com.dortero.csmall.mall_api.CsMallOpenApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	// 第三方账号登录后向应用服务器验证结果的消息
	private static final int MSG_THIRD_PARTY_ACCOUNT = 1;
	/**
	 * MSG_DISMISS_LOADING and MSG_DISMISS_LOADING_ALT lead handleMessage to the same action,
	 * dismissing loadingDialog; only MSG_THIRD_PARTY_ACCOUNT carries a payload in msg.obj.
	 */
	private static final int MSG_DISMISS_LOADING = 2;
	private static final int MSG_DISMISS_LOADING_ALT = 3;

	/**
	 * Whether the password field shows plain text; it starts false, so the first tap on
	 * pwdHintIcon switches the field to visible.
	 */
	private boolean pwdVisible = false;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private ImageView pwdHintIcon;
	private LinearLayout qqLoginLayout;
	private LinearLayout weixinLoginLayout;
	private LinearLayout weiboLoginLayout;
	private LinearLayout extraLoginLayout;
	private TextView registerText;
	private TextView loginButton;
	private TextView findPwdText;
	private TitleBar titleBar;

	/**
	 * Shown when a third-party button is tapped and dismissed by the failure, cancel and some
	 * error callbacks of those flows; the phone login path never shows it.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Read from the "info" intent extra in onCreate.
	 */
	private String extraInfo;

	/**
	 * Set just before the WeChat request goes out and cleared in checkWxLoginResult, so only the
	 * first onResume after a WeChat attempt reads the stored response.
	 */
	private boolean wxLoginPending = false;
	private Handler uiHandler;
	private Tencent tencent;
	private QQUiListener qqUiListener;
	/**
	 * Set in QQUiListener.onComplete and read later by qqInfoListener, which only runs after the
	 * unionid lookup has also filled qqUnionId.
	 */
	private String qqOpenId;
	private String qqUnionId;
	private SsoHandler ssoHandler;
	/**
	 * Captured when Weibo authorization succeeds and reused by GetWbInfoHandler as both openId and
	 * unionId.
	 */
	private String weiboUid;

	/**
	 * Path of the avatar JPEG written by saveMyBitmap, or null when the file could not be opened;
	 * loadAvatarImage checks it before fetching a token and uploadAvatar uploads from it.
	 */
	private String savedImagePath;
	/**
	 * Filled by fetchUploadToken on success immediately before uploadAvatar reads it.
	 */
	private String uploadToken;

	private UploadManager uploadManager;
	private UserDatabaseMng userDatabase;
	/**
	 * Platform avatar URL copied in socialLogin and read by loadAvatarImage.
	 */
	private String avatarUrl;

	/**
	 * Second WeChat step: pulls access_token and openid from the token response and chains to
	 * requestWxUserInfo. optString yields empty strings for missing keys, so a response without
	 * them still continues to the user-info request rather than failing here.
	 */
	class GetWxTokenHandler extends OkHttpBaseCallBack {

		@Override
		public void onRequestBefore() {
		}

		@Override
		public void onFailure(Request request, Exception e) {
			onThirdPartyLoginFailed();
		}

		@Override
		public void onSuccess(Response response, Object result) {
			try {
				JSONObject wxAccessInfo = new JSONObject((String) result);
				String accessToken = wxAccessInfo.optString("access_token");
				String openId = wxAccessInfo.optString("openid");
				LoginActivity.this.requestWxUserInfo(accessToken, openId);
			} catch (Exception e) {
				onThirdPartyLoginFailed();
			}
		}

		@Override
		public void onError(Response response, int code, Exception e) {
			// Unlike onFailure, this path shows the response text in the toast instead of the
			// generic message.
			loadingDialog.dismiss();
			ToastUtil.showShortToast(LoginActivity.this, "登录失败:" + response.toString());
		}
	};

	/**
	 * Third WeChat step: maps openid, nickname, headimgurl and unionid from the profile response
	 * into a ThirdPartyAccountInfo.
	 */
	class GetWxInfoHandler extends OkHttpBaseCallBack {

		@Override
		public void onRequestBefore() {

		}

		@Override
		public void onFailure(Request request, Exception e) {
			onThirdPartyLoginFailed();
		}

		@Override
		public void onSuccess(Response response, Object result) {
			try {
				JSONObject wxUserInfo = new JSONObject((String) result);
				ThirdPartyAccountInfo accountInfo = new ThirdPartyAccountInfo();
				accountInfo.openId = wxUserInfo.optString("openid");
				accountInfo.platType = ThirdPartyAccountInfo.PLAT_WEIXIN;
				accountInfo.nickname = wxUserInfo.optString("nickname");
				accountInfo.avatarUrl = wxUserInfo.optString("headimgurl");
				accountInfo.unionId = wxUserInfo.optString("unionid");
				// Posting to uiHandler instead of calling socialLogin directly makes the login
				// request start from the main looper, whichever thread this callback runs on.
				Message msg = uiHandler.obtainMessage(MSG_THIRD_PARTY_ACCOUNT);
				msg.obj = accountInfo;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				onThirdPartyLoginFailed();
			}
		}

		@Override
		public void onError(Response response, int code, Exception e) {
			loadingDialog.dismiss();
			ToastUtil.showShortToast(LoginActivity.this, "登录失败:" + response.toString());
		}

	}

	/**
	 * The uid captured at authorization fills both openId and unionId; only name and
	 * profile_image_url come from this response.
	 */
	class GetWbInfoHandler extends OkHttpBaseCallBack {

		@Override
		public void onRequestBefore() {

		}

		@Override
		public void onFailure(Request request, Exception e) {
			onThirdPartyLoginFailed();
		}

		@Override
		public void onSuccess(Response response, Object result) {
			try {
				JSONObject wbUserInfo = new JSONObject((String) result);
				ThirdPartyAccountInfo accountInfo = new ThirdPartyAccountInfo();
				accountInfo.openId = weiboUid;
				accountInfo.platType = ThirdPartyAccountInfo.PLAT_WEIBO;
				accountInfo.nickname = wbUserInfo.optString("name");
				accountInfo.avatarUrl = wbUserInfo.optString("profile_image_url");
				accountInfo.unionId = weiboUid;
				Message msg = uiHandler.obtainMessage(MSG_THIRD_PARTY_ACCOUNT);
				msg.obj = accountInfo;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				onThirdPartyLoginFailed();
			}
		}

		@Override
		public void onError(Response response, int code, Exception e) {
			loadingDialog.dismiss();
			ToastUtil.showShortToast(LoginActivity.this, "登录失败:" + response.toString());
		}

	};

	/**
	 * First QQ step: stores openid and token on tencent so the later UserInfo request can build
	 * its token from tencent.getQQToken(); a null response counts as failure.
	 */
	private class QQUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (response == null) {
				onThirdPartyLoginFailed();
				return;
			}
			JSONObject qqLoginInfo = (JSONObject) response;
			qqOpenId = qqLoginInfo.optString("openid");
			String qqAccessToken = qqLoginInfo.optString("access_token");
			String expiresIn = qqLoginInfo.optString("expires_in");
			tencent.setOpenId(qqOpenId);
			tencent.setAccessToken(qqAccessToken, expiresIn);
			// The unionid lookup must finish first, because its success is what calls
			// requestQQUserInfo and qqInfoListener reads qqUnionId.
			requestQQUnionId(qqAccessToken);
			
		}

		@Override
		public void onError(UiError e) {
			onThirdPartyLoginFailed();
		}

		@Override
		public void onCancel() {
			onThirdPartyLoginCancelled();
		}
	};

	/**
	 * Last QQ step: combines the profile's nickname and figureurl_qq_1 with the earlier qqOpenId
	 * and qqUnionId before handing off to uiHandler.
	 */
	private IUiListener qqInfoListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			JSONObject qqUserInfo = (JSONObject) response;
			ThirdPartyAccountInfo accountInfo = new ThirdPartyAccountInfo();
			accountInfo.openId = qqOpenId;
			accountInfo.platType = ThirdPartyAccountInfo.PLAT_QQ;
			accountInfo.nickname = qqUserInfo.optString("nickname");
			accountInfo.avatarUrl = qqUserInfo.optString("figureurl_qq_1");
			accountInfo.unionId = qqUnionId;
			Message msg = uiHandler.obtainMessage(MSG_THIRD_PARTY_ACCOUNT);
			msg.obj = accountInfo;
			uiHandler.sendMessage(msg);

		}

		@Override
		public void onError(UiError uiError) {
			onThirdPartyLoginFailed();
		}

		@Override
		public void onCancel() {
			onThirdPartyLoginCancelled();
		}
	};

	/**
	 * Carries one platform's identity to socialLogin; platType is sent as its decimal string, so
	 * PLAT_WEIBO becomes "3". avatarUrl is not sent to the server but kept for the avatar
	 * fallback.
	 */
	public class ThirdPartyAccountInfo {
		public static final int PLAT_QQ = 1;
		public static final int PLAT_WEIXIN = 2;
		public static final int PLAT_WEIBO = 3;
		public int platType;
		public String openId;
		public String nickname;
		public String avatarUrl;
		public String unionId;
		public String reservedName;
		public String reservedInfo;
	};

	/**
	 * Parses the authorization bundle; a valid session stores the uid and requests the profile,
	 * anything else ends in the failure toast.
	 */
	private class SelfWbAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				weiboUid = mAccessToken.getUid();
				String accessToken = mAccessToken.getToken();
				requestWbUserInfo(accessToken, weiboUid);
			} else {
				onThirdPartyLoginFailed();
			}
		}

		@Override
		public void onCancel() {
			onThirdPartyLoginCancelled();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtils.e("WeiboAuth", e.getMessage());
			onThirdPartyLoginFailed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarCompat.compat(LoginActivity.this, Color.BLACK);
		setContentView(R.layout.activity_login);

		extraInfo = getIntent().getStringExtra("info");
		
		initViews();
		bindListeners();
		
		// The no-argument Handler constructor binds to the looper of the calling thread, here the
		// main thread, and it is created before any button can be tapped.
		uiHandler = new UiHandler();

		/****************************** 发起授权 ***************************/

		AuthInfo weiboAuthInfo = new AuthInfo(this, Define.WEIBO_APP_KEY, "http://www.weibo.com",
				"email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,"
						+ "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
		// Built once with the app key, redirect URL and scope list; weiboLogin reuses it and
		// onActivityResult forwards results to it.
		ssoHandler = new SsoHandler(this, weiboAuthInfo);

		initWxApi();

		// Chunked uploads use blocks of 512 * 1024 = 524288 bytes, and files above 5120 * 1024 =
		// 5242880 bytes take the chunked path instead of a single put.
		Configuration config = new Configuration.Builder()
			.chunkSize(512 * 1024)  //分块上传时，每块的大小
			.putThreshhold(5120 * 1024)
			.connectTimeout(10) //链接超时
			.useHttps(true)         //是否使用https上传域名
			.responseTimeout(60) // 服务器响应超时
			.recorder(null)           //recorder分片上传时，已上传片记录器
			.recorder(null, null)    //keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
			.zone(FixedZone.c)    
			.build();
		// 重用uploadManager。一般地，只需要创建一个uploadManager对象
		uploadManager = new UploadManager(config);
	}

	/**
	 * 初始化各控件
	 */
	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.display(4);
		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.getTitleText().setText("登录");
		titleBar.getTitleText().setTextColor(Color.BLACK);
		titleBar.getLeftIcon().setImageResource(R.drawable.back);
		titleBar.getLeftText().setText("返回");
		titleBar.getLeftText().setTextColor(Color.BLACK);
		titleBar.getRightText().setVisibility(View.GONE);

		// Mirrors the hardware back key in onKeyDown: both return result code 2 with the current
		// login state before finishing.
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUserInfo userInfo = LoginUserInfo.getInstance();
				LoginActivity.this.setResult(2,
						new Intent().putExtra("login_state", userInfo.getLoginState()));
				finish();
			}
		});

		phoneEdit = (EditText) findViewById(R.id.phon_et);
		passwordEdit = (EditText) findViewById(R.id.pass_et);
		loginButton = (TextView) findViewById(R.id.loading_tv);
		registerText = (TextView) findViewById(R.id.phon_rjs);
		findPwdText = (TextView) findViewById(R.id.find_pwd);
		pwdHintIcon = (ImageView) findViewById(R.id.pwd_hint);
		qqLoginLayout = (LinearLayout) findViewById(R.id.btn_login_qq);
		weixinLoginLayout = (LinearLayout) findViewById(R.id.btn_login_weixin);
		weiboLoginLayout = (LinearLayout) findViewById(R.id.btn_login_sian_weibo);
		extraLoginLayout = (LinearLayout) findViewById(R.id.al_extra_login);

		// Cancelling only closes the dialog because the listener is empty; a request already in
		// flight still delivers its callbacks and can go on to complete the login.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		if ("partnerapp".equalsIgnoreCase("mainapp")) {
			extraLoginLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定控件监听事件
	 */
	private void bindListeners() {
		// setInputType replaces the whole type, so both branches repeat TYPE_CLASS_TEXT alongside
		// the password variation.
		pwdHintIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdVisible = !pwdVisible;
				if (pwdVisible) {
					pwdHintIcon.setImageResource(R.mipmap.pwd_show_icon);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdHintIcon.setImageResource(R.mipmap.pwd_hide_icon);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// One watcher serves both fields and reads both of them rather than s, so an edit in
		// either re-evaluates the pair. Example: phone "138" with password "12345" keeps the
		// button disabled; a sixth password character enables it. Only emptiness and length are
		// checked here; the number format is checked on click.
		TextWatcher loginInputWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int passLength = passwordEdit.getText().toString().length();
				String phonString = phoneEdit.getText().toString();
				if (!TextUtils.isEmpty(phonString) && passLength >= 6) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
			}
		};
		passwordEdit.addTextChangedListener(loginInputWatcher);
		phoneEdit.addTextChangedListener(loginInputWatcher);

		// Finishing after startActivity removes this screen from the back stack, so leaving
		// RegisterActivity does not come back here, and no result is set on this path.
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});

		findPwdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
				startActivity(intent);
				finish();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An invalid number clears the field and sends nothing; validity is decided by
				// DensityUtil.isMobileNO.
				if (!DensityUtil.isMobileNO(phoneEdit.getText().toString())) {
					Toast.makeText(LoginActivity.this, "手机号非法", Toast.LENGTH_SHORT).show();
					phoneEdit.setText("");
				} else {
					// TreeMap keeps the keys sorted, and the password is sent as the MD5.md5
					// digest rather than the typed text.
					TreeMap<String, String> params = new TreeMap<String, String>();
					String loginName = phoneEdit.getText().toString();
					String password = passwordEdit.getText().toString();
					params.put("username", loginName);
					params.put("password", MD5.md5(password));
					OkHttpHelper.getinstance().post(LoginActivity.this, "https://api.videoservice.example/api/auth/login", params, new OkHttpBaseCallBack() {
						@Override
						public void onRequestBefore() {
						}

						@Override
						public void onFailure(Request request, Exception e) {
							ToastUtil.showShortToast(LoginActivity.this, "登录失败 " + e);
						}

						@Override
						public void onSuccess(Response response, Object result) {
							try {
								JSONObject resultObject = new JSONObject((String) result);
								// ret 0 means success; any other value shows res_info. getString,
								// getInt and getLong throw on missing keys, which lands in the
								// catch below, possibly after some LoginUserInfo fields were
								// already set.
								if (resultObject.getInt("ret") == 0) {
									LoginUserInfo userInfo = LoginUserInfo.getInstance();
									JSONObject dataJsonNode = resultObject.getJSONObject("data");
									userInfo.setName(dataJsonNode.getString("nickname"));
									userInfo.setUid(dataJsonNode.getString("uid"));
									// The same server uid is handed to CsMallOpenApi and, below,
									// to LiveLogin.
									CsMallOpenApi.getInstance().setOpenId(dataJsonNode.getString("uid"));
									userInfo.setAccessToken(dataJsonNode.getString("access_token"));
									userInfo.setRefreshToken(dataJsonNode.getString("refresh_token"));
									userInfo.setCoins(dataJsonNode.getLong("coin"));
									userInfo.setAvatar(dataJsonNode.getString("avatar"));
									userInfo.setLoginType("phone");
									// On success the uid is stored through
									// BrivaRixUser.saveOpenId; on failure loginOpenId is called
									// once more through the overload without a callback, so there
									// is at most one retry and its outcome is not observed.
									LiveLogin.loginOpenId(LoginActivity.this, userInfo.getUid(), new LoginCallback() {
										@Override
										public void onLoginSuccess() {
											BrivaRixUser.saveOpenId(userInfo.getUid());
										}

										@Override
										public void onLoginFailed(int errorCode, String error) {
											LiveLogin.loginOpenId(LoginActivity.this, userInfo.getUid());
										}
									});
									ToastUtil.showLongToast(LoginActivity.this, "登录成功");

									// Posted after every LoginUserInfo field is set, so
									// subscribers see the complete login.
									EventBus.getDefault().post(new LoginRefreshEvent());

									UserDatabaseMng.getInstance(LoginActivity.this)
										.addUser(userInfo);

									LoginActivity.this.setResult(2,
										new Intent().putExtra("login_state", userInfo.getLoginState()));
									finish();
								} else {
									ToastUtil.showShortToast(LoginActivity.this, resultObject.getString("res_info"));
								}
							} catch (Exception e) {
								ToastUtil.showShortToast(LoginActivity.this, "登录失败Exception " + e);
							}
						}

						@Override
						public void onError(Response response, int code, Exception e) {
							ToastUtil.showShortToast(LoginActivity.this, "登录失败OnError " + e);
						}
					});

				}
			}
		});

		// Each third-party button shows loadingDialog before starting its flow, and that flow's
		// failure and cancel handlers dismiss it.
		qqLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				qqLogin();
			}
		});

		weixinLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				wxLogin();
			}
		});

		weiboLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				weiboLogin();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking is paired by the name "LoginActivity" between onPause and onResume.
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);

		// WeChat login gives this class no callback of its own; the stored result is read here
		// when the activity resumes after wxLogin.
		checkWxLoginResult();
	}

	private IWXAPI wxApi;

	/**
	 * Called once from onCreate, using the application context and registering the app id before
	 * any request is sent.
	 */
	private void initWxApi() {
		// IWXAPI 是第三方app和微信通信的openapi接口
		wxApi = WXAPIFactory.createWXAPI(VRApplication.getApp(), Define.WX_APP_ID, true);

		// 将应用的appId注册到微信
		wxApi.registerApp(Define.WX_APP_ID);
	}

	/**
	 * 微信login
	 */
	private void wxLogin() {
		// 如果没有安装微信
		if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
			// The dialog shown by the click is dismissed here because no request is made.
			loadingDialog.dismiss();
			ToastUtil.showShortToast(LoginActivity.this, "请先下载微信");
			return;
		}
		// 发送授权
		wxLoginPending = true;
		// The snsapi_userinfo scope is what lets the later userinfo request return profile fields.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_login";
		wxApi.sendReq(req);
	}

	/**
	 * Example: when the user comes back and no response was stored, resp is null and the failure
	 * toast appears; in both branches the flag is cleared so later resumes do nothing.
	 */
	private void checkWxLoginResult() {
		SendAuth.Resp resp = VRApplication.getApp().getResp();
		if (wxLoginPending) {
			if (resp != null) {
				// resp.code is the authorization code that the token endpoint exchanges for an
				// access token.
				requestWxAccessToken(resp.code);
			} else {
				onThirdPartyLoginFailed();
			}
			wxLoginPending = false;
		}
	}

	private void requestWxAccessToken(String authCode) {
		// 1.获取access_token
		// https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&
		// secret=SECRET&code=CODE&grant_type=authorization_code
		String getTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" + "?appid=" + Define.WX_APP_ID + "&secret=" + Define.WX_APP_SECRET + "&code=" + authCode
				+ "&grant_type=authorization_code";

		// Everything is carried in the query string, so the body parameters are null.
		OkHttpHelper.getinstance().post(this, getTokenUrl, null, new GetWxTokenHandler());
	}

	void requestWxUserInfo(String accessToken, String openId) {
		// 2 获取用户个人信息
		// https://api.weixin.qq.com/sns/userinfo?access_token=
		// ACCESS_TOKEN&openid=OPENID
		String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + accessToken + "&openid=" + openId;

		// openId here comes from the token response, not from the authorization step.
		OkHttpHelper.getinstance().post(this, getUserInfoUrl, null, new GetWxInfoHandler());
	}

	/**
	 * QQ登录
	 */
	private void qqLogin() {
		// QQ登录
		tencent = Tencent.createInstance(Define.TENCENT_APP_ID, getApplicationContext());
		// A new Tencent instance and listener are made per tap, and onActivityResult hands data to
		// whichever qqUiListener was made last.
		qqUiListener = new QQUiListener();
		tencent.login(this, "all", qqUiListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 微博的分享或登录回调
		 */
		if (ssoHandler != null && weiboLoginPending) {
			// The flag limits forwarding to the result that follows weiboLogin, and clearing it
			// stops later activity results from reaching ssoHandler.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			weiboLoginPending = false;
		}

		// QQ登录的请求码
		if (requestCode == 11101) {
			// Routes the QQ result to qqUiListener, which starts the unionid, profile and
			// socialLogin chain.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses the QQ access token from the first step.
	 */
	private void requestQQUnionId(String qqAccessToken) {
		// 获取QQ的unionid
		String unionIdUrl = "https://graph.QQ.com/oauth2.0/me?access_token=" + qqAccessToken + "&unionid=1";
		OkHttpHelper.getinstance().get(this, unionIdUrl, new OkHttpBaseCallBack() {
			@Override
			public void onRequestBefore() {
			}

			@Override
			public void onFailure(Request request, Exception e) {
				ToastUtil.showShortToast(LoginActivity.this, "QQ获取unionid失败 " + e);
			}

			@Override
			public void onSuccess(Response response, Object result) {
				String body = (String) result;
				// The unionid is taken as the text between the first pair of quotes after the last
				// colon. Example: a body ending in "openid":"B","unionid":"C"} ); splits at the
				// last colon to "C"} );, splitting that on quotes gives "", "C" and "} );", and
				// index 1 yields C.
				String[] arr = body.split(":");
				String lastField = arr[arr.length - 1];
				String[] arr2 = lastField.split("\"");
				qqUnionId = arr2[1];
				requestQQUserInfo();
			}

			@Override
			public void onError(Response response, int code, Exception e) {
				loadingDialog.dismiss();
				ToastUtil.showShortToast(LoginActivity.this, "QQ获取unionid失败 " + e);
			}
		});
	}

	/**
	 * Must run after tencent.setAccessToken in QQUiListener, because the request is built from
	 * tencent.getQQToken().
	 */
	private void requestQQUserInfo() {
		// 通过服务器拿用户信息
		UserInfo info = new UserInfo(LoginActivity.this, tencent.getQQToken());
		info.getUserInfo(qqInfoListener);
	}

	/**
	 * The flag is set before authorize so that onActivityResult forwards the coming result to
	 * ssoHandler.
	 */
	private void weiboLogin() {
		weiboLoginPending = true;
		ssoHandler.authorize(new SelfWbAuthListener());
	}

	private boolean weiboLoginPending = false;

	/**
	 * Both the token and the uid travel in the query string of a GET request.
	 */
	private void requestWbUserInfo(String accessToken, String uid) {
		String getUserInfoUrl = "https://api.weibo.com/2/users/show.json" + "?access_token=" + accessToken + "&uid=" + uid;

		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("access_token", accessToken);
		reqParams.put("uid", uid);
		OkHttpHelper.getinstance().get(this, getUserInfoUrl, new GetWbInfoHandler());
	}

	/**
	 * Shared end of a failed third-party attempt: closes the dialog and shows one generic toast.
	 */
	private void onThirdPartyLoginFailed() {
		loadingDialog.dismiss();
		ToastUtil.showShortToast(LoginActivity.this, "第三方登录失败");
	}

	/**
	 * A cancelled attempt closes the dialog without a message.
	 */
	private void onThirdPartyLoginCancelled() {
		loadingDialog.dismiss();
	}

	/**
	 * Sends openid, plat_type, nickname and union_id; the avatar URL is not sent. A ret of 0 fills
	 * LoginUserInfo as the phone login does, with login type "third", and ends the activity with
	 * result code 2.
	 */
	void socialLogin(ThirdPartyAccountInfo accountInfo) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("openid", accountInfo.openId);
		params.put("plat_type", "" + accountInfo.platType);
		params.put("nickname", accountInfo.nickname);
		params.put("union_id", accountInfo.unionId);
		OkHttpHelper.getinstance().post(LoginActivity.this, "https://api.videoservice.example/api/auth/social_auth", params, new OkHttpBaseCallBack() {
			@Override
			public void onRequestBefore() {
			}

			@Override
			public void onFailure(Request request, Exception e) {
				ToastUtil.showShortToast(LoginActivity.this, "登录失败 " + e);
			}

			@Override
			public void onSuccess(Response response, Object result) {
				try {
					JSONObject resultObject = new JSONObject((String) result);
					if (resultObject.getInt("ret") == 0) {
						final LoginUserInfo userInfo = LoginUserInfo.getInstance();
						JSONObject dataJsonNode = resultObject.getJSONObject("data");
						userInfo.setName(dataJsonNode.getString("nickname"));
						userInfo.setUid(dataJsonNode.getString("uid"));
						CsMallOpenApi.getInstance().setOpenId(dataJsonNode.getString("uid"));
						userInfo.setAccessToken(dataJsonNode.getString("access_token"));
						userInfo.setRefreshToken(dataJsonNode.getString("refresh_token"));
						userInfo.setCoins(dataJsonNode.getLong("coin"));
						// Example: server avatar "" with a platform URL set uses the platform URL
						// and starts the download and upload chain; server "" with no platform URL
						// stores ""; any non-empty server avatar is kept and nothing is uploaded.
						// optString returns "" for a missing key.
						String avatar=dataJsonNode.optString("avatar");
						if(avatar==null || avatar.isEmpty()){
							if(accountInfo.avatarUrl != null && !accountInfo.avatarUrl.isEmpty()){
								userInfo.setAvatar(accountInfo.avatarUrl);
								avatarUrl=accountInfo.avatarUrl;
								// Starts after setAccessToken above, because fetchUploadToken
								// reads that token for its Bearer header; starting it earlier
								// would send the previous token.
								loadAvatarImage();
							}else {
							userInfo.setAvatar(avatar);
							}
						}else{
							userInfo.setAvatar(avatar);
						}
						userInfo.setLoginType("third");
						LiveLogin.loginOpenId(LoginActivity.this, userInfo.getUid(), new LoginCallback() {
							@Override
							public void onLoginSuccess() {
							    BrivaRixUser.saveOpenId(userInfo.getUid());
							}

							@Override
							public void onLoginFailed(int errorCode, String error) {
								LiveLogin.loginOpenId(LoginActivity.this, userInfo.getUid());
							}
						});
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

						EventBus.getDefault().post(new LoginRefreshEvent());
						
						UserDatabaseMng.getInstance(LoginActivity.this).addUser(userInfo);
						LoginActivity.this.setResult(2,
							new Intent().putExtra("login_state", userInfo.getLoginState()));
						// Nothing here cancels the avatar chain, so the download, save and upload
						// can still run after finish.
						finish();
					} else {
						ToastUtil.showShortToast(LoginActivity.this, resultObject.getString("res_info"));
					}
				} catch (Exception e) {
					ToastUtil.showShortToast(LoginActivity.this, "登录失败Exception " + e);
				}
			}

			@Override
			public void onError(Response response, int code, Exception e) {
				// This path dismisses the dialog through the shared failure helper, while
				// onFailure above only shows a toast.
				onThirdPartyLoginFailed();
			}
		});
	}

	/**
	 * Handles the back key itself so the caller receives result code 2 and the login state, just
	 * like the title bar's left button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写onKeyDown，当读取到back键是执行如下的代码
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 LoginUserInfo userInfo = LoginUserInfo.getInstance();
			 LoginActivity.this.setResult(2,new Intent().putExtra("login_state", userInfo.getLoginState()));
			finish();
			return true; // 只有在return true的情况下，用户点back不会直接退出应用
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Messages are handled on the main looper because the handler is created in onCreate.
	 */
	class UiHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_THIRD_PARTY_ACCOUNT:
				ThirdPartyAccountInfo accountInfo = (ThirdPartyAccountInfo) msg.obj;
				socialLogin(accountInfo);
				break;
			case MSG_DISMISS_LOADING:
				LoginActivity.this.loadingDialog.dismiss();
				break;
			case MSG_DISMISS_LOADING_ALT:
				loadingDialog.dismiss();
				break;
			}
		}
	};


	/**
	 * Downloads avatarUrl without a target view; only onLoadingComplete acts, so failed or
	 * cancelled loads end the avatar chain silently.
	 */
	private void loadAvatarImage(){
		ImageLoader.getInstance().loadImage(avatarUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				saveMyBitmap(loadedImage);
				// savedImagePath is null when saveMyBitmap could not open the file, which stops
				// the chain before a token is requested.
				if (savedImagePath != null) {
					fetchUploadToken();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Writes the bitmap as a JPEG under DCIM/Photo on external storage, named by a yyyyMMddHHmmss
	 * timestamp; two saves within the same second share one path and the second overwrites the
	 * first.
	 */
	public void saveMyBitmap(Bitmap mBitmap){
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(date);
		File file= new File(Environment.getExternalStorageDirectory()+"/DCIM/Photo");
		//如果指定文件夹不存在，则创建该文件夹
		if (!file.exists()){
			file.mkdirs();
		}
		savedImagePath=file.getAbsolutePath()+"/"+time+".jpg";
		LogUtils.e("cwvewc",savedImagePath);
		File f=new File(file.getAbsolutePath()+"/"+time+".jpg");
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			savedImagePath = null;
			return;
		}
		// The preference is written before compression, so it points at the new path even when
		// mBitmap is null and no image data is written.
		SharePreferenceUtil.putString(this, com.qualelio.vrplayerbox.modules.main.bean.UserInfo.KEY_AVATAR,"file://"+savedImagePath);
		if (mBitmap!=null && fOut!=null){
			// Quality 100 is the highest JPEG setting.
			mBitmap.compress(Bitmap.CompressFormat.JPEG,100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires LoginUserInfo to already hold the access token from socialLogin, since it is sent
	 * as a Bearer header.
	 */
	private void fetchUploadToken() {
		LoginUserInfo userInfo = LoginUserInfo.getInstance();
		HashMap<String,String> headers = new HashMap<>();
	    headers.put("Authorization","Bearer "+userInfo.getAccessToken());
		OkHttpHelper.getinstance().post(LoginActivity.this, "https://api.videoservice.example/api/avatar/token", null, headers, new OkHttpBaseCallBack() {
			@Override
			public void onRequestBefore() {
			}

			@Override
			public void onFailure(Request request, Exception e) {
				ToastUtil.showLongToast(LoginActivity.this,"获取token失败");
			}

			@Override
			public void onSuccess(Response response, Object result) {
				try {
					JSONObject resultObject = new JSONObject((String) result);
					// On ret 0, the token is stored in the field and the upload starts right away;
					// any other ret only shows res_info.
					if (resultObject.getInt("ret") == 0) {
						JSONObject dataNode = resultObject.getJSONObject("data");
						uploadToken=dataNode.getString("token");
						uploadAvatar();
					} else {
						ToastUtil.showLongToast(LoginActivity.this,resultObject.getString("res_info"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response response,int code, Exception e) {
				ToastUtil.showLongToast(LoginActivity.this,"获取token失败");
			}
		});
	}

	/**
	 * Uploads the file at savedImagePath with uploadToken and a null key; when the upload
	 * succeeds, the avatar URL from the response's data node is written to both the database and
	 * the LoginUserInfo singleton so they agree.
	 */
	private void uploadAvatar(){
		uploadManager.put(savedImagePath, null, uploadToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
						if(info.isOK()){
							try {
								JSONObject dataNode = res.getJSONObject("data");
								String avatar = dataNode.getString("avatar");
								//更新数据库中存储的头像地址
								UserDatabaseMng.getInstance(LoginActivity.this).update(new String[]{"avatar"},new String[]{avatar});
								//更新内存中存储的头像地址
								LoginUserInfo.getInstance().setAvatar(avatar);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else{
							ToastUtil.showToastAtMainUi(LoginActivity.this,"上传失败");
						}
					}
				}, null);
	}
}
