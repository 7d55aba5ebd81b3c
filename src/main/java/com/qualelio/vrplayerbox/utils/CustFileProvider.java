package com.qualelio.vrplayerbox.utils;

import android.support.v4.content.FileProvider;

/**
 * 应用自己的 FileProvider（授权 com.qualelio.vrplayerbox.utils.fileProvider，路径见 res/xml/file_paths.xml），
 * 用于把下载到缓存目录的安装包交给系统安装器。
 */
public class CustFileProvider extends FileProvider {
}
