package com.qualelio.vrplayerbox.modules.video.bean;

/**
 * 搜索结果里的一部影片（api/play/search op=do 的 data.data[]）。
 */
public class SearchResultBean {
    private String id;
    private String title;
    private String poster;
    private String star;
    private String quality;

    public SearchResultBean(String id, String title, String poster, String star, String quality) {
        this.id = id;
        this.title = title;
        this.poster = poster;
        this.star = star;
        this.quality = quality;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }
}
