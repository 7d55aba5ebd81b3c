/*
 * Plain data holder for one ranked list entry: a rank, a string id, type, title, image, link,
 * index and publication time, plus an integer trend. It can be built empty and filled through
 * setters, or filled in one step by the nine-argument constructor. Nothing here checks or derives
 * any value, so each field keeps exactly what was last passed in, and the string fields stay null
 * until set.
 */
package com.qualelio.vrplayerbox.modules.search.bean;

public class LeiInfo {
    private int rank;
    private String id;
    private String type;
    private String title;
    private String img;
    private String link;
    private String index;
    private String pub_time;
    private int trend;

    public int getTrend() {
        return trend;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public LeiInfo() {
    }

    /**
     * Arguments follow the field order with trend last; rank and trend stay 0 when the no-argument
     * constructor is used instead.
     */
    public LeiInfo(int rank, String id, String type, String title, String img, String link, String index, String pub_time,int trend) {
        this.rank = rank;
        this.id = id;
        this.type = type;
        this.title = title;
        this.img = img;
        this.link = link;
        this.index = index;
        this.pub_time = pub_time;
        this.trend = trend;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }


}
