/*
 * Holds one favorite entry: its record id, title, poster and video id, plus the video type and
 * play count.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

/**
 * 一条收藏（favorite/list：id 为收藏记录号，video_id、v_type 1 短视频 / 2 影院视频，play_times）。
 */
public class CollectBean {
    /**
     * id is the favorite record's own id; videoId points to the video itself.
     */
    private final String id, title, poster, videoId;
    private final int vType, playTimes;

    public CollectBean(String id, String title, String poster, String videoId, int vType, int playTimes) {
        this.id = id;
        this.title = title;
        this.poster = poster;
        this.videoId = videoId;
        this.vType = vType;
        this.playTimes = playTimes;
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

    public String getVideoId() {
        return videoId;
    }

    public int getvType() {
        return vType;
    }

    public int getPlayTimes() {
        return playTimes;
    }
}
