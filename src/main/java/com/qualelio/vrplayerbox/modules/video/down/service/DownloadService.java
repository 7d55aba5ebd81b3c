/*
 * A started service that turns one intent into a saved DownloadVideoInfo record and then stops. It
 * reads only the intent extras and keeps no state between commands.
 */
package com.qualelio.vrplayerbox.modules.video.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualelio.vrplayerbox.modules.main.DownloadVideoInfo;

/**
 * 收到 "startDownload" 时把文件记入下载列表（DownloadVideoInfo），由下载页执行下载
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without the "startDownload" flag, and the null intent the system can deliver,
        // save nothing but still stop the service.
        if (intent != null && "startDownload".equals(intent.getStringExtra("flag"))) {
            DownloadVideoInfo info = new DownloadVideoInfo();
            // The video id is set to the download URL too, so both fields hold the same value.
            info.setVideoId(intent.getStringExtra("downloadUrl"));
            info.setVideoUrl(intent.getStringExtra("downloadUrl"));
            info.setName(intent.getStringExtra("name"));
            info.setPoster(intent.getStringExtra("img_path"));
            // A missing vr_format or video_size extra is stored as 0.
            info.setVideoFormat(intent.getIntExtra("vr_format", 0));
            info.setSize(intent.getIntExtra("video_size", 0));
            info.save();
        }
        // stopSelf(startId) stops the service only when no later start request is pending.
        // START_NOT_STICKY means the system does not restart it after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
