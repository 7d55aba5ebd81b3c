/*
 * Keeps the logged-in user in a one-table SQLite database and mirrors the uid and login flag into
 * shared preferences. addUser replaces the row and marks the user logged in. update rewrites
 * columns of whatever row is there. DeleteUser empties the table and clears the flag. All of them
 * go through the single instance from getInstance, and the table holds at most one row.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;

/**
 * 登录用户的本地保存：user.db 的 user 表，只有当前登录的一行，列名同 LoginUserInfo.toString()；
 * 用户的 uid 和登录状态也写进配置（PreferenceKeys），给按 uid 请求的界面读
 */
public class UserDatabaseMng extends SQLiteOpenHelper {
    private static UserDatabaseMng instance;

    private UserDatabaseMng(Context context) {
        super(context, "user.db", null, 1);
    }

    /**
     * synchronized so two threads cannot both create an instance; the application context is kept
     * so no Activity is held by the static field.
     */
    public static synchronized UserDatabaseMng getInstance(Context context) {
        if (instance == null) {
            instance = new UserDatabaseMng(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, access_token TEXT, login_type TEXT, nickname TEXT,"
                + " refresh_token TEXT, avatar TEXT, coins INTEGER)");
    }

    /**
     * The helper is opened at version 1, so there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存登录的用户，替换之前的 */
    public void addUser(LoginUserInfo user) {
        ContentValues v = new ContentValues();
        v.put("uid", user.getUid());
        v.put("access_token", user.getAccessToken());
        v.put("login_type", user.getLoginType());
        v.put("nickname", user.getName());
        v.put("refresh_token", user.getRefreshToken());
        v.put("avatar", user.getAvatar());
        v.put("coins", user.getCoins());
        SQLiteDatabase db = getWritableDatabase();
        // Clearing and inserting in one transaction keeps the table from being left empty if the
        // process stops between the two steps.
        db.beginTransaction();
        try {
            db.delete("user", null, null);
            db.insert("user", null, v);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Preferences are written only after the database transaction has ended.
        saveLogin(user.getUid(), true);
    }

    /** 改当前用户的几列 */
    public void update(String[] columns, String[] values) {
        ContentValues v = new ContentValues();
        // columns and values pair up by index, so values needs at least as many entries as
        // columns. Every value is put as text; SQLite's INTEGER affinity converts a numeric string
        // put into coins.
        for (int i = 0; i < columns.length; i++) {
            v.put(columns[i], values[i]);
        }
        // A null where clause touches all rows, which here is the single logged-in row.
        getWritableDatabase().update("user", v, null, null);
    }

    /** 退出登录时删除 */
    public void DeleteUser() {
        getWritableDatabase().delete("user", null, null);
        // A null uid and false mark the user as logged out.
        saveLogin(null, false);
    }

    private void saveLogin(String uid, boolean loggedIn) {
        Context context = VRApplication.getContext();
        SharePreferenceUtil.putString(context, PreferenceKeys.UID, uid);
        // The same uid is written under two keys, so readers of either key agree.
        SharePreferenceUtil.putString(context, PreferenceKeys.USER_ID, uid);
        SharePreferenceUtil.putBoolean(context, PreferenceKeys.IS_LOGGED_IN, loggedIn);
    }
}
