/*
 * Plays one remote video in a VR-capable GL view, with a native ad shown before playback and
 * another native ad in a dialog before leaving. onCreate starts loading the pre-roll ad and wires
 * up the player listeners, seek bar, buttons and touch handling; the video is opened from the
 * pre-roll callbacks onADLoaded and onNoAD. The hasStartedPlayback flag, read by onPrepared and
 * onADClosed, decides which of them starts playback. A one-second timer posts to progressHandler
 * to move the seek bar and time label unless isSeeking or isTouchSeeking is set, and
 * AutoPlayRunnable hides the controls three seconds after they were last used. In isTV mode 1,
 * completion or the next button makes nextPath request the next part's URL and hand it to another
 * activity; play, play count and play time are posted to the server.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;
import com.qualelio.vrplayerbox.Define;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.videoutils.CustomProjectionFactory;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serves as the listener for both native ads. The Boolean isExitAd is set false when refreshAd
 * builds the pre-roll ad and true when showExitAd builds the popup ad, and it decides which branch
 * every ad callback takes.
 */
public class VideoPlayerActivity extends PlayerActivity implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "VideoPlayerActivity";
    /**
     * With true, dragging right seeks forward, and upward drags raise the volume on the right half
     * and the brightness on the left half; false swaps the halves and reverses the direction.
     */
    protected boolean invertGesture = true;
    public final int playerType = 1;
    IMediaPlayer player;
    /**
     * While isTouchSeeking or isSeeking is true, the progress handler leaves the bar and time
     * label alone, so the player's position does not overwrite a drag in progress.
     */
    boolean isTouchSeeking;
    boolean isSeeking;
    ImageView lockButton;
    boolean isLocked;
    View voiceLayout;
    View powerLayout;
    ImageView voiceIcon;
    TextView voicePercentView;
    TextView powerPercentView;
    AudioManager audioManager;
    boolean isCompleted = false;
    /**
     * Set from the format field of a successful next-part response; being static, the value
     * outlives this instance.
     */
    public static int videoFormat=0;
    private TextView durationView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private GLSurfaceView glView;
    private float brightness;
    private int currentVolume;
    private int screenWidth;
    private int screenHeight;
    private int maxVolume;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regiestNetWork();
        MultiProcessFlag.setMultiProcess(true);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.progress);
        glView = (GLSurfaceView) findViewById(R.id.gl_view);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //获取屏幕的宽高
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        //广告加载
        refreshAd();
        //加载视频
        mediaPlayer.init();
        // The player is cached after init, and the listeners below are attached to it; the seek
        // bar, gestures and progress handler all read this reference.
        player = mediaPlayer.getPlayer();
        initView();
        mediaPlayer.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer p) {
                // If prepare finishes while the pre-roll ad is still up, the player is paused and
                // the flag set, so onADClosed later calls start. If the ad was already closed or
                // never loaded, the flag is already true and the player is not paused here.
                if (!hasStartedPlayback) {
                    mediaPlayer.getPlayer().pause();
                    hasStartedPlayback = true;
                }
                isPlayerReady = true;
                cancelBusy();
                playButton.setImageResource(R.mipmap.player_pause);
                // The bar counts percent of the duration, which the buffering update, the seek
                // math and the progress handler all rely on.
                seekBar.setMax(100);
                durationView.setText(formatTime(p.getDuration()));
                // AutoPlayRunnable.start arms the auto-hide only if playback is running, so a
                // video paused for the ad keeps its controls.
                if (autoPlayTask != null)
                    autoPlayTask.start();
                if (getVRLibrary() != null) {
                    getVRLibrary().notifyPlayerChanged();
                }
            }
        });

        currentTimeView = (TextView) findViewById(R.id.jindu_tv);
        durationView = (TextView) findViewById(R.id.changdu_tv);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        lockButton = (ImageView) findViewById(R.id.lock);
        lockButton.setImageResource(R.mipmap.unlock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocked) {
                    lockButton.setImageResource(R.mipmap.unlock);
                } else {
                    lockButton.setImageResource(R.mipmap.lock);
                    setControlsHidden(true);
                    voiceLayout.setVisibility(View.GONE);
                    powerLayout.setVisibility(View.GONE);
                }
                isLocked = !isLocked;
            }
        });
        powerLayout = findViewById(R.id.power_ll);
        voiceLayout = findViewById(R.id.voice_ll);
        voiceIcon = (ImageView) findViewById(R.id.voice);
        voicePercentView = (TextView) findViewById(R.id.voice_percent);
        powerPercentView = (TextView) findViewById(R.id.power_percent);
        mediaPlayer.getPlayer().setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer player1, int percent) {
                // Buffer percent maps straight onto the secondary progress because the bar's
                // maximum is 100.
                seekBar.setSecondaryProgress(percent);
            }
        });

        mediaPlayer.getPlayer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                // Reports the intent's videoId to the URL report endpoint and ignores the outcome,
                // then shows a network toast and leaves the busy indicator on; returning true
                // marks the error as handled.
                TreeMap<String, String> map = new TreeMap<>();
                map.put("id", VideoPlayerActivity.this.getIntent().getStringExtra("videoId"));
                OkHttpHelper.getinstance().post(VideoPlayerActivity.this, "http://api.player.example/api/play/urlreport", map, new OkHttpBaseCallBack() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                    }

                    @Override
                    public void onSuccess(Response response, Object o) {
                    }

                    @Override
                    public void onError(Response response, int i, Exception e) {
                    }
                });
                String err = String.format("网络错误，请检查网络", i, i1);
                Toast.makeText(VideoPlayerActivity.this, err, Toast.LENGTH_SHORT).show();
                busy();
                return true;
            }
        });
        mediaPlayer.getPlayer().setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                // Passes the new video size to the VR library so the texture matches the frame
                // size.
                getVRLibrary().onTextureResize(width, height);
            }
        });
        mediaPlayer.getPlayer().setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                isCompleted = true;
                // In isTV mode 1 playback moves on to the next part; because isCompleted is now
                // true, nextPath finishes the activity when no part is left.
                if ("1".equals(SharePreferenceUtil.getString(VideoPlayerActivity.this, "isTV", "0")))
                    nextPath();
                else {//播放完毕
                    // Outside isTV mode 1 the position is rewound and the activity closes.
                    mediaPlayer.getPlayer().seekTo(0);
                    playButton.setImageResource(R.mipmap.player_play_highlight);
                    VideoPlayerActivity.this.finish();
                }
            }
        });

        mediaPlayer.getPlayer().setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                switch (i) {

                    // Buffering start shows the busy indicator only when the progress view is
                    // hidden. Buffering end, render start and code 10002 all clear it, and
                    // returning false lets the player handle the info further.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (VideoPlayerActivity.this.findViewById(R.id.progress).getVisibility() == View.GONE)
                            busy();
                        break;

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        cancelBusy();
                        break;

                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        cancelBusy();
                        break;
                    case 10002:
                        cancelBusy();
                        break;
                }
                return false;
            }
        });
        //拖动进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user changes on a prepared player take effect; the progress handler's own
                // setProgress calls arrive with fromUser false and so never trigger a seek.
                if (isPlayerReady && fromUser) {
                    busy();
                    // 刷新时间
                    if (mediaPlayer.getPlayer().getDuration() != 0) {
                        // Example: a duration of 200000 ms at progress 25 gives 50000 ms, shown as
                        // 00:50. The busy indicator stays on until onStopTrackingTouch cancels it.
                        int currentPosition = (int) (mediaPlayer.getPlayer().getDuration() * progress * 1.0 / 100);
                        String time = formatTime((long) currentPosition);
                        currentTimeView.setText(time);

                    }
                    // Keys give no tracking callbacks, so they seek at once.
                    if (!isSeeking) {
                        onStopTrackingTouch(seekBar);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isSeeking pauses the handler's updates and makes onProgressChanged wait for the
                // release instead of seeking on every step; auto-hide is held off while dragging.
                isSeeking = true;
                autoPlayTask.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the percent the bar shows; for example, progress 50 of a 90000 ms video
                // goes to 45000 ms. Before onPrepared only the flag and auto-hide are reset.
                if (isPlayerReady) {
                    long dur = player.getDuration();
                    player.seekTo((long) (dur * seekBar.getProgress() * 1.0 / 100));
                    cancelBusy();
                }
                isSeeking = false;
                autoPlayTask.start();
            }
        });

        //暂停、播放
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also loads an interstitial ad, whose close callback resumes playback;
                // resuming here closes any interstitial still open.
                if (mediaPlayer.getPlayer().isPlaying()) {
                    mediaPlayer.getPlayer().pause();
                    loadInterstitialAd();
                    playButton.setImageResource(R.mipmap.player_play_highlight);


                } else {
                    mediaPlayer.getPlayer().start();
                    playButton.setImageResource(R.mipmap.player_pause);
                    closeInterstitialAd();
                }
            }
        });

        nextButton = (ImageView) findViewById(R.id.nextButton);
        // isTV 1 shows the next button and 2 hides it; any other value keeps the visibility set in
        // the layout.
        String isTV = SharePreferenceUtil.getString(this, "isTV", "0");
        if ("1".equals(isTV)) {
            nextButton.setVisibility(View.VISIBLE);
        } else if ("2".equals(isTV))
            nextButton.setVisibility(View.GONE);
        // The debounce drops taps within two seconds of the last accepted one, so a quick double
        // tap cannot request the next part twice.
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                nextPath();
            }
        });

        headerIcon = (ImageView) findViewById(R.id.ap_controller_back);
        // The header back icon goes through the same exit ad path as the back key.
        headerIcon.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                showExitAd();
            }
        });
        // initAdDialog must run before any exit ad callback, because those use adDialog, its two
        // buttons and popupContainer.
        initAdDialog();
        GestureDetector detector = new GestureDetector(this,
                new PlayerGestureListener());
        glView.setFocusable(true);

        glView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down stops the auto-hide countdown and up restarts it; up also clears
                // isTouchSeeking and isFirstTouch.
                boolean baseTouch = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (autoPlayTask != null)
                            autoPlayTask.stop();
                        LogUtils.i("action", "down");
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouchSeeking = false;
                        if (autoPlayTask != null)
                            autoPlayTask.start();
                        isFirstTouch = false;
                        LogUtils.i("action", "UP");
                        // A scroll seek leaves isSeeking true; on lift the player is sent once
                        // more to the bar's final percent, and the flag is cleared so the handler
                        // resumes updates.
                        if (isSeeking) {
                            isSeeking = false;
                            long dur = player.getDuration();
                            VideoPlayerActivity.this.player.seekTo((int) (dur * seekBar.getProgress() * 1.0 / 100));
                        }
                        break;
                }
                // The first touch only hides the controls and is not passed to the detector, and
                // returning false leaves that event unconsumed by this listener. Later touches go
                // to the detector and are reported as consumed.
                if(!isFirstTouch){
                    detector.onTouchEvent(event);
                }else{
                    hideOrShow(true);
                    isTouchSeeking = false;
                    if (autoPlayTask != null)
                        autoPlayTask.start();
                    isFirstTouch = false;
                    baseTouch = false;
                }
                return baseTouch;
            }

        });
        // The timer fires progressTask after one second and then every second; the task only posts
        // message 1, so the view work runs in progressHandler.
        if (progressTimer == null)
            progressTimer = new Timer();
        progressTimer.schedule(progressTask, 1000, 1000);

    }

    /**
     * Cancels and drops the progress timer and its task, called from onDestroy; a cancelled
     * TimerTask cannot be scheduled again.
     */
    private void releaseTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Hides or shows the lock button together with the play bar and header.
     */
    public void hideOrShow(boolean isHide) {
        if (isHide) {
            lockButton.setVisibility(View.GONE);
        } else {
            lockButton.setVisibility(View.VISIBLE);
        }
        setControlsHidden(isHide);
    }

    /**
     * True hides the play bar, header and lock button, and false shows them.
     */
    private void setControlsHidden(boolean isHide) {
        if (isHide) {
            findViewById(R.id.ll_paly).setVisibility(View.GONE);
            findViewById(R.id.ap_controller_head).setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);
            findViewById(R.id.ap_controller_head).setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss once an hour is reached. Example: 3725000 gives
     * 01:02:05, 65000 gives 01:05, and zero or negative gives 00:00.
     */
    private String formatTime(long time) {
        String timeStr = "";
        // ms ---> s
        int sec = (int) ((time <= 0 ? 0 : time) / 1000);
        int s = sec % 60;
        int m = sec / 60 % 60;
        int h = sec / 3600;

        if (h > 0) {
            timeStr = String.format("%02d:%02d:%02d", h,
                    m, s);
        } else {
            timeStr = String.format("%02d:%02d", m, s);
        }
        return timeStr;
    }

    /**
     * Advances to the next part in isTV mode 1. Both stored counters must parse as integers, since
     * parseInt throws otherwise. Example: path 2 of totalPath 5 requests part 3, while path 5
     * either finishes the activity after completion or shows the no-task toast.
     */
    public void nextPath() {
        String totalPath = SharePreferenceUtil.getString(this, "totalPath", "1");
        String path = SharePreferenceUtil.getString(this, "path", "0");
        String isTV = SharePreferenceUtil.getString(this, "isTV", "0");
        if ("1".equals(isTV))
            if (Integer.parseInt(path) < Integer.parseInt(totalPath)) {
                path = Integer.parseInt(path) + 1 + "";
                //请求下一个视频的播放地址
                getPathRealUrlProcess(path);
            } else {
                if ("1".equals(isTV) && isCompleted)
                    finish();
                else
                    ToastUtil.showLongToast(this, "没有播放任务");
            }
        else
            ToastUtil.showLongToast(this, "没有播放任务");
    }

    /**
     * 获取播放地址
     */
    public void getPathRealUrlProcess(final String path) {
        // Asks the server for the URL of the given part of the stored video_id, sending the bearer
        // token, or an empty one when no token is set. The part number is saved only after a ret
        // of 0, so a failed request leaves the stored part unchanged.
        TreeMap<String, String> map = new TreeMap();
        map.put("video_id", SharePreferenceUtil.getString(this, "video_id", "0"));
        map.put("part", path);
        map.put("type", "2");
        LoginUserInfo info = LoginUserInfo.getInstance();
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", "Bearer " + (info.getAccessToken() == null ? "" : info.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "https://api.player.example/api/play/realurl", map, headMap, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
                LogUtils.d("JD", "onRequestBefore: getPathRealUrlProcess");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                LogUtils.d("JD", "onFailure: getPathRealUrlProcess");
            }

            // Only ret 0 acts: it saves the new part number, opens Video2PlayerActivity on the new
            // URL and closes this activity. Parse errors are logged, which leaves the current video
            // running.
            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject root = new JSONObject((String) o);
                    int ret = root.optInt("ret");
                    if (ret == 0) {
                        JSONObject object = root.getJSONObject("data");
                        SharePreferenceUtil.putString(VideoPlayerActivity.this, "path", path);
                        videoFormat = object.optInt("format");
                        PlayerActivity.start(VideoPlayerActivity.this, Uri.parse(object.optString("url")), SharePreferenceUtil.getString(VideoPlayerActivity.this, "video_id", "0"), Video2PlayerActivity.class);
                        VideoPlayerActivity.this.finish();
                        // finish only requests the close, so these reports still run with this
                        // activity as their context.
                        reportPlay();
                        reportPlayCount();
                    }
                } catch (Exception e) {
                    LogUtils.d("JD", "onSuccess: getPathRealUrlProcess " + e);
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                LogUtils.d("JD", "onError: getPathRealUrlProcess");
            }
        });
    }

    //上报播放记录
    private void reportPlay() {
        // Reports a play of the stored video_id with this device's id. The callbacks take no
        // action on the reply, and a body that is not JSON only prints a stack trace.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("video_type", "2");
        map.put("video_id", SharePreferenceUtil.getString(this, "video_id", "0"));
        map.put("device_id", VRApplication.getApp().getDeviceUuid());
        map.put("device_type", "1");
        LoginUserInfo info = LoginUserInfo.getInstance();
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", "Bearer " + (info.getAccessToken() == null ? "" : info.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "https://api.player.example/api/play/report", map, headMap, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject root = new JSONObject((String) o);
                    int ret = root.optInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
            }
        });
    }

    /**
     * Taken from the singleton when the activity is built; reportPlayCount, reportPlayTime and
     * onADClosed read uid and token through it.
     */
    private LoginUserInfo userInfo = LoginUserInfo.getInstance();

    //上报播放量
    private void reportPlayCount() {
        String uid = userInfo.getUid();
        //只统计登录用户的播放量
        if (!uid.isEmpty()) {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("uid", userInfo.getUid());
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("Authorization", "Bearer " + (userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken()));

            OkHttpHelper.getinstance().post(this, "https://api.player.example/api/play/playcount/report", map, headMap, new OkHttpBaseCallBack() {
                @Override
                public void onRequestBefore() {

                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public void onSuccess(Response response, Object o) {
                    try {
                        JSONObject root = new JSONObject((String) o);
                        int ret = root.optInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int i, Exception e) {

                }
            });
        }
    }

    //上报播放时间
    private void reportPlayTime() {
        // Sends playTimeSeconds as counted by the play timer, adding uid only when one is set. It
        // is called from onDestroy, so it carries the count for this activity's whole life.
        TreeMap<String, String> map = new TreeMap<>();
        if (!userInfo.getUid().isEmpty())
            map.put("uid", userInfo.getUid());
        map.put("play_time", playTimeSeconds + "");
        map.put("id", getIntent().getStringExtra("videoId"));
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", "Bearer " + (userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "https://api.player.example/api/play/playtime/report", map, headMap, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject root = new JSONObject((String) o);
                    int ret = root.optInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {

            }
        });
    }

    /**
     * One Timer serves both counting tasks; once stopTimer or onDestroy cancels it,
     * java.util.Timer accepts no more tasks.
     */
    private Timer playTimer = new Timer();
    private TimerTask playTimeTask;
    private int playTimeSeconds = 0;

    /**
     * Counts played seconds from zero. Each tick runs on the UI thread, so playTimeSeconds is
     * written only there, and after n ticks during playback it equals n. The formatted string is
     * not kept. The count starts once: a second close of the pre-roll ad (onADClicked, then
     * onResume) keeps the running task instead of scheduling another.
     */
    public void startTimerFrom0() {
        if (playTimeTask != null) return;
        playTimeTask = new TimerTask() {
            int i = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer.getPlayer() != null && mediaPlayer.getPlayer().isPlaying()) {
                            formatTime(i++);
                            playTimeSeconds = i;
                        }
                    }
                });
            }
        };
        playTimer.schedule(playTimeTask, 0, 1000);
    }

    /**
     * Continues from the current playTimeSeconds and, unlike startTimerFrom0, counts every tick
     * whether or not the player is playing. It needs playTimer not yet cancelled.
     */
    public void startTimerFromPause() {
        playTimeTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formatTime(playTimeSeconds++);
                    }
                });
            }
        };
        playTimer.schedule(playTimeTask, 0, 1000);
    }

    /**
     * Cancels the task and the whole timer; playTimeTask must be non-null, which onDestroy checks
     * before calling.
     */
    public void stopTimer() {
        playTimeTask.cancel();
        playTimer.cancel();
    }

    /**
     * Turns seconds into hh:mm:ss, always with three fields; 3725 gives 01:02:05. The fixed locale
     * keeps ASCII digits.
     */
    private String formatTime(int i) {
        int h = i / 3600;
        int m = (i % 3600) / 60;
        int s = i % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
    }

    @Override
    protected MDVRLibrary createVRLibrary() {
        // Builds the VR library on gl_view in glass display mode, with pinch zoom on and the
        // custom projection factory. The library's surface is handed to the player wrapper in
        // onSurfaceReady, which links decoding to this view.
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_GLASS)
                .interactiveMode(3)
                .projectionMode(209)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        VideoPlayerActivity.this.mediaPlayer.setSurface(surface);
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // Mode 1 gets the motion tip; any other mode shows its number.
                        String tip = mode == 1
                                ? "onNotSupport:MOTION" : "不支持陀螺仪:" + String.valueOf(mode);
                        Toast.makeText(VideoPlayerActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1).setMax(8).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .directorFactory(new MD360DirectorFactory() {

                    @Override
                    public MD360Director createDirector(int index) {
                        // Every director the factory makes starts at a pitch of 90.
                        MD360Director director = MD360Director.builder()
                                .setPitch(90)
                                .build();
                        return director;
                    }

                })

                .projectionFactory(new CustomProjectionFactory())
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false).setScale(0.95f))
                .build(R.id.gl_view);
    }

    /***
     * 插屏广告
     ***/
    InterstitialAD interstitialAD;

    // 初始化插屏广告
    private InterstitialAD getInterstitialAD() {
        // Created on the first pause and reused after that; onDestroy destroys it.
        if (interstitialAD == null) {
            interstitialAD = new InterstitialAD(this, Define.APP_ID_D, Define.APP_ID_H);
        }
        return interstitialAD;
    }

    private void loadInterstitialAd() {
        InterstitialAD iad = getInterstitialAD();
        // A new listener is set on every load, so the latest pause decides what closing the ad
        // does.
        iad.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                LogUtils.i("AD_DEMO", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                LogUtils.i("AD_DEMO", "onADReceive");
                // The ad is shown as soon as it arrives, so each pause can bring up a new one.
                interstitialAD.show();
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                clickAdReport();
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                // Closing the interstitial resumes playback, so the play button returns to the
                // pause icon.
                mediaPlayer.getPlayer().start();
                playButton.setImageResource(R.mipmap.player_pause);
            }
        });
        iad.loadAD();
    }

    private void closeInterstitialAd() {
        if (interstitialAD != null) {
            // Does nothing when no interstitial has been created.
            interstitialAD.closePopupWindow();
        }
    }

    /***
     * 插屏广告结束
     ***/

    /***
     * 进度条
     ***/
    private Timer progressTimer;
    /**
     * Created while the activity is being built, so it is bound to the main looper. The progress
     * task, AutoPlayRunnable and onDestroy all use it.
     */
    private MyHandler progressHandler = new MyHandler(this);
    TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {
            progressHandler.sendEmptyMessage(1);
        }
    };

    private ImageView nextButton;
    private AVLoadingIndicatorView loadingView;


    /**
     * Turns gestures on the GL view into seeking, volume and brightness changes. Each gesture
     * fixes its direction and side on its first scroll, and the lock stops all of these.
     */
    public class PlayerGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        private boolean isRightSide;
        private boolean isFirstScroll;
        private boolean isHorizontalScroll;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed without any action.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Resets the flag so the next scroll decides direction and side afresh for this
            // gesture.
            isFirstScroll = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (isLocked) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // The side comes from the raw x of the down event, so the split is at half the screen
            // width.
            float oldX = e1.getRawX(), oldY = e1.getY();
            if (isFirstScroll) {
                LogUtils.i("mOldX   :", oldX + "---->" + screenWidth * 0.5f);
                // A tie counts as horizontal, and the choice holds for the rest of the gesture
                // even if the finger turns.
                isHorizontalScroll = Math.abs(distanceX) >= Math
                        .abs(distanceY);

                isRightSide = oldX > screenWidth * 0.5f;
                isFirstScroll = false;
            }
            if (isHorizontalScroll) {
                if (invertGesture) {
                    // distanceX is the previous x minus the current x, so a drag to the right is
                    // negative; negating it makes a rightward drag seek forward.
                    seekBy(-distanceX);
                } else {
                    seekBy(distanceX);
                }

            } else {
                // distanceY is positive when the finger moves up. On a 1920-pixel-high screen, a
                // 96-pixel upward step gives 0.05, which raises volume or brightness with the
                // default invertGesture.
                float percent = distanceY / screenHeight;
                if (isRightSide) {
                    if (invertGesture) {
                        adjustVolume(percent);
                    } else {
                        adjustBrightness(-percent);
                    }
                    setControlsHidden(true);
                } else {
                    if (invertGesture) {
                        adjustBrightness(percent);
                    } else {
                        adjustVolume(-percent);
                    }
                    setControlsHidden(true);
                }

            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // While locked, a tap shows only the lock button and rearms auto-hide. Otherwise it
            // toggles the controls by the play bar's current visibility and hides the volume and
            // brightness overlays.
            if (isLocked) {
                lockButton.setVisibility(View.VISIBLE);
                if (autoPlayTask != null)
                    autoPlayTask.start();
            } else {
                hideOrShow(findViewById(R.id.ll_paly).getVisibility() == View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);
                powerLayout.setVisibility(View.GONE);
            }

            return true;
        }

        private void seekBy(float distanceX) {
            // Every call moves exactly one percent, whatever the distance, and a distance of zero
            // counts as forward. Example: progress 40 on a 600000 ms video with a rightward step
            // gives 41, so the player seeks to 246000 ms and the label shows 04:06.
            autoPlayTask.stop();

            // Both seeking flags stay set until the touch is lifted, so the progress handler does
            // not fight the drag.
            isTouchSeeking = true;
            isSeeking = true;
            long now = player.getCurrentPosition();
            long dur = player.getDuration();

            int plus = distanceX < 0 ? -1 : 1;
            int d = plus + seekBar.getProgress();

            if (d <= 0)
                d = 0;
            if (d >= 100)
                d = 100;
            LogUtils.i("pregress", d + "------------>" + now);
            int stime = (int) (d * dur * 1.0 / 100);
            String dragTime = formatTime((long) stime);
            LogUtils.i("darg", dragTime);
            LogUtils.i("darg", String.valueOf(d));
            currentTimeView.setText(dragTime);


            seekBar.setProgress(d);
            player.seekTo((long) (d * dur * 1.0 / 100));
            hideOrShow(false);
        }

        private void adjustBrightness(float percent) {

            // screenBrightness is negative while the window follows the system setting, so 0.5 is
            // used as the base then. The step is added to the window's own value and clamped to
            // 0.01 to 1.0, so repeated events accumulate. Example: a base of 0.5 and percent 0.1
            // give 0.6, shown as 60%.
            brightness = getWindow().getAttributes().screenBrightness;
            if (brightness <= 0) {
                brightness = 0.5f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
            LogUtils.d(getClass().getSimpleName(), "brightness:" + brightness
                    + ",percent:" + percent);
            powerLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.screenBrightness = brightness + percent;
            if (wmlp.screenBrightness > 1.0f) {
                wmlp.screenBrightness = 1.0f;
            } else if (wmlp.screenBrightness < 0.01f) {
                wmlp.screenBrightness = 0.01f;
            }
            powerPercentView.setText((int) (wmlp.screenBrightness * 100) + "%");
            getWindow().setAttributes(wmlp);
        }

        private void adjustVolume(float percent) {
            currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume < 0) {
                currentVolume = 0;
            }

            LogUtils.i("voice", currentVolume + "---->" + percent + "------>" + maxVolume);
            // The step is maxVolume times percent, and anything under one unit is raised to one in
            // its direction, so even a tiny drag changes the volume. Example: maxVolume 15, volume
            // 7 and percent 0.02 give 0.3, raised to 1, so volume 8 and 53% are shown; 0 shows as
            // off with the muted icon.
            float ret = maxVolume * percent;
            if (Math.abs(ret) < 1.0f) {
                ret = ret < 0 ? -1.0f : 1.0f;
            }
            int volume = (int) (ret + currentVolume);
            LogUtils.i("voice voice", volume + "");
            if (volume > maxVolume) {
                volume = maxVolume;
            } else if (volume < 0) {
                volume = 0;
            }

            LogUtils.i("voice voice", volume + "");
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,// 0位去除音量加减时候的系统界面
                    0);
            int per = (int) ((volume * 1.0) / maxVolume * 100);
            String progress = per + "%";
            if (per == 0) {
                progress = "off";
            }
            powerLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(per == 0 ? R.mipmap.simple_player_volume_off_white_36dp : R.mipmap.simple_player_volume_up_white_36dp);
            voicePercentView.setText(progress);
        }
    }

    /**
     * Handles message 1 from progressTask on the main thread and reads the activity's fields
     * directly.
     */
    private class MyHandler extends Handler {
        private WeakReference<Context> contextRef;

        public MyHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isTouchSeeking && !isSeeking
                            && player != null) {
                        long position = player.getCurrentPosition();
                        long duration = player.getDuration();
                        // A zero duration, as before the length is known, keeps the bar at 0 and
                        // avoids dividing by zero.
                        if (duration == 0) {
                            seekBar.setProgress(0);
                        } else {
                            if (position < duration) {
                                String currenttime = formatTime(position);
                                currentTimeView.setText(currenttime);
                                // Example: a position of 30000 ms in a 120000 ms video shows 00:30
                                // and sets the bar to 25. A position at or past the end shows the
                                // duration and 100.
                                seekBar.setProgress((int) (position * 100 / duration));
                            } else {
                                currentTimeView.setText(formatTime(duration));
                                seekBar.setProgress(100);
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }
    /***
     * 进度条end
     ***/

    AutoPlayRunnable autoPlayTask = new AutoPlayRunnable();
    /**
     * True until the first touch or lift on the GL view; that first touch only hides the controls.
     */
    protected boolean isFirstTouch = true;

    /**
     * Hides the controls and the volume and brightness overlays three seconds after start, using
     * progressHandler. The scheduled flag keeps it from being posted twice.
     */
    private class AutoPlayRunnable implements Runnable {

        private int delayMillis = 3 * 1000;
        private boolean scheduled = false;

        public void start() {
            // Arms only when not already armed and the player is playing, so a paused video keeps
            // its controls on screen.
            if (!scheduled &&  mediaPlayer.getPlayer().isPlaying()) {
                scheduled = true;
                progressHandler.removeCallbacks(this);
                progressHandler.postDelayed(this, delayMillis);
            }
        }

        public void stop() {

            if (scheduled) {
                progressHandler.removeCallbacks(this);
                scheduled = false;
            }
        }

        @Override
        public void run() {

            // run leaves scheduled true, so later start calls do nothing until stop clears the
            // flag; the touch-down and seek paths call stop before start.
            if (scheduled) {
                progressHandler.removeCallbacks(this);
                hideOrShow(true);
                voiceLayout.setVisibility(View.GONE);
                powerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set in onPrepared; until then the seek bar neither seeks nor updates the time label.
     */
    private boolean isPlayerReady = false;
    /**
     * 广告相关
     */
    private NativeExpressAD popupAD;
    /**
     * nativeADView and adContainer hold the pre-roll ad; popupADView and popupContainer, the
     * latter inside adDialog, hold the exit ad.
     */
    private NativeExpressADView nativeADView, popupADView;
    private ViewGroup adContainer, popupContainer;
    private NativeExpressAD nativeAD;
    /**
     * Stays false until onPrepared, onNoAD or onADClosed sets it. It decides whether the video is
     * paused when prepared or started when the pre-roll ad closes.
     */
    private boolean hasStartedPlayback = false;
    private Dialog adDialog;
    private TextView quitView;
    private TextView continueView;
    private Boolean isExitAd;
    boolean isAdClicked = false;
    public void refreshAd() {
        // Shows the busy indicator and hides the play bar and GL view until the pre-roll ad closes
        // or fails. The ad is built once at full width together with isExitAd set false, and its
        // close control calls onADClosed directly with the current ad view.
        busy();
        findViewById(R.id.ll_paly).setVisibility(View.GONE);
        glView.setVisibility(View.GONE);
        adContainer = (ViewGroup) findViewById(R.id.container);
        if (nativeAD == null) {
            isExitAd = false;
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.FULL_WIDTH);
            nativeAD = new NativeExpressAD(getApplicationContext(), adSize, Define.APP_ID_D, Define.APP_ID_I, this);
        }
        nativeAD.loadAD(1);
        findViewById(R.id.real_close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.real_close_ad).setVisibility(View.GONE);
                findViewById(R.id.close_ad).setVisibility(View.GONE);
                onADClosed(nativeADView);
            }
        });
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i("VideoPlayerActivity", String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
        // With no exit ad, the activity closes without asking. With no pre-roll ad, playback
        // starts at once: hasStartedPlayback is set first so onPrepared does not pause, then the
        // GL view is shown and the URI opened, and a null URI opens nothing.
        if (isExitAd) {
            adDialog.hide();
            finish();
        } else {
            //广告加载失败，开启视频
            cancelBusy();
            hasStartedPlayback = true;
            Uri uri = getVideoUri(); // 设置视频源
            if (uri != null) {
                glView.setVisibility(View.VISIBLE);
                mediaPlayer.openRemoteFile(uri.toString());
                mediaPlayer.prepare();
            }
            loadingView.setVisibility(View.GONE);
            //视图可见
            headerIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            mode2dVrButton.setVisibility(View.VISIBLE);
            pingButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtils.i("VideoPlayerActivity", "onADLoaded: " + list.size());
        // Only the first view in the list is used, since one ad is requested. For the exit ad, the
        // previous view is destroyed and the popup container refilled; rendering success then
        // shows the dialog.
        if (isExitAd) {
            if (popupADView != null) {
                popupADView.destroy();
            }
            if (popupContainer.getVisibility() != View.VISIBLE) {
                popupContainer.setVisibility(View.VISIBLE);
            }
            if (popupContainer.getChildCount() > 0) {
                popupContainer.removeAllViews();
            }
            popupADView = list.get(0);
            popupADView.render();
            popupContainer.addView(popupADView);
        } else {
            loadingView.setVisibility(View.GONE);
            // The pre-roll path opens and prepares the video while the ad shows. Because
            // hasStartedPlayback is still false, onPrepared pauses it until the ad closes.
            Uri uri = getVideoUri(); // 设置视频源
            if (uri != null) {
                mediaPlayer.openRemoteFile(uri.toString());
                mediaPlayer.prepare();
            }
            if (nativeADView != null) {
                nativeADView.destroy();
            }
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            nativeADView = list.get(0);
            nativeADView.render();
            adContainer.addView(nativeADView);
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogUtils.i("VideoPlayerActivity", "onADClosed");
        // For the exit ad, popupAD is nulled so the next exit builds a new one. For the pre-roll,
        // start is called if onPrepared already paused the player; otherwise the video is still
        // preparing, so busy is shown and the flag set so onPrepared will not pause it. The
        // play-time count starts only for logged-in users.
        if (isExitAd) {
            continueView.setVisibility(View.GONE);
            quitView.setVisibility(View.GONE);
            popupAD = null;
            adDialog.dismiss();
            if (null != popupContainer && popupContainer.getChildCount() > 0) {
                popupContainer.removeAllViews();
                popupContainer.setVisibility(View.GONE);
            }
        } else {
            if (null != adContainer && adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
            glView.setVisibility(View.VISIBLE);
            if (hasStartedPlayback) {
                mediaPlayer.getPlayer().start();
            } else {
                busy();
                hasStartedPlayback = true;
            }
            //视图可见
            headerIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            mode2dVrButton.setVisibility(View.VISIBLE);
            pingButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);
            //开始计时
            if (!userInfo.getUid().isEmpty()) {
                startTimerFrom0();
            }
        }

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LogUtils.i("VideoPlayerActivity", "onRenderFail");
        // A failed exit ad render closes the activity; a failed pre-roll render is treated as a
        // close, which reveals the video.
        if (isExitAd) {
            continueView.setVisibility(View.GONE);
            quitView.setVisibility(View.GONE);
            adDialog.hide();
            finish();
        } else {
            cancelBusy();
            onADClosed(nativeExpressADView);
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeADView) {
        LogUtils.i("VideoPlayerActivity", "onRenderSuccess");
        // The exit dialog appears only after its ad rendered, so the continue and quit buttons
        // show with the ad; the pre-roll gets its close controls at this point.
        if (isExitAd) {
            continueView.setVisibility(View.VISIBLE);
            quitView.setVisibility(View.VISIBLE);
            adDialog.show();
        } else {
            cancelBusy();
            findViewById(R.id.close_ad).setVisibility(View.VISIBLE);
            findViewById(R.id.real_close_ad).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtils.i("VideoPlayerActivity", "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        LogUtils.i("VideoPlayerActivity", "onADClicked");
        // A pre-roll click closes the ad at once, which starts playback, and sets isAdClicked so
        // onResume repeats the close on return; clicks on either ad are reported.
        if (isExitAd) {
            clickAdReport();
        } else {
            isAdClicked = true;
            findViewById(R.id.close_ad).setVisibility(View.GONE);
            findViewById(R.id.real_close_ad).setVisibility(View.GONE);
            onADClosed(nativeADView);
            clickAdReport();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.i("VideoPlayerActivity", "onADLeftApplication");
        // Leaving the app through an ad pauses the video.
        mediaPlayer.pause();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.i("VideoPlayerActivity", "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.i("VideoPlayerActivity", "onADCloseOverlay");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaPlayer.resume();
        MobclickAgent.onPageStart("VideoPlayerActivity");
        MobclickAgent.onResume(this);

        // After a pre-roll click sent the user away, the return runs onADClosed again to restore
        // the controls and playback; the flag is cleared first so this happens once.
        if (isAdClicked) {
            isAdClicked = false;
            onADClosed(nativeADView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause pauses through the wrapper, and onStop also pauses the underlying player
        // directly.
        mediaPlayer.getPlayer().pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();
        MobclickAgent.onPageEnd("VideoPlayerActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //上报播放时间
        reportPlayTime();
        if (playTimeTask != null) {
            stopTimer();
        }
        playTimer.cancel();

        mediaPlayer.destroy();
        if (nativeADView != null) {
            nativeADView.destroy();
        }
        if (popupADView != null) {
            popupADView.destroy();
        }
        if (null != adDialog) {
            adDialog.dismiss();
        }
        if (null != interstitialAD) {
            interstitialAD.destroy();
        }
        releaseTimers();
        // Removing every callback and message last keeps queued progress updates and
        // AutoPlayRunnable from touching views after destroy.
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // While the pre-roll container is visible, back and home get the default handling;
        // otherwise they go through the exit ad and are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (findViewById(R.id.container).getVisibility() == View.VISIBLE) {
                LogUtils.d("jdoe", "container visible!");
                handled = super.onKeyDown(keyCode, event);
            } else {
                showExitAd();
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    final void showExitAd() {
        // Pauses playback and loads the exit ad. The dialog appears only from onRenderSuccess,
        // while onNoAD or onRenderFail finish instead. popupAD is reused until continue, quit or
        // an exit ad close clears it, and isExitAd is set when it is built.
        playButton.setImageResource(R.mipmap.player_play_highlight);
        mediaPlayer.getPlayer().pause();
        if (popupAD == null) {
            isExitAd = true;
            ADSize adSize = new ADSize(450, ADSize.AUTO_HEIGHT);
            popupAD = new NativeExpressAD(getApplicationContext(), adSize, Define.APP_ID_D, Define.APP_ID_K, this);
        }
        popupAD.loadAD(1);
    }

    public static int[] getViewSizeOnCreate(View view) {
        // Measures the view with unspecified specs, that is at its natural size, and returns width
        // then height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    private void initAdDialog() {
        // Builds the exit ad dialog once, sized to 80 percent of the display and not cancelable.
        // Example: a 1080 by 1920 display gives 864 by 1536.
        adDialog = new Dialog(this);
        Window window = adDialog.getWindow();
        // requestFeature must come before setContentView, because Android throws if it is called
        // after content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.transparent);
        adDialog.setContentView(R.layout.dialog_ad);
        adDialog.setCancelable(false);

        WindowManager.LayoutParams para = window.getAttributes();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int width = (int) (point.x * 0.8);
        int height = (int) (point.y * 0.8);
        para.width = width;
        para.height = height;
        window.setAttributes(para);

        continueView = (TextView) adDialog.findViewById(R.id.btnContinue);
        quitView = (TextView) adDialog.findViewById(R.id.btnQuit);
        popupContainer = (ViewGroup) adDialog.findViewById(R.id.container);
        // Continue clears the exit ad, dismisses the dialog and resumes playback; nulling popupAD
        // makes the next exit load a fresh ad.
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAD = null;
                if (null != popupContainer) {
                    final int childCount = popupContainer.getChildCount();
                    if (childCount > 0) {
                        popupContainer.removeAllViews();
                        popupContainer.setVisibility(View.GONE);
                    }
                }
                VideoPlayerActivity.getViewSizeOnCreate(popupContainer);
                adDialog.dismiss();
                mediaPlayer.getPlayer().start();
                playButton.setImageResource(R.mipmap.player_pause);
            }
        });
        // Quit clears the exit ad and closes the activity.
        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAD = null;
                continueView.setVisibility(View.GONE);
                quitView.setVisibility(View.GONE);
                if (null != popupContainer) {
                    final int childCount = popupContainer.getChildCount();
                    if (childCount > 0) {
                        popupContainer.removeAllViews();
                        popupContainer.setVisibility(View.GONE);
                    }
                }
                adDialog.dismiss();
                finish();
            }
        });
        // Every key is consumed and cancel is off, so only the continue and quit buttons or the
        // ad's close control close the dialog.
        adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 监听到返回按钮点击事件
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Passes a click on only when more than CLICK_INTERVAL_MS has passed since the last accepted
     * one; ignored clicks do not move the mark. Since lastClickTime starts at 0, the first click
     * always passes.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int CLICK_INTERVAL_MS = 2000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: after a click accepted at 10000 ms, one at 11500 is dropped and one at
            // 12100 passes.
            if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        protected abstract void onDebouncedClick(View v);
    }
}
