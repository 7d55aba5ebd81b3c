/*
 * Tells subscribers whether the clip title should show; the adapter posts true on each bind.
 */
package com.qualelio.vrplayerbox.modules.hot.media.event;

public class ClipVideoTitleVisibleEvent {

    public boolean visible;

    public ClipVideoTitleVisibleEvent(boolean visible){
        this.visible = visible;
    }
}
