package com.qualelio.vrplayerbox.modules.hot.media.event;

/**
 * Like event that carries only the video title, not the bean.
 */
public class VideoDetailClickZanEvent {

    public String videoTitle;

    public VideoDetailClickZanEvent(String videoTitle){
        this.videoTitle = videoTitle;
    }
}
