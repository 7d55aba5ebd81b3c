/*
 * Plays a remote video in a glass-mode VR view, showing a full-width native ad before playback and
 * an exit ad before leaving. onCreate requests the ad through refreshAd and wires the player
 * listeners. The ad callbacks (onNoAD, onADLoaded) open and prepare the video URI.
 * hasStartedPlayback makes the first onPrepared pause the video, so playback waits until
 * onADClosed starts it. A one-second Timer posts to progressHandler, which copies the player
 * position into a 0–100 seek bar unless a seek is under way, and AutoPlayRunnable hides the
 * controls three seconds after interaction. When the stored "isTV" flag is "1", nextPath asks the
 * server for the next part's URL and launches a new instance of this activity in place of the
 * current one.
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the listener for its own preroll native ad, so the overridden onNoAD, onADLoaded and
 * onADClosed below decide when the video is opened, shown and started.
 */
public class Video2PlayerActivity extends PlayerActivity implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "Video2PlayerActivity";

    private GLSurfaceView glView;
    private ViewGroup adContainer;
    private AVLoadingIndicatorView loadingView;
    /**
     * Created once in refreshAd and reused for later loads; nativeADView holds the view currently
     * in adContainer and is destroyed before it is replaced and again in onDestroy.
     */
    private NativeExpressAD nativeAD;
    private NativeExpressADView nativeADView;

    private ImageView nextButton;
    /**
     * Exit-ad dialog built once in initAdDialog; continueView and quitView stay hidden until an
     * exit ad renders, and popupContainer is the dialog's ad slot.
     */
    private Dialog adDialog;
    private TextView continueView;
    private TextView quitView;
    private ViewGroup popupContainer;

    private TextView currentTimeView; //进度显示
    private TextView durationView;    //时间显示

    private SeekBar seekBar;         //手动拖动SeekBar
    private Timer progressTimer;        //进度更新定时器
    TimerTask progressTask;          //进度更新任务
    /**
     * Raw player cached right after init so the seek, gesture and timer code can call it directly;
     * the progress handler still checks it for null.
     */
    IMediaPlayer mediaPlayer2;
    Handler progressHandler;         //进度更新Handler

    /**
     * Set only in onPrepared; until then, seek bar changes neither preview a time nor seek.
     */
    private boolean isPlayerReady = false;  //播放器是否准备就绪


    /**
     * False means the next onPrepared should pause so the preroll ad stays in front; onNoAD,
     * onADClosed and that first onPrepared each set it to true.
     */
    private boolean hasStartedPlayback = false;

    InterstitialAD interstitialAD;


    public final int playerType = 1;

    private long startTime;
    /**
     * 视频总时长
     */
    private long durationSeconds;
    /**
     * isTouchSeeking is set by a horizontal gesture seek and cleared on ACTION_UP; isSeeking
     * covers both seek bar dragging and gesture seeks. While either is true, the timer leaves the
     * seek bar alone so it doesn't jump back under the finger.
     */
    boolean isTouchSeeking;
    boolean isSeeking;
    /**
     * Set on completion so nextPath can tell a finished last part (finish) from a next-button
     * press with nothing left (toast).
     */
    boolean isCompleted = false;
    /**
     * Toggled by the lock button; while true, scrolls do nothing and a single tap only shows the
     * lock button.
     */
    boolean isLocked;

    ImageView lockButton;
    View powerLayout;
    View voiceLayout;
    ImageView voiceIcon;
    TextView voicePercentView;
    TextView powerPercentView;

    AudioManager audioManager;//音频管理
    /**
     * maxVolume is read once in onCreate and is both the scale factor and the upper clamp in
     * adjustVolume.
     */
    private int maxVolume;//最大音量值
    private int currentVolume;//当前音量值
    private float brightness;
    /**
     * Pixel size from display metrics: the width splits left and right drags at its half, and the
     * height turns vertical drag distances into fractions.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Static, so the format the server sends for the next part stays set after this instance
     * finishes and the next one is launched.
     */
    public static int videoFormat = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regiestNetWork();
        // Set before refreshAd creates the first ad object below.
        MultiProcessFlag.setMultiProcess(true);
        loadingView = findViewById(R.id.progress);
        glView = findViewById(R.id.gl_view);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Hides the controls and the GL view and shows the spinner; the video itself is opened
        // later by whichever ad callback fires.
        refreshAd();
        mediaPlayer.init();
        // Taken after init so it refers to the player that init set up.
        mediaPlayer2 = mediaPlayer.getPlayer();
        mediaPlayer.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // First prepare while the preroll ad may still be up: pause and mark it handled.
                // onNoAD sets the flag before preparing, so without an ad the video keeps playing.
                if (!hasStartedPlayback) {
                    mediaPlayer.getPlayer().pause();
                    hasStartedPlayback = true;
                }
                isPlayerReady = true;
                cancelBusy();
                playButton.setImageResource(R.mipmap.player_pause);
                // Whole seconds, for example 125400 ms gives 125.
                durationSeconds = (int) (mediaPlayer.getPlayer().getDuration() / 1000);
                // The bar always works in percent; positions map through duration × progress /
                // 100.
                seekBar.setMax(100);
                durationView.setText(formatTime(iMediaPlayer.getDuration()));
                // start only schedules the auto-hide if the player is playing, so after the
                // first-time pause above it does nothing.
                if (autoPlayTask != null) {
                    autoPlayTask.start();
                }
                if (getVRLibrary() != null) {
                    getVRLibrary().notifyPlayerChanged();
                }

            }
        });
        currentTimeView = findViewById(R.id.jindu_tv);
        durationView = findViewById(R.id.changdu_tv);
        seekBar = findViewById(R.id.seekbar);
        lockButton = findViewById(R.id.lock);
        lockButton.setImageResource(R.mipmap.unlock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocking only swaps the icon; the controls come back on the next single tap.
                // Locking also clears the volume and brightness overlays.
                if (isLocked) {
                    lockButton.setImageResource(R.mipmap.unlock);
                } else {
                    lockButton.setImageResource(R.mipmap.lock);
                    // Passing true hides the controls while the screen is locked.
                    setControlsHidden(true);
                    voiceLayout.setVisibility(View.GONE);
                    powerLayout.setVisibility(View.GONE);
                }
                isLocked = isLocked ? false : true;
            }
        });
        powerLayout = findViewById(R.id.power_ll);
        voiceLayout = findViewById(R.id.voice_ll);
        voiceIcon = findViewById(R.id.voice);
        voicePercentView = findViewById(R.id.voice_percent);
        powerPercentView = findViewById(R.id.power_percent);
        // The buffered percentage fits the 0–100 bar directly as secondary progress.
        mediaPlayer.getPlayer().setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                seekBar.setSecondaryProgress(i);
            }
        });
        // Shows a network-error toast and leaves the spinner up; returning true marks the error as
        // handled.
        mediaPlayer.getPlayer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                String msg = String.format("网络错误，请检查网络", i, i1);
                Toast.makeText(Video2PlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
                busy();

                return true;
            }
        });
        // Passes the new video width and height to the VR library so the texture matches the frame
        // size.
        mediaPlayer.getPlayer().setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
                getVRLibrary().onTextureResize(i, i1);
            }
        });
        mediaPlayer.getPlayer().setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // With isTV "1", completion moves on to the next part; otherwise the player
                // rewinds, shows the play icon and closes the screen.
                isCompleted = true;
                String isTV = SharePreferenceUtil.getString(Video2PlayerActivity.this, "isTV", "0");
                if ("1".equals(isTV)) {
                    nextPath();
                } else {
                    mediaPlayer.getPlayer().seekTo(0);
                    playButton.setImageResource(R.mipmap.player_play_highlight);
                    finish();
                }
            }
        });

        mediaPlayer.getPlayer().setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                // Buffering start shows the spinner only if it is hidden; buffering end and the
                // start of rendering hide it.
                switch (i) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (findViewById(R.id.progress).getVisibility() == View.GONE) {
                            busy();
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        cancelBusy();
                        break;
                    case 10002:
                        cancelBusy();
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        cancelBusy();
                        break;
                }
                // Returning false leaves these info events for any other handler as well.
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels the pending auto-hide so the controls stay up while the user
                // drags.
                isSeeking = true;
                autoPlayTask.stop();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only changes made by the user count, after prepare; timer updates arrive with
                // fromUser false. For example, 600000 ms at 25 previews 150000 ms as "02:30".
                if (isPlayerReady && b) {
                    busy();
                    if (mediaPlayer.getPlayer().getDuration() != 0) {
                        int seekToInt = (int) (mediaPlayer.getPlayer().getDuration() * i * 1.0 / 100);
                        String dragTime = formatTime(seekToInt);
                        currentTimeView.setText(dragTime);
                    }
                    // Keys give no tracking callbacks, so they seek at once.
                    if (!isSeeking) {
                        onStopTrackingTouch(seekBar);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the chosen percent of the duration, drops the spinner shown during the
                // drag and re-arms the auto-hide.
                if (isPlayerReady) {
                    long duration = mediaPlayer2.getDuration();
                    mediaPlayer2.seekTo((long) (duration * seekBar.getProgress() * 1.0 / 100));
                    cancelBusy();
                }
                isSeeking = false;
                autoPlayTask.start();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also requests an interstitial ad, whose close callback resumes playback;
                // playing closes any interstitial still shown.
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
        // "1" shows the next button, "2" hides it, and any other value keeps the layout's default
        // visibility.
        String isTV = SharePreferenceUtil.getString(Video2PlayerActivity.this, "isTV", "0");
        if ("1".equals(isTV)) {
            nextButton.setVisibility(View.VISIBLE);
        } else if ("2".equals(isTV)) {
            nextButton.setVisibility(View.GONE);
        }
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                nextPath();
            }
        });

        // The back icon never leaves directly; showExitAd pauses and either shows the exit dialog
        // or finishes when no ad comes.
        headerIcon = findViewById(R.id.ap_controller_back);
        headerIcon.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showExitAd();
            }
        });
        // Must run before showExitAd, whose ad callbacks use adDialog, popupContainer and the two
        // buttons.
        initAdDialog();
        final GestureDetector gestureDetector = new GestureDetector(this, new PlayerGestureListener());
        glView.setFocusable(true);
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN holds off the auto-hide; UP re-arms it and ends any touch seek. If a
                // gesture seek is pending, UP seeks once more to the bar's final percent.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (autoPlayTask != null) {
                            autoPlayTask.stop();
                        }
                        LogUtils.i("action", "down");
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouchSeeking = false;
                        if (autoPlayTask != null) {
                            autoPlayTask.start();
                        }
                        isFirstTouch = false;
                        LogUtils.i("action", "UP");
                        if (isSeeking) {
                            isSeeking = false;
                            long duration = mediaPlayer2.getDuration();
                            mediaPlayer2.seekTo((int) (duration * seekBar.getProgress() * 1.0 / 100));
                        }
                        break;
                }
                // The very first touch bypasses the gesture detector: it hides the controls, arms
                // the auto-hide and returns false. Returning false on that ACTION_DOWN means the
                // rest of that gesture isn't delivered here; later touches go through the detector
                // and are consumed.
                if (!isFirstTouch) {
                    gestureDetector.onTouchEvent(event);
                } else {
                    hideOrShow(true);
                    isTouchSeeking = false;
                    if (autoPlayTask != null) {
                        autoPlayTask.start();
                    }
                    isFirstTouch = false;
                    return false;
                }
                return true;
            }


        });


        // progressTask was built when the activity was constructed; it fires first after one
        // second and then every second, on the Timer's thread.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTimer.schedule(progressTask, 1000, 1000);

    }

    /**
     * Called from onDestroy; canceling the Timer stops it from running progressTask again, and
     * both are nulled.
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
     * Auto-hide for the controls, posted on progressHandler. isScheduled keeps the runnable to at
     * most one pending post.
     */
    private class AutoPlayRunnable implements Runnable {

        /**
         * 间隔时间
         */
        private int delayMillis = 3000;
        private boolean isScheduled = false;

        public AutoPlayRunnable() {
        }

        public void start() {
            // Runs only when nothing is pending and the video is playing. removeCallbacks before
            // postDelayed makes sure only one post is queued.
            if (!this.isScheduled && mediaPlayer.getPlayer().isPlaying()) {
                this.isScheduled = true;

                progressHandler.removeCallbacks(this);
                progressHandler.postDelayed(this, delayMillis);
            }
        }

        /**
         * Removes the pending post; does nothing if none was scheduled.
         */
        public void stop() {
            if (this.isScheduled) {
                progressHandler.removeCallbacks(this);
                this.isScheduled = false;

            }
        }

        @Override
        public void run() {
            // Hides the controls and the lock button plus both overlays. isScheduled stays true
            // afterwards, so later start calls post nothing until stop clears it.
            if (this.isScheduled) {
                progressHandler.removeCallbacks(this);
                hideOrShow(true);
                voiceLayout.setVisibility(View.GONE);
                powerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isHide true hides the lock button and the controls, false shows them. setControlsHidden
     * sets the lock button too, so its visibility always ends up matching the controls.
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
     * 控制界面显示或隐藏
     *
     * @param isHide
     */
    private void setControlsHidden(boolean isHide) {
        // The lock button follows the controls here, so locking, which passes true, hides it too
        // until a single tap in onSingleTapUp shows it again.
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
     * 时间格式转换
     *
     * @param millisecond
     * @return
     */
    private String formatTime(long millisecond) {
        // Zero or negative input gives "00:00". For example, 3725000 ms is 3725 s and gives
        // "01:02:05", while 125000 ms gives "02:05" because the hour field appears only when it is
        // nonzero.
        int second = (int) (millisecond <= 0 ? 0 : millisecond / 1000);
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        String str = null;
        if (hh > 0) {
            str = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            str = String.format("%02d:%02d", mm, ss);
        }
        return str;
    }


    /**
     * 播放下一段视频
     */
    public void nextPath() {
        // The part counters are stored as strings, with defaults "1" total and "0" current;
        // Integer.parseInt throws if a stored value isn't numeric.
        String totalPath = SharePreferenceUtil.getString(Video2PlayerActivity.this, "totalPath", "1");
        String path = SharePreferenceUtil.getString(Video2PlayerActivity.this, "path", "0");
        String isTV = SharePreferenceUtil.getString(Video2PlayerActivity.this, "isTV", "0");
        if ("1".equals(isTV) && Integer.parseInt(path) < Integer.parseInt(totalPath)) {
            // Example: path "2" of totalPath "5" requests part "3". The new part number
            // is saved once the server returns its URL.
            int newPath = Integer.parseInt(path) + 1;
            String newPathStr = newPath + "";
            getPathRealUrlProcess(newPathStr);
        } else if ("1".equals(isTV) && isCompleted) {
            finish();
        } else {
            ToastUtil.showLongToast(Video2PlayerActivity.this, "没有播放任务");
        }
    }


    public void getPathRealUrlProcess(String newPath) {
        // Posts video_id, the requested part number and type "2", with a bearer header that is
        // "Bearer " plus an empty token when none is set.
        TreeMap<String, String> params = new TreeMap<>();
        String video_id = SharePreferenceUtil.getString(Video2PlayerActivity.this, "video_id", "0");
        params.put("video_id", video_id);
        params.put("part", newPath);
        params.put("type", "2");
        LoginUserInfo user = LoginUserInfo.getInstance();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + (user.getAccessToken() == null ? "" : user.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/play/realurl", params, headerMap, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
                LogUtils.d("RealUrl", "onRequestBefore: getPathRealUrlProcess");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Failures and error responses are only logged, and the current part keeps
                // playing.
                LogUtils.d("RealUrl", "onFailure: getPathRealUrlProcess");
            }

            @Override
            public void onSuccess(Response response, Object result) {
                // Any parse or launch exception here is reported with a toast, and the current
                // player stays open.
                try {
                    JSONObject json = new JSONObject((String) result);
                    int ret = json.optInt("ret");
                    // Any ret other than 0 is ignored silently. getJSONObject throws when "data"
                    // is absent, and that lands in the catch below.
                    if (ret == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // The part number is saved only here, once a URL was returned, so a failed
                        // request leaves the stored position unchanged.
                        SharePreferenceUtil.putString(Video2PlayerActivity.this, "path", newPath);
                        videoFormat = data.optInt("format");
                        // Launches a new instance of this activity for the next part's URL and
                        // finishes this one; the two reports then go out with this activity as
                        // their context.
                        PlayerActivity.start(Video2PlayerActivity.this, Uri.parse(data.optString("url")), SharePreferenceUtil.getString(Video2PlayerActivity.this, "video_id", "0"), Video2PlayerActivity.class);
                        finish();
                        reportPlay();
                        reportPlayCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showLongToast(Video2PlayerActivity.this, "获取下一段视频失败");
                }
            }

            @Override
            public void onError(Response response, int errorNo, Exception e) {
                LogUtils.d("RealUrl", "onError: getPathRealUrlProcess");
            }
        });

    }


    /**
     * 上报播放记录
     */
    private void reportPlay() {
        // Reports a play with fixed video_type "2" and device_type "1", the stored video_id and
        // the app's device UUID; the reply is parsed but its ret is not acted on.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("video_type", "2");
        params.put("video_id", SharePreferenceUtil.getString(Video2PlayerActivity.this, "video_id", "0"));
        params.put("device_id", VRApplication.getApp().getDeviceUuid());
        params.put("device_type", "1");
        LoginUserInfo user = LoginUserInfo.getInstance();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + (user.getAccessToken() == null ? "" : user.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/play/report", params, headerMap, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    int ret = json.optInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorNo, Exception e) {

            }
        });

    }

    private void reportPlayCount() {
        LoginUserInfo user = LoginUserInfo.getInstance();
        // Anonymous users send no play-count report.
        if (user.getUid().isEmpty()) {
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("uid", user.getUid());
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + (user.getAccessToken() == null ? "" : user.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/play/playcount/report", params, headerMap, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    int ret = json.optInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorNo, Exception e) {

            }
        });

    }

    @Override
    protected MDVRLibrary createVRLibrary() {
        // Glass display mode with fixed numeric interactive and projection modes, a custom
        // projection factory and barrel distortion off by default, bound to the gl_view surface.
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_GLASS)
                .interactiveMode(3)
                .projectionMode(207)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // The video is drawn into the GL texture: the player renders into the
                        // Surface the VR library hands back once it is ready.
                        mediaPlayer.setSurface(surface);
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // A mode of 1 gets a fixed text; any other unsupported mode shows its
                        // number.
                        String tip = mode == 1
                                ? "onNotSupport:MOTION" : "不支持陀螺仪:" + String.valueOf(mode);
                        Toast.makeText(Video2PlayerActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .directorFactory(new MD360DirectorFactory() {
                    @Override
                    public MD360Director createDirector(int index) {
                        // Every director the factory builds starts at pitch 90.
                        return MD360Director.builder().setPitch(90).build();
                    }
                })
                .projectionFactory(new CustomProjectionFactory())
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false).setScale(0.95f))
                .build(R.id.gl_view);
    }

    /**
     * Built lazily on first use and then reused until onDestroy destroys it.
     */
    private InterstitialAD getInterstitialAD() {
        if (this.interstitialAD == null) {
            this.interstitialAD = new InterstitialAD(this, Define.APP_ID_D, Define.APP_ID_H);
        }
        return this.interstitialAD;
    }

    private void loadInterstitialAd() {
        // getInterstitialAD runs first, so interstitialAD is non-null by the loadAD call below. A
        // fresh listener replaces the old one on every pause.
        getInterstitialAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                LogUtils.i(
                        "AD_DEMO",
                        String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                LogUtils.i("AD_DEMO", "onADReceive");
                // Shown as soon as it arrives; closing it resumes playback and restores the pause
                // icon.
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
                mediaPlayer.getPlayer().start();
                playButton.setImageResource(R.mipmap.player_pause);
            }
        });

        interstitialAD.loadAD();
    }

    private void closeInterstitialAd() {
        // Nothing to close if no interstitial was ever created.
        if (interstitialAD != null) {
            interstitialAD.closePopupWindow();
        }
    }

    public void refreshAd() {
        // Spinner on, with the controls and the GL view hidden, until the preroll ad resolves
        // through onNoAD, onADLoaded or a render callback.
        busy();
        findViewById(R.id.ll_paly).setVisibility(View.GONE);
        glView.setVisibility(View.GONE);
        adContainer = findViewById(R.id.container);

        if (nativeAD == null) {
            // Full width both ways, created once; later calls only reload one ad.
            ADSize size = new ADSize(ADSize.FULL_WIDTH, ADSize.FULL_WIDTH);
            nativeAD = new NativeExpressAD(getApplicationContext(), size, Define.APP_ID_D, Define.APP_ID_I, this);

        }
        nativeAD.loadAD(1); // 请求广告
        // The visible close control runs the same onADClosed path as an SDK close, after hiding
        // both close buttons.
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
    public void onNoAD(AdError error) {
        LogUtils.i(
                TAG,
                String.format("onNoAD, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
        // No preroll: the flag is set before prepare so onPrepared doesn't pause, then the GL view
        // and all controls come up. If getVideoUri returns null, the controls still appear with no
        // video opened.
        cancelBusy();
        hasStartedPlayback = true;
        Uri remote = getVideoUri();
        if (remote != null) {
            glView.setVisibility(View.VISIBLE);
            mediaPlayer.openRemoteFile(remote.toString());
            mediaPlayer.prepare();
        }
        loadingView.setVisibility(View.GONE);
        headerIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        mode2dVrButton.setVisibility(View.VISIBLE);
        pingButton.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogUtils.i(TAG, "onADLoaded: " + adList.size());
        loadingView.setVisibility(View.GONE);
        // The video is opened and prepared behind the ad; the first onPrepared will pause it until
        // the ad closes.
        Uri remote = getVideoUri();
        if (remote != null) {
            mediaPlayer.openRemoteFile(remote.toString());
            mediaPlayer.prepare();
        }
        // 释放前一个NativeExpressADView的资源
        if (nativeADView != null) {
            nativeADView.destroy();
        }
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }

        this.nativeADView = adList.get(0);
        nativeADView.render();
        adContainer.addView(nativeADView);
    }

    /**
     * Shared exit from the preroll state, reached from the close button, a render failure, an ad
     * click and onResume after a click. It can run more than once.
     */
    @Override
    public void onADClosed(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADClosed");
        if (adContainer != null) {
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }

        }

        glView.setVisibility(View.VISIBLE);
        // If the player already passed onPrepared, start it now. Otherwise, show the spinner and
        // set the flag so the coming onPrepared won't pause.
        if (hasStartedPlayback) {
            mediaPlayer.getPlayer().start();
        } else {
            busy();
            hasStartedPlayback = true;
        }

        headerIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        mode2dVrButton.setVisibility(View.VISIBLE);
        pingButton.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogUtils.i(TAG, "onRenderFail");
        // A failed render is treated like a close, so playback isn't blocked by an empty ad slot.
        cancelBusy();
        onADClosed(adView);
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        // The close buttons appear only once the ad has actually rendered.
        cancelBusy();
        findViewById(R.id.close_ad).setVisibility(View.VISIBLE);
        findViewById(R.id.real_close_ad).setVisibility(View.VISIBLE);
        LogUtils.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADExposure");
    }

    /**
     * Set on a preroll click so that coming back to the activity runs onADClosed again in
     * onResume.
     */
    boolean isAdClicked = false;

    @Override
    public void onADClicked(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADClicked");
        isAdClicked = true;
        findViewById(R.id.close_ad).setVisibility(View.GONE);
        findViewById(R.id.real_close_ad).setVisibility(View.GONE);
        // A click closes the preroll at once and reports the click.
        onADClosed(nativeADView);
        clickAdReport();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADLeftApplication");
        // Pauses while the user is in another app because of the ad.
        mediaPlayer.pause();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADCloseOverlay");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player and starts the analytics page timing; it pairs with the pause and
        // page end in onPause.
        mediaPlayer.resume();
        MobclickAgent.onPageStart("VideoPlayerActivity");
        MobclickAgent.onResume(this);

        // Returning after an ad click reruns the close path, which restarts playback because
        // hasStartedPlayback is already true.
        if (isAdClicked) {
            isAdClicked = false;
            onADClosed(nativeADView);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the raw player directly as well; onPause already pauses through the wrapper.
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
        // Releases the player, both ad views, the dialog, the interstitial and then the progress
        // timer.
        super.onDestroy();
        mediaPlayer.destroy();
        if (nativeADView != null) {
            nativeADView.destroy();
        }
        if (popupADView != null) {
            popupADView.destroy();
        }
        if (adDialog != null) {
            adDialog.dismiss();
        }
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
        releaseTimers();
    }

    /**
     * Drops clicks that arrive within 2000 ms of the last accepted one. The first click always
     * passes because lastClickTime starts at 0.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int CLICK_INTERVAL = 2000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Strictly greater: with clicks at t, t+1500 and t+2500, the second is dropped and the
            // third passes; a gap of exactly 2000 ms is dropped too.
            if (currentTime - lastClickTime > CLICK_INTERVAL) {
                lastClickTime = currentTime;
                onSingleClick(v);
            }
        }

        protected abstract void onSingleClick(View v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // While the preroll container is showing, back and home get the default handling.
            // Otherwise they open the exit ad and are consumed.
            if (findViewById(R.id.container).getVisibility() == View.VISIBLE) {
                LogUtils.d("ExitAd", "container visible!");
                return super.onKeyDown(keyCode, event);
            } else {
                showExitAd();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Exit-ad objects: popupAD is nulled by Continue, Quit and the ad's own close callback, so the
     * next showExitAd builds a new one.
     */
    private NativeExpressAD popupAD;
    private NativeExpressADView popupADView;

    final void showExitAd() {
        // Playback pauses before loading, and whichever way the dialog ends decides whether it
        // resumes or the activity finishes.
        playButton.setImageResource(R.mipmap.player_play_highlight);
        mediaPlayer.getPlayer().pause();
        if (popupAD == null) {
            // Width 450 with automatic height, created only when there is no current exit ad
            // object.
            ADSize size = new ADSize(450, ADSize.AUTO_HEIGHT);
            popupAD = new NativeExpressAD(getApplicationContext(), size, Define.APP_ID_D, Define.APP_ID_K,
                    new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onNoAD(AdError adError) {
                            LogUtils.d("ExitAd", "onNoAD:" + adError.getErrorMsg());
                            // Without an exit ad, leaving just finishes.
                            adDialog.hide();
                            Video2PlayerActivity.this.finish();
                        }

                        @Override
                        public void onADLoaded(List<NativeExpressADView> list) {
                            LogUtils.d("ExitAd", "onADLoaded");
                            // The dialog's container holds one ad view at a time: the old one is
                            // destroyed and the container cleared first.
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
                        }


                        @Override
                        public void onRenderFail(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onRenderFail");
                            // A failed render also just finishes, with the buttons hidden.
                            continueView.setVisibility(View.GONE);
                            quitView.setVisibility(View.GONE);
                            adDialog.hide();
                            Video2PlayerActivity.this.finish();
                        }

                        @Override
                        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onRenderSuccess");
                            // The dialog is shown only once the ad has rendered, so the user never
                            // sees an empty dialog.
                            continueView.setVisibility(View.VISIBLE);
                            quitView.setVisibility(View.VISIBLE);
                            adDialog.show();
                        }

                        @Override
                        public void onADExposure(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onADExposure");
                        }

                        @Override
                        public void onADClicked(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onADClicked");
                            clickAdReport();
                        }

                        @Override
                        public void onADClosed(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onADClosed");
                            continueView.setVisibility(View.GONE);
                            quitView.setVisibility(View.GONE);
                            // Dropping popupAD makes the next exit attempt create a fresh ad
                            // object.
                            popupAD = null;
                            adDialog.dismiss();
                            if (popupContainer != null) {
                                if (popupContainer.getChildCount() > 0) {
                                    popupContainer.removeAllViews();
                                    popupContainer.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onADLeftApplication");
                        }

                        @Override
                        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                            LogUtils.d("ExitAd", "onADOpenOverlay");
                        }

                        @Override
                        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                            LogUtils.i("ExitAd", "onADCloseOverlay");
                        }
                    });
        }
        popupAD.loadAD(1);
    }

    /**
     * Measures the view with unspecified width and height specs, so the result is its preferred
     * size and not its laid-out size; returns {width, height}.
     */
    public static int[] getViewSizeOnCreate(View view) {
        int width = 0;
        int height = 0;
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // 测量View高宽
        view.measure(measureSpecWidth, measureSpecHeight);
        // 获得View宽
        width = view.getMeasuredWidth();
        // 获得View高
        height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    private void initAdDialog() {
        adDialog = new Dialog(this);
        Window window = adDialog.getWindow();
        // requestFeature must come before setContentView, as the platform requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.transparent);
        adDialog.setContentView(R.layout.dialog_ad);
        adDialog.setCancelable(false);

        WindowManager.LayoutParams wl = window.getAttributes();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Sized to 80% of the display in each direction, for example 1920×1080 gives 1536×864.
        int w = (int) (point.x * 0.8);
        int h = (int) (point.y * 0.8);
        wl.width = w;
        wl.height = h;
        window.setAttributes(wl);

        continueView = (TextView) adDialog.findViewById(R.id.btnContinue);
        quitView = (TextView) adDialog.findViewById(R.id.btnQuit);
        popupContainer = (ViewGroup) adDialog.findViewById(R.id.container);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue closes the dialog and resumes playback; popupAD is cleared so the next
                // exit loads a new ad.
                popupAD = null;
                getViewSizeOnCreate(popupContainer);
                adDialog.dismiss();
                mediaPlayer.getPlayer().start();
                playButton.setImageResource(R.mipmap.player_pause);
            }
        });
        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit empties the ad slot, hides the dialog and finishes the activity.
                popupAD = null;
                continueView.setVisibility(View.GONE);
                quitView.setVisibility(View.GONE);
                if (popupContainer != null) {
                    if (popupContainer.getChildCount() > 0) {
                        popupContainer.removeAllViews();
                        popupContainer.setVisibility(View.GONE);
                    }
                }
                adDialog.hide();
                Video2PlayerActivity.this.finish();
            }
        });
        // Not cancelable, and every key is consumed, so only Continue, Quit or the ad's own close
        // can end the dialog.
        adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Handles single taps and scrolls for the GL view once onTouch sends events to the detector.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 双击的 第二下 Touch down时触发
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            //重写此方法，处理滑动函数中的第一拍事件
            isFirstScroll = true;
            // Each new gesture resets isFirstScroll so that onScroll decides the direction and
            // side once, from the first scroll event.
            return super.onDown(e);
        }

        private boolean isHorizontalScroll; //水平包含左右滑动
        private boolean isRightSide; //只在isHorizontalScroll是false时有效
        private boolean isFirstScroll;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isLocked) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            float mOldX = e1.getRawX(), mOldY = e1.getY();
            if (isFirstScroll) {
                LogUtils.i("mOldX   :", mOldX + "---->" + screenWidth * 0.5f);
                // Horizontal if the first step moved at least as far in x as in y. The side comes
                // from where the gesture began in raw screen x.
                isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                isRightSide = (mOldX > screenWidth * 0.5f); //在右半部分屏幕
                isFirstScroll = false;
            }
            if (isHorizontalScroll) {
                // distanceX is previous minus current, so it is negative when the finger moves
                // right. With invertGesture true, moving right sends a positive value and steps
                // forward.
                if (invertGesture) {
                    seekByScroll(-distanceX);
                } else {
                    seekByScroll(distanceX);
                }
            } else {
                // distanceY is positive when the finger moves up. For example, 96 px on a 1920 px
                // screen gives 0.05. With invertGesture true, an upward drag raises volume on the
                // right and brightness on the left; false swaps the sides and the signs.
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
            // When locked, a tap only reveals the lock button and arms its auto-hide.
            if (isLocked) {
                lockButton.setVisibility(View.VISIBLE);
                if (autoPlayTask != null) {
                    autoPlayTask.start();
                }
                return true;
            }

            // Otherwise, taps toggle the controls based on the play bar's current visibility and
            // clear both overlays.
            hideOrShow(findViewById(R.id.ll_paly).getVisibility() == View.VISIBLE ? true : false);
            voiceLayout.setVisibility(View.GONE);
            powerLayout.setVisibility(View.GONE);
            return true;
        }

        private void adjustVolume(float percent) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume < 0) {
                currentVolume = 0;
            }
            LogUtils.i("voice", currentVolume + "---->" + percent + "------>" + maxVolume);
            // Any nonzero step is at least one unit. For example, with max 15, a fraction of 0.02
            // gives 0.3, which becomes +1. A fraction of exactly 0 also becomes +1.
            float change = percent * maxVolume;
            if (Math.abs(change) < 1) {
                if (change < 0) {
                    change = -1;
                } else {
                    change = 1;
                }
            }
            // The result is clamped to 0..max and shown as a percent, for example 7 of 15 gives
            // 46%; 0 shows "off" with the mute icon.
            int currentInt = (int) (currentVolume + change);
            LogUtils.i("voice voice", currentInt + "");
            if (currentInt > maxVolume) {
                currentInt = maxVolume;
            } else if (currentInt < 0) {
                currentInt = 0;
            }
            LogUtils.i("voice voice", currentInt + "");
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentInt, 0);
            currentInt = (int) (currentInt * 1.0 / maxVolume * 100);
            String voiceValue = currentInt + "%";
            if (currentInt == 0) {
                voiceValue = "off";
            }
            powerLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(currentInt == 0 ? R.mipmap.simple_player_volume_off_white_36dp : R.mipmap.simple_player_volume_up_white_36dp);
            voicePercentView.setText(voiceValue);
        }

        private void adjustBrightness(float percent) {
            brightness = getWindow().getAttributes().screenBrightness;
            // A negative window brightness means the window follows the system setting; it is
            // treated as 0.5 here. Tiny positive values are raised to 0.01.
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
            LogUtils.d(getClass().getSimpleName(), "brightness:" + brightness + ",percent:" + percent);
            powerLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            // The result is clamped to 0.01..1.0, for example 0.5 + 0.05 gives 0.55, shown as
            // "55%", and then applied to the window.
            lpa.screenBrightness = brightness + percent;
            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }
            powerPercentView.setText((int) (100 * lpa.screenBrightness) + "%");
            getWindow().setAttributes(lpa);
        }

        /**
         * 通过滑动调整视频进度
         *
         * @param scrollDistanceX
         */
        private void seekByScroll(float scrollDistanceX) {
            // Each scroll event moves the bar by exactly one percent in the drag's direction,
            // clamped to 0..100, and seeks at once. isSeeking makes ACTION_UP seek once more to
            // the final value.
            autoPlayTask.stop();
            isTouchSeeking = true;
            isSeeking = true;
            long currentPosition = mediaPlayer2.getCurrentPosition();
            long duration = mediaPlayer2.getDuration();
            int progress = (scrollDistanceX < 0 ? -1 : 1) + seekBar.getProgress();
            if (progress <= 0) {
                progress = 0;
            }
            if (progress >= 100) {
                progress = 100;
            }
            LogUtils.i("pregress", progress + "------------>" + currentPosition);
            // For example, with 600000 ms at progress 41, the preview and the seek target are both
            // 246000 ms, shown as "04:06".
            String dragTime = formatTime((int) (progress * duration * 1.0 / 100));
            LogUtils.i("darg", dragTime);
            LogUtils.i("darg", progress + "");
            currentTimeView.setText(dragTime);
            seekBar.setProgress(progress);
            mediaPlayer2.seekTo((long) (progress * duration * 1.0 / 100));
            hideOrShow(false);
        }
    }

    /**
     * 首次触摸标记
     */
    protected boolean isFirstTouch = true;

    // 进度更新任务
    {
        // Runs while the activity is constructed, before onCreate, so progressTask and
        // progressHandler exist when the timer is scheduled. The Timer thread only posts message
        // 1; the Handler, created on the constructing thread, does the view updates there.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                progressHandler.sendEmptyMessage(1);
            }
        };
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (!isTouchSeeking && !isSeeking && mediaPlayer2 != null) {
                            long currentPos = mediaPlayer2.getCurrentPosition();
                            long currentDuration = mediaPlayer2.getDuration();
                            // A zero duration (not prepared yet) shows 0 and skips the division
                            // below.
                            if (currentDuration == 0) {
                                seekBar.setProgress(0);
                                return;
                            }
                            if (currentPos < currentDuration) {
                                currentTimeView.setText(formatTime(currentPos));
                                // Position as a percent of duration, for example 90000 of 600000
                                // gives 15. At or past the end, the duration and 100 are shown.
                                seekBar.setProgress((int) (currentPos * 100 / currentDuration));
                            } else {
                                currentTimeView.setText(formatTime(currentDuration));
                                seekBar.setProgress(100);
                            }

                        }
                        break;
                }
            }
        };
    }

    /**
     * Defaults to the inverted mapping described in onScroll.
     */
    protected boolean invertGesture = true;//反转滑动手势
    /**
     * Created with the instance, so it exists before onCreate registers the listeners that call
     * it.
     */
    AutoPlayRunnable autoPlayTask = new AutoPlayRunnable();

}
