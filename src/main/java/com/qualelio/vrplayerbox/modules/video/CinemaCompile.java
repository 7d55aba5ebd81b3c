/*
 * Holds one cinema compilation as read-only values: title, video count, poster URL and tag id.
 */
package com.qualelio.vrplayerbox.modules.video;

/**
 * 影院合集（/api/play/compile：title、type、video_num、poster、type_info.tag_id）。
 */
public class CinemaCompile {
    private final String title, videoNum, poster, tagId;

    /**
     * The type argument is accepted but not stored, and no getter returns it.
     */
    public CinemaCompile(String title, String type, String videoNum, String poster, String tagId) {
        this.title = title;
        this.videoNum = videoNum;
        this.poster = poster;
        this.tagId = tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public String getPoster() {
        return poster;
    }

    public String getTagId() {
        return tagId;
    }
}
