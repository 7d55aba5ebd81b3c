/*
 * Serializable holder that pairs a keep_day string with an int status; values come from the
 * two-argument constructor or the setters, and the no-argument constructor leaves keep_day null
 * and status 0.
 */
package com.qualelio.vrplayerbox.modules.main.bean;

import java.io.Serializable;

/**
 * 签到信息的对象
 */
public class SignInfo implements Serializable {
    private String keep_day;
    private int status;

    public SignInfo() {
    }

    public SignInfo(String keep_day, int status) {
        this.keep_day = keep_day;
        this.status = status;
    }

    public String getKeep_day() {
        return keep_day;
    }

    public void setKeep_day(String keep_day) {
        this.keep_day = keep_day;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
