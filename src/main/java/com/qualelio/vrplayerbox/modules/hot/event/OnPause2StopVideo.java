package com.qualelio.vrplayerbox.modules.hot.event;

/**
 * 页面暂停或切走时，通知列表暂停/停止播放
 */
public class OnPause2StopVideo {
}
