/*
 * Stores a title, a key and two URLs, selectUrl and normalUrl, with no logic beyond get and set.
 */
package com.qualelio.vrplayerbox.modules.search.bean;

public class TitleBean {
    private String title;
    private String selectUrl;
    private String normalUrl;
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TitleBean() {
    }

    public TitleBean(String title, String selectUrl, String normalUrl, String key) {
        this.title = title;
        this.selectUrl = selectUrl;
        this.normalUrl = normalUrl;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The accessors for selectUrl and normalUrl are spelled getSelcetUrl/setSelcetUrl and
     * getNormolUrl/setNormolUrl, so callers must use those exact names.
     */
    public String getSelcetUrl() {
        return selectUrl;
    }

    public void setSelcetUrl(String selectUrl) {
        this.selectUrl = selectUrl;
    }

    public String getNormolUrl() {
        return normalUrl;
    }

    public void setNormolUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }
}
