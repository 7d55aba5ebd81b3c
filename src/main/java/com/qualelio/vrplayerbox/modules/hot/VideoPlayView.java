/*
 * Embeds a player in a page. start creates an ijkplayer for a URL, prepares it asynchronously and
 * begins playback once prepared, while a TextureView supplies the output surface whenever one
 * exists. A single status field drives the play button's label and what a tap on it does. After
 * startProgress, a self-rescheduling runnable refreshes the elapsed/total time text once a second.
 * Callers must call onDestroy to stop that ticker and free the player; stop only halts playback
 * and keeps the player object.
 */
package com.qualelio.vrplayerbox.modules.hot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.utils.Utils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 列表内嵌播放器：ijkplayer 播放，底部控制条（播放/暂停、进度时间）
 * 状态：0 空闲，1 加载中，2 播放中，3 播放完成，4 暂停
 */
public class VideoPlayView extends FrameLayout {
    /**
     * Only PLAYING gives the button its pause label. Every other status shows the play label.
     */
    public static final int IDLE = 0, LOADING = 1, PLAYING = 2, COMPLETED = 3, PAUSED = 4;

    /**
     * Null before the first start and after release. Each start replaces it with a new instance.
     */
    public IMediaPlayer mediaPlayer;
    private int status = IDLE;
    /**
     * Whether taps on the view may show the controller. Only setShowContoller sets it; landscape
     * shows the controller regardless.
     */
    private boolean showController;
    private final TextureView textureView;
    private final ProgressBar loadingView;
    private final LinearLayout controller;
    private final TextView playButton;
    private final TextView timeText;
    /**
     * Wraps the TextureView's texture. It can appear before or after the player is created, so
     * both the texture callback and start attach it.
     */
    private Surface surface;
    private CompletionListener completionListener;
    private PreparedListener preparedListener;
    /**
     * Reposts itself every 1000 ms until removeCallbacks. Positions arrive in milliseconds and are
     * divided to whole seconds, e.g. 65400 ms becomes 65 before formatting. While status is IDLE
     * the text is left alone, so an error message stays on screen.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && status != IDLE) {
                timeText.setText(Utils.timeParse(mediaPlayer.getCurrentPosition() / 1000) + "/" + Utils.timeParse(mediaPlayer.getDuration() / 1000));
            }
            // Reposts even when nothing was drawn, so the ticker keeps running through idle
            // periods until removed.
            postDelayed(this, 1000);
        }
    };

    public interface CompletionListener {
        void completion(IMediaPlayer mp);
    }

    public interface PreparedListener {
        void prepared(IMediaPlayer mp);
    }

    public VideoPlayView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                // If a player already exists it switches to the new surface; otherwise start
                // attaches it later.
                if (mediaPlayer != null) mediaPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Detaching before releasing keeps the player off a released surface. Returning
                // true lets the TextureView release the SurfaceTexture itself.
                if (mediaPlayer != null) mediaPlayer.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controller = new LinearLayout(context);
        controller.setBackgroundColor(0x80000000);
        controller.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setPadding(20, 10, 20, 10);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while IDLE or LOADING do nothing. COMPLETED resumes, which starts the
                // finished player again.
                if (status == PLAYING) pause();
                else if (status == PAUSED || status == COMPLETED) resume();
            }
        });
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        controller.addView(playButton);
        controller.addView(timeText);
        controller.setVisibility(GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap anywhere re-applies showController, so with it false the controller only appears
        // in landscape.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setContorllerVisiable();
            }
        });
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    /** 播放 url（先释放之前的播放器） */
    public void start(String url) {
        // Releasing first means the view never holds two players at once.
        release();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                loadingView.setVisibility(GONE);
                // Playback starts as soon as preparation finishes, and only then is the optional
                // listener told.
                resume();
                if (preparedListener != null) preparedListener.prepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // COMPLETED lets the play button restart playback.
                setStatus(COMPLETED);
                if (completionListener != null) completionListener.completion(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                loadingView.setVisibility(GONE);
                setStatus(IDLE);
                timeText.setText("播放出错了");
                // Returning true marks the error as handled. Status IDLE keeps the ticker from
                // overwriting the error text.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            // A bad data source tears the new player down at once, leaving mediaPlayer null and
            // status IDLE.
            release();
            timeText.setText("播放出错了");
            return;
        }
        // Attached here when the texture already existed; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (surface != null) mediaPlayer.setSurface(surface);
        // LOADING makes taps on the play button inert until onPrepared moves the status to
        // PLAYING.
        setStatus(LOADING);
        loadingView.setVisibility(VISIBLE);
        mediaPlayer.prepareAsync();
    }

    private void resume() {
        mediaPlayer.start();
        setStatus(PLAYING);
    }

    private void pause() {
        mediaPlayer.pause();
        setStatus(PAUSED);
    }

    private void setStatus(int status) {
        this.status = status;
        // The label names the action a tap will take: pause while playing, play otherwise.
        playButton.setText(status == PLAYING ? "暂停" : "播放");
    }

    public void stop() {
        // Keeps the player object, unlike release. A later start still releases it before creating
        // a new one.
        if (mediaPlayer != null) mediaPlayer.stop();
        loadingView.setVisibility(GONE);
        setStatus(IDLE);
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Status is reset even when there is no player, so calling release with nothing to free
        // still leaves the view IDLE.
        setStatus(IDLE);
    }

    public void onDestroy() {
        // The ticker must be removed first, because otherwise it reposts itself indefinitely.
        removeCallbacks(progress);
        release();
    }

    public void startProgress() {
        // Removing before posting stops a second call from running two tickers.
        removeCallbacks(progress);
        post(progress);
    }

    public boolean isPlay() {
        // False when there is no player; otherwise it asks the player directly instead of relying
        // on status.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int VideoStatus() {
        return status;
    }

    public void setShowContoller(boolean show) {
        showController = show;
        controller.setVisibility(show ? VISIBLE : GONE);
    }

    /** 显示控制条（允许显示时） */
    public void setContorllerVisiable() {
        controller.setVisibility(showController ? VISIBLE : GONE);
    }

    /** 横屏时控制条总是显示 */
    public void onChanged(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) controller.setVisibility(VISIBLE);
        else setContorllerVisiable();
    }
}
