/*
 * Holds one sign-in day as SignAdapter reads it: coin and day are strings shown as they are, and
 * status 1 marks the day signed.
 */
package com.qualelio.vrplayerbox.modules.main.bean;

/**
 * 签到配置的一天：奖励金币、序号、第几天，以及这一天的签到状态（1 已签到）。
 */
public class SignRecord {
    private String coin;
    private String index;
    private String day;
    private int status;

    public SignRecord(String coin, String index, String day, int status) {
        this.coin = coin;
        this.index = index;
        this.day = day;
        this.status = status;
    }

    public String getCoin() {
        return coin;
    }

    public String getDay() {
        return day;
    }

    public int getStatus() {
        return status;
    }
}
