package com.qualelio.vrplayerbox.modules.video.event;

/**
 * 控制开机页广告的消息
 */
public class StartAdEvent {
}
