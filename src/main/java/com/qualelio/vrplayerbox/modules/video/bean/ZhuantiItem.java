/*
 * Holds one entry's id, title, main image, video link, video description, play count,
 * availability, publish time, an integer VR format and a tip message. Every value except vrFormat
 * is kept as a String exactly as passed, so nothing here parses the play count, availability or
 * time. The constructor or the setters fill the fields with no checks.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

public class ZhuantiItem {

    private String id;
    private String title;
    private String mainImg;
    private String vLink;
    private String vDesc;
    private String playTimes;
    private String available;
    private String pubTime;
    private int vrFormat;
    private String tipMsg;

    /**
     * Leaves vrFormat at 0 and every String null, so a 0 from getVr_format may only mean the value
     * was never set.
     */
    public ZhuantiItem() {
    }

    /**
     * Eight String arguments come before the single int and one after it, in field order. Any two
     * of the Strings can be swapped without a compile error.
     */
    public ZhuantiItem(String id, String title, String main_img, String v_link, String v_desc, String play_times, String available, String pub_time, int vr_format, String tip_msg) {
        this.id = id;
        this.title = title;
        this.mainImg = main_img;
        this.vLink = v_link;
        this.vDesc = v_desc;
        // The play count is stored as text, so any numeric use has to parse it first.
        this.playTimes = play_times;
        this.available = available;
        this.pubTime = pub_time;
        this.vrFormat = vr_format;
        this.tipMsg = tip_msg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accessors use underscore spellings (main_img, v_link, v_desc, play_times, pub_time,
     * vr_format, tip_msg) while the fields are camelCase.
     */
    public String getMain_img() {
        return mainImg;
    }

    public void setMain_img(String main_img) {
        this.mainImg = main_img;
    }

    public String getV_link() {
        return vLink;
    }

    public void setV_link(String v_link) {
        this.vLink = v_link;
    }

    public String getV_desc() {
        return vDesc;
    }

    public void setV_desc(String v_desc) {
        this.vDesc = v_desc;
    }

    public String getPlay_times() {
        return playTimes;
    }

    public void setPlay_times(String play_times) {
        this.playTimes = play_times;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getPub_time() {
        return pubTime;
    }

    public void setPub_time(String pub_time) {
        this.pubTime = pub_time;
    }

    public int getVr_format() {
        return vrFormat;
    }

    public void setVr_format(int vr_format) {
        this.vrFormat = vr_format;
    }

    public String getTip_msg() {
        return tipMsg;
    }

    public void setTip_msg(String tip_msg) {
        this.tipMsg = tip_msg;
    }
}
