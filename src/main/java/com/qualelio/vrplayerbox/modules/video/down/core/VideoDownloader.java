package com.qualelio.vrplayerbox.modules.video.down.core;

/**
 * 旧详情页（VideoInfoActivity）的下载器：那里只声明了这个类型的字段，下载按钮没有动作。
 */
public class VideoDownloader {
}
