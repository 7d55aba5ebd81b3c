/*
 * Holds a clip title for subscribers, in a public mutable field.
 */
package com.qualelio.vrplayerbox.modules.hot.media.event;

public class ClipVideoTitleEvent {

    public String title;

    public ClipVideoTitleEvent(String title){
        this.title = title;
    }
}
