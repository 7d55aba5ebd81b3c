/*
 * Settings screen that lets the user toggle a stored "UseWifi" flag, clear the cache, log out and
 * view an update dialog. onCreate reads the stored flag before initViews so the switch icon
 * matches it, and setListeners wires up the clicks afterwards. initViews also captures the access
 * token once, and the logout click later sends that token in the Authorization header. A
 * successful logout clears the live, mall, database and in-memory login state, posts a
 * LogoutRefreshEvent and closes the screen. Page start and end are reported to MobclickAgent in
 * onResume and onPause.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivarix.live.api.LiveLogin;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.bean.UserInfo;
import com.qualelio.vrplayerbox.modules.main.event.LogoutRefreshEvent;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.service.UpdateService;
import com.qualelio.vrplayerbox.utils.DataCleanManager;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.utils.VersionUtils;
import com.qualelio.vrplayerbox.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.util.CsMallUserInfoHandler;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SettingActivity extends Activity {
    private TextView cacheSizeText;
    private ImageView switchImageView;
    /**
     * Mirrors the stored "UseWifi" preference; the switch click flips it and writes it back
     * immediately.
     */
    private boolean useWifi;
    private LinearLayout clearCacheLayout;
    private String cacheSize;
    private TextView logoutText;
    private boolean wifiAvailable;
    private TextView versionText;
    private LinearLayout checkVersionLayout;
    /**
     * Read once in initViews, so a token that changes while this screen is open is not picked up.
     */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // Must be read before initViews, which uses it to choose the switch icon.
        useWifi = SharePreferenceUtil.getBoolean(this, "UseWifi", false);
        initViews();
        setListeners();

    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("设置");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getRightText().setVisibility(View.GONE);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // If measuring the cache throws, the error is only printed and cacheSize keeps its
            // previous value, null on first creation, which is then put into the text view below.
            cacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearCacheLayout = (LinearLayout) findViewById(R.id.ll_clear);
        cacheSizeText = (TextView) findViewById(R.id.cacheSize);
        logoutText = (TextView) findViewById(R.id.tuichu_tv);
        checkVersionLayout = (LinearLayout) findViewById(R.id.ll_chackVs);
        versionText = (TextView) findViewById(R.id.version);
        versionText.setText(VersionUtils.getVersionName(this));
        cacheSizeText.setText(cacheSize);
        wifiAvailable = SharePreferenceUtil.getBoolean(this, UserInfo.KEY_WIFI, false);
        switchImageView = (ImageView) findViewById(R.id.kaiguan_iv);
        if (useWifi) {
            switchImageView.setImageResource(R.mipmap.icon_kai);
        } else {
            switchImageView.setImageResource(R.mipmap.icon_guan);
        }
        // The logout text is shown and enabled only when a LoginUserInfo instance exists;
        // otherwise it is hidden and no token is kept.
        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        if (loginUserInfo != null) {
            logoutText.setVisibility(View.VISIBLE);
            logoutText.setEnabled(true);
            accessToken = loginUserInfo.getAccessToken();
        } else {
            logoutText.setVisibility(View.GONE);
            accessToken = null;
        }

    }

    private void setListeners() {
        switchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the value before the flip, so the image and the saved
                // flag agree once the next two lines run.
                if (useWifi) {
                    switchImageView.setImageResource(R.mipmap.icon_guan);
                } else {
                    switchImageView.setImageResource(R.mipmap.icon_kai);
                }
                useWifi = !useWifi;
                SharePreferenceUtil.putBoolean(SettingActivity.this, "UseWifi", useWifi);
            }
        });
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCleanManager.clearAllCache(SettingActivity.this);
                // The label is set to a fixed zero value after clearing instead of measuring the
                // cache again.
                cacheSizeText.setText("0.00kb");
            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mall user info and token are cleared before the server call, so they are
                // gone even if the logout request then fails.
                CsMallUserInfoHandler.getInstance().setCsMallUserInfo(null);
                CsMallUserInfoHandler.getInstance().cleanToken();
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                // Logout sends no body parameters and only the Authorization header built from the
                // token captured in initViews.
                OkHttpHelper.getinstance().post(SettingActivity.this, "http://api.service.example/api/auth/logout", null, headers, new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        ToastUtil.showLongToast(SettingActivity.this, "退出登录失败onFailure");
                    }

                    @Override
                    public void onSuccess(Response response, Object o) {
                        try {
                            JSONObject result = new JSONObject((String) o);
                            // Unlike optInt, getInt throws when "ret" is missing or not a number,
                            // which leads to the generic failure toast in the catch block.
                            int ret = result.getInt("ret");
                            // On success, every layer of login state is cleared: live login, mall
                            // open id, a refresh event for listeners, the stored user row and the
                            // in-memory login info, and then the screen closes.
                            if (ret == 0) {
                                //退出乐秀直播登录
                                LiveLogin.logoutUser();
                                CsMallOpenApi.getInstance().setOpenId(null);
                                ToastUtil.showLongToast(SettingActivity.this, "退出登录成功");
                                EventBus.getDefault().post(new LogoutRefreshEvent());
                                //数据库清除
                                UserDatabaseMng.getInstance(SettingActivity.this).DeleteUser();
                                //清除缓存登录信息
                                LoginUserInfo.getInstance().reset();
                                SettingActivity.this.finish();
                            } else {
                                // Server rejections show the server's res_info text; if that key
                                // is missing, getString throws and the generic failure toast is
                                // shown instead.
                                String info = result.getString("res_info");
                                ToastUtil.showLongToast(SettingActivity.this, info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showLongToast(SettingActivity.this, "退出登录失败");
                        }
                    }

                    @Override
                    public void onError(Response response, int code, Exception e) {
                        ToastUtil.showLongToast(SettingActivity.this, "退出登录失败onErr");
                    }
                });

            }
        });
        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read from preferences written elsewhere, and the dialog opens
                // only when a version name has been saved.
                String versionName = SharePreferenceUtil.getString(SettingActivity.this, "versionName", null);
                String shuoming = SharePreferenceUtil.getString(SettingActivity.this, "shuoming", null);
                if (!TextUtils.isEmpty(versionName)) {
                    showUpdateDialog(shuoming);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end must pair with the page start recorded in onResume under the same name for the
        // page statistics.
        MobclickAgent.onPageEnd("SettingActivity");  //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * Builds a custom dialog showing the stored update notes; "no" just dismisses it, and "ok"
     * starts UpdateService and then dismisses it.
     */
    private void showUpdateDialog(String shuoming) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        View v = View.inflate(this, R.layout.dialog_version, null);
        TextView versions = (TextView) v.findViewById(R.id.versionlog);
        versions.setText(shuoming + "\n现在去更新。。。");
        Button no = (Button) v.findViewById(R.id.buttonno);
        Button ok = (Button) v.findViewById(R.id.buttonok);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update itself runs in UpdateService, so the dialog can close right away
                // while the update continues.
                Intent intent = new Intent(SettingActivity.this, UpdateService.class);
                startService(intent);
                dialog.dismiss();
            }
        });
    }
}
