/*
 * Holds a user's profile and stats, with getters and setters named in snake_case after the fields.
 * The two constructors fill different subsets. One sets id, avatar, nickname, rank, coins and the
 * invite and share counts; the other sets id, login, avatar and number. Fields a constructor
 * leaves out stay null or zero until their setters are called.
 */
package com.qualelio.vrplayerbox.modules.main.bean;

public class UserInfo {
    /**
     * String keys named after the fields. Nothing in this class reads them, and since they are not
     * final, any code can reassign them.
     */
    public static String KEY_USER_ID = "user_id";
    public static String KEY_USER_LOGIN = "user_login";
    public static String KEY_AVATAR = "avatar";
    public static String KEY_PDL_NUMBER = "pdl_number";

    private String userId;
    private String userLogin;
    private String pdlNumber;
    public static String KEY_PHONE_NUMBER = "phon_number";
    public static String KEY_NICK_NAME = "nick_name";
    public static String KEY_WIFI = "wifi";
    public static String KEY_LODE = "lode";
    private String avatar;
    private String nickName;
    private int rank;
    /**
     * The coin total is a long, while rank and the two counters are ints.
     */
    private long gainCoin;
    private int inviteNum;
    private int shareNum;

    public UserInfo(String userId, String avatar, String nickName, int rank, long gainCoin, int inviteNum, int shareNum) {
        this.userId = userId;
        this.avatar = avatar;
        this.nickName = nickName;
        this.rank = rank;
        this.gainCoin = gainCoin;
        this.inviteNum = inviteNum;
        this.shareNum = shareNum;
    }

    /**
     * Every field starts null or zero, so callers fill in only what they need through the setters.
     */
    public UserInfo() {
    }
    public String getPdl_number() {
        return pdlNumber;
    }

    public void setPdl_number(String pdlNumber) {
        this.pdlNumber = pdlNumber;
    }

    public UserInfo(String userId, String userLogin, String avatar, String pdlNumber) {
        this.userId = userId;
        this.userLogin = userLogin;
        this.avatar = avatar;
        this.pdlNumber = pdlNumber;
    }
    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public String getUser_login() {
        return userLogin;
    }

    public void setUser_login(String userLogin) {
        this.userLogin = userLogin;
    }


    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick_name() {
        return nickName;
    }

    public void setNick_name(String nickName) {
        this.nickName = nickName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getGain_coin() {
        return gainCoin;
    }

    public void setGain_coin(long gainCoin) {
        this.gainCoin = gainCoin;
    }

    public int getInvite_num() {
        return inviteNum;
    }

    public void setInvite_num(int inviteNum) {
        this.inviteNum = inviteNum;
    }

    public int getShare_num() {
        return shareNum;
    }

    public void setShare_num(int shareNum) {
        this.shareNum = shareNum;
    }


}
