/*
 * Holds one recommended video's title, poster, rating, quality label and id, exposed through
 * getters only.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

/**
 * 精选/推荐列表中的一个视频：标题、封面、评分、画质标签、视频id
 */
public class ChoiceVideoBean {
    private String title;
    private String poster;
    private String star;
    private String quality;
    private String videoId;

    public ChoiceVideoBean(String title, String poster, String star, String quality, String videoId) {
        this.title = title;
        this.poster = poster;
        this.star = star;
        this.quality = quality;
        this.videoId = videoId;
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

    public String getVideoId() {
        return videoId;
    }
}
