/*
 * Immutable EventBus message carrying a single orientation flag set at construction.
 */
package com.qualelio.vrplayerbox.modules.hot.event;

/**
 * 竖屏(true)时显示分类标签，横屏全屏播放(false)时隐藏
 */
public class NoScrollViewPagerEvent {
    public final boolean canScroll;

    public NoScrollViewPagerEvent(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
