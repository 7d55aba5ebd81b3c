/*
 * Wraps an IjkMediaPlayer and tracks its state in status, which guards each call. init builds the
 * player, openRemoteFile sets the source, and prepare starts asynchronous preparation. onPrepared
 * then starts playback through resume before the caller's listener hears about it. pause and
 * resume switch between playing and paused, and destroy releases the player, so init must run
 * again before reuse.
 */
package com.qualelio.vrplayerbox.modules.video.videoutils;

import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器封装：状态 IDLE → PREPARING → PREPARED → PLAYING ⇄ PAUSED，准备好后自动开始播放，
 * 然后通知 setPreparedListener 设置的监听。
 */
public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {
    private static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3, STATE_PAUSED = 4;
    private IMediaPlayer player;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private int status = STATE_IDLE;

    public void init() {
        status = STATE_IDLE;
        player = new IjkMediaPlayer();
        // The wrapper listens for preparation itself, so the caller's listener is reached only
        // through onPrepared.
        player.setOnPreparedListener(this);
    }

    public IMediaPlayer getPlayer() {
        return player;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }

    public void openRemoteFile(String url) {
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
        // Runs only from IDLE, so a second prepare before destroy or init does nothing.
        if (player != null && status == STATE_IDLE) {
            player.prepareAsync();
            status = STATE_PREPARING;
        }
    }

    public void pause() {
        // Requires both the tracked state and the player itself to report playing; otherwise pause
        // is ignored.
        if (player != null && status == STATE_PLAYING && player.isPlaying()) {
            player.pause();
            status = STATE_PAUSED;
        }
    }

    public void resume() {
        // Starts from PREPARED, as onPrepared does, or resumes from PAUSED. Any other state leaves
        // the call ignored.
        if (player != null && (status == STATE_PREPARED || status == STATE_PAUSED)) {
            player.start();
            status = STATE_PLAYING;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        status = STATE_PREPARED;
        // Playback starts before the listener runs, so the listener sees the player already
        // playing.
        resume();
        if (preparedListener != null) preparedListener.onPrepared(mp);
    }

    public void destroy() {
        if (player != null) {
            player.setSurface(null);
            player.release();
            // Once player is null, the guarded calls do nothing until init creates a new player.
            player = null;
        }
        status = STATE_IDLE;
    }
}
