/*
 * Carries the clip bean a like action refers to, in a final field.
 */
package com.qualelio.vrplayerbox.modules.hot.media.event;

import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;

public class ClickZanEvent {
    public final ClipVideoBean clipVideo;

    public ClickZanEvent(ClipVideoBean clipVideo){
        this.clipVideo = clipVideo;
    }
}
