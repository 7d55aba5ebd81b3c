/*
 * Looks up and deletes download records through LitePal's static DataSupport, matching rows on the
 * video_url column.
 */
package com.qualelio.vrplayerbox.modules.video.down.dao;

import android.content.Context;

import com.qualelio.vrplayerbox.modules.main.DownloadVideoInfo;

import org.litepal.crud.DataSupport;

/**
 * 下载记录（LitePal 的 DownloadVideoInfo 表），按下载地址查找/删除
 */
public class SqliteDao {

    /**
     * The context is not kept; every query goes through DataSupport.
     */
    public SqliteDao(Context context) {
    }

    public boolean isHasDownloadInfos(String url) {
        // Loads every matching record just to test whether the list is non-empty.
        return DataSupport.where("video_url=?", url).find(DownloadVideoInfo.class).size() > 0;
    }

    public void deleteFileState(String url) {
        DataSupport.deleteAll(DownloadVideoInfo.class, "video_url=?", url);
    }
}
