/*
 * Carries the clip bean a collect action refers to, held in a final field.
 */
package com.qualelio.vrplayerbox.modules.hot.media.event;

import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;

public class ClickCollectEvent {
    public final ClipVideoBean clipVideo;

    public ClickCollectEvent(ClipVideoBean clipVideo){
        this.clipVideo = clipVideo;
    }
}
