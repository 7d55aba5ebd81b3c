package com.qualelio.vrplayerbox.modules.hot.event;

/**
 * 离开列表去详情页前，通知列表停止播放
 */
public class JumpStopVideoEvent {
}
