/*
 * Holds the signed-in user's session in one lazily created instance that screens read through
 * getInstance. reset returns every field to its signed-out default. copy overwrites all seven
 * fields from another instance. getLoginState treats any non-empty uid as signed in.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.text.TextUtils;

public class LoginUserInfo {
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static LoginUserInfo instance;

    private String accessToken;
    private String uid;
    private String loginType;
    private String name;
    private String refreshToken;
    private String avatar;
    private long coins;

    /**
     * Every new instance starts in the signed-out state through reset.
     */
    public LoginUserInfo() {
        reset();
    }

    public static LoginUserInfo getInstance() {
        if (instance == null) {
            instance = new LoginUserInfo();
        }

        return instance;
    }

    /**
     * The signed-out defaults are empty strings, loginType third and zero coins. Because uid is
     * empty afterwards, getLoginState returns false.
     */
    public void reset() {
        uid = "";
        loginType = "third";
        name = "";
        accessToken = "";
        refreshToken = "";
        avatar = "";
        coins = 0;
    }

    /**
     * Copies field by field into this instance, so anyone holding the singleton sees the new
     * values without swapping references; userInfo must not be null.
     */
    public void copy(LoginUserInfo userInfo) {
        uid = userInfo.getUid();
        loginType = userInfo.getLoginType();
        name = userInfo.getName();
        accessToken = userInfo.getAccessToken();
        refreshToken = userInfo.getRefreshToken();
        avatar = userInfo.getAvatar();
        coins = userInfo.getCoins();
    }

    public boolean getLoginState() {
        // TextUtils.isEmpty is true for both null and empty, so setUid(null) also reads as signed
        // out.
        return !TextUtils.isEmpty(uid);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    @Override
    public String toString() {
        return "LoginUserInfo{" +
                "access_token='" + accessToken + '\'' +
                ", uid='" + uid + '\'' +
                ", login_type='" + loginType + '\'' +
                ", nickname='" + name + '\'' +
                ", refresh_token='" + refreshToken + '\'' +
                ", avatar='" + avatar + '\'' +
                ", coins=" + coins +
                '}';
    }
}
