package com.qualelio.vrplayerbox.modules.main.bean;

/**
 * SharedPreferences keys (the file of SharePreferenceUtil / PreferenceUtil).
 */
public class PreferenceKeys {
    /** Same key as UserInfo.KEY_USER_ID. */
    public static final String USER_ID = "user_id";
    public static final String UID = "uid";
    public static final String IS_LOGGED_IN = "is_logged_in";
}
