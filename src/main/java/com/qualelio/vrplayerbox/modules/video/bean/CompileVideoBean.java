/*
 * Holds one video from a video list: id, title, poster, rating and quality, all read-only.
 * SearchResultBean reuses this shape.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

/**
 * 视频列表中的一个视频（vlist / rec：id、title、poster、star、quality）。
 */
public class CompileVideoBean {
    private final String id, title, poster, star, quality;

    public CompileVideoBean(String id, String title, String poster, String star, String quality) {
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

    public String getStar() {
        return star;
    }

    public String getQuality() {
        return quality;
    }
}
