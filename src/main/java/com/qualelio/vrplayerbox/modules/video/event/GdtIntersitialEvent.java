package com.qualelio.vrplayerbox.modules.video.event;

/**
 * 广点通插屏消息
 */
public class GdtIntersitialEvent {
}
