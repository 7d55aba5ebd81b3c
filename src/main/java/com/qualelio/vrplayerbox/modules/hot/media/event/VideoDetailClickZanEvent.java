package com.qualelio.vrplayerbox.modules.hot.media.event;

/**
 * Like event that carries only the video id, not the bean.
 */
public class VideoDetailClickZanEvent {

    public String videoId;

    public VideoDetailClickZanEvent(String videoId){
        this.videoId = videoId;
    }
}
