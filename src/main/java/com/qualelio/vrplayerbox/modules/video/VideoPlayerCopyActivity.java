/*
 * Plays a remote 360-degree video through a player wrapper whose output surface comes from a VR
 * rendering library bound to the GL view, with a native express ad shown first. onCreate
 * initialises the player and calls refreshAd, which hides the GL view and controls and requests
 * one ad. onNoAD or onADLoaded then opens and prepares the video URI, and onADClosed reveals the
 * view and controls. initialPauseDone, shared by the prepared listener, onNoAD and onADClosed,
 * decides whether the first prepare pauses so playback starts only after the ad is gone. A timer
 * task polls the position every 300 ms into the seek bar, and in TV mode the next button asks the
 * server for the next part's URL and relaunches a player activity.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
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
import com.qualelio.vrplayerbox.modules.video.videoutils.MediaPlayerWrapper;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.StringUtil;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player screen that also acts as the listener for its own pre-roll native ad, so the ad callbacks
 * below drive when the video becomes visible and starts.
 */
@Deprecated
public class VideoPlayerCopyActivity extends PlayerActivity implements NativeExpressAD.NativeExpressADListener {
    /**
     * Read only by nextPath: in TV mode with no later part left, true finishes the activity
     * instead of showing a toast.
     */
    boolean finishAfterPlay = false;

    private static final String TAG = "VideoPlayerActivity";
    private GLSurfaceView glView;

    private SeekBar seekBar;

    /**
     * Static, so the format written in getPathRealUrlProcess outlives this instance, which
     * finishes right after starting the next player.
     */
    public static int videoFormat = 0;

    private TextView progressText;
    private TextView durationText;

    /**
     * Playback position in whole seconds, in the same unit as the seek bar progress.
     */
    private int currentPosition;
    /**
     * Total length in whole seconds, e.g. 125400 ms becomes 125; the seek bar max is set to this
     * value.
     */
    private int duration;
    /**
     * Single background thread that runs the progress tasks; cancelled for good in onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask progressTask;
    private Handler handler = new Handler();
    private boolean prepared = false;
    /**
     * True while the user drags the thumb, so onProgressChanged leaves the seek to
     * onStopTrackingTouch.
     */
    private boolean trackingTouch = false;

    /**
     * Posted to the main handler because the progress task runs on the timer thread and views must
     * be changed on the UI thread.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        public void run() {
            if (duration != 0) {
                progressText.setText(StringUtil.transToTime(currentPosition));
            }
        }
    };

    private TextView continueButton;


    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Binds the VR library to gl_view with touch plus motion control, pinch zoom from 1x to 8x, a
     * custom projection factory and barrel distortion off by default at scale 0.95.
     */
    @Override
    protected MDVRLibrary createVRLibrary() {

        return MDVRLibrary.with(this)
                .displayMode(102)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
                .projectionMode(207)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // Gives the library's surface to the player, so decoded frames are drawn
                        // through the VR projection.
                        mediaPlayer3.setSurface(surface);
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // Plain motion mode gets its own message; every other unsupported mode
                        // shows its numeric value.
                        String tip = mode == MDVRLibrary.INTERACTIVE_MODE_MOTION
                                ? "onNotSupport:MOTION"
                                : "不支持陀螺仪:" + String.valueOf(mode);
                        Toast.makeText(VideoPlayerCopyActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .directorFactory(new MD360DirectorFactory() {
                    @Override
                    public MD360Director createDirector(int index) {
                        // Each director the factory builds starts with a pitch of 90.
                        return MD360Director.builder().setPitch(90).build();
                    }
                })
                .projectionFactory(new CustomProjectionFactory())
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false).setScale(0.95f))
                .build(R.id.gl_view);
    }


    private ImageView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before refreshAd creates the first ad object.
        MultiProcessFlag.setMultiProcess(true);


        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progress);
        glView = (GLSurfaceView) findViewById(R.id.gl_view);

        // Must run before refreshAd, because the ad callbacks open and prepare the video through
        // this wrapper.
        mediaPlayer3.init();

        // The video is not opened here; it is opened only once the pre-roll ad loads or fails.
        refreshAd();

        mediaPlayer3.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {

                // If the ad is still up when preparation finishes, the player is held paused and
                // onADClosed starts it later; if the ad already closed or never came, the flag is
                // set and playback runs on.
                if (!initialPauseDone) {
                    mediaPlayer3.getPlayer().pause();
                    initialPauseDone = true;
                }

                // Gates both seek bar handlers, so drags before preparation do nothing.
                prepared = true;
                cancelBusy();

                playButton.setImageResource(R.mipmap.player_pause);

                // Milliseconds to seconds, e.g. 90500 becomes 90; the seek bar works in these
                // seconds.
                duration = (int) (mediaPlayer3.getPlayer().getDuration() / 1000);

                seekBar.setMax(duration);
                durationText.setText(StringUtil.transToTime(duration));
                // Reads the position every tick and mirrors it into the seek bar; the label change
                // goes through the handler.
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer3.getPlayer() != null) {
                            currentPosition = (int) mediaPlayer3.getPlayer().getCurrentPosition() / 1000;
                            seekBar.setProgress(currentPosition);
                            handler.post(updateTimeRunnable);
                        }
                    }
                };
                // First run happens at once, then every 300 ms until the task is cancelled.
                timer.schedule(progressTask, 0, 300);
                if (getVRLibrary() != null) {
                    getVRLibrary().notifyPlayerChanged();
                }
            }
        });

        progressText = (TextView) findViewById(R.id.jindu_tv);
        durationText = (TextView) findViewById(R.id.changdu_tv);
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user changes act here. The progress task is cancelled so the timer does not
                // move the thumb back while dragging. The label follows the thumb, and the busy
                // indicator stays up until the seek is issued. Key changes get no tracking
                // callbacks, so they seek at once.
                if (prepared && fromUser == true) {
                    busy();
                    if (progressTask != null) {
                        progressTask.cancel();
                    }
                    if (duration != 0) {
                        progressText.setText(StringUtil.transToTime(progress));
                    }
                    if (!trackingTouch) {
                        onStopTrackingTouch(seekBar);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingTouch = false;
                if (prepared && mediaPlayer3.getPlayer() != null) {
                    // Duration is read again before seeking; the seek target is in milliseconds,
                    // so progress 42 seeks to 42000.
                    duration = (int) (mediaPlayer3.getPlayer().getDuration() / 1000);
                    mediaPlayer3.getPlayer().seekTo(seekBar.getProgress() * 1000);
                    cancelBusy();

                    // A new task is built because a cancelled TimerTask cannot be scheduled again;
                    // Timer throws IllegalStateException for it.
                    progressTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (mediaPlayer3.getPlayer() != null) {
                                currentPosition = (int) mediaPlayer3.getPlayer().getCurrentPosition() / 1000;
                                VideoPlayerCopyActivity.this.seekBar.setProgress(currentPosition);
                                handler.post(updateTimeRunnable);
                            }
                        }
                    };
                    timer.schedule(progressTask, 0, 300);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also requests an interstitial ad, and resuming closes any interstitial
                // still on screen.
                if (mediaPlayer3.getPlayer().isPlaying()) {
                    mediaPlayer3.getPlayer().pause();
                    loadInterstitialAd();
                    playButton.setImageResource(R.mipmap.player_play_highlight);
                } else {
                    mediaPlayer3.getPlayer().start();
                    playButton.setImageResource(R.mipmap.player_pause);
                    closeInterstitialAd();
                }
            }
        });

        nextButton = (ImageView) findViewById(R.id.nextButton);

        // Preference "1" shows the next-part button, "2" hides it, and any other value leaves the
        // layout's default visibility.
        String isTV = SharePreferenceUtil.getString(this, "isTV", "0");

        if ("1".equals(isTV)) {
            nextButton.setVisibility(View.VISIBLE);
        } else if ("2".equals(isTV)) {
            nextButton.setVisibility(View.GONE);

        }
        // Clicks within two seconds of the last accepted one are dropped, so one press cannot
        // request the next part twice.
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                nextPath();
            }
        });

        // The back icon opens the exit dialog instead of leaving directly.
        headerIcon = (ImageView) findViewById(R.id.ap_controller_back);

        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * The preference values are stored as strings and parsed here, so a non-numeric value throws
     * NumberFormatException. For example, path "2" with totalPath "5" requests part 3, and "3" is
     * stored once the server returns its URL. Once path reaches totalPath, the activity finishes
     * only when finishAfterPlay is set; otherwise a toast is shown.
     */
    public void nextPath() {

        String totalPath = SharePreferenceUtil.getString(this, "totalPath", "1");
        String path = SharePreferenceUtil.getString(this, "path", "0");
        String isTV = SharePreferenceUtil.getString(this, "isTV", "0");

        // Both branches require TV mode; outside it every press only shows the toast.
        if ("1".equals(isTV) && Integer.parseInt(path) < Integer.parseInt(totalPath)) {
            int pathIndex = Integer.parseInt(path) + 1;
            String nextPathIndex = "" + pathIndex;

            getPathRealUrlProcess(nextPathIndex);
        } else if ("1".equals(isTV) && finishAfterPlay){
            finish();
        } else {
            ToastUtil.showLongToast(this, "没有播放任务");
        }
    }

    /**
     * Posts video_id, the requested part and type "2" with a bearer header; on success it stores
     * the part, sets videoFormat and hands off to a new player activity.
     */
    public void getPathRealUrlProcess(final String path) {


        // TreeMap keeps the form parameters sorted by key.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("video_id", SharePreferenceUtil.getString(this, "video_id", "0"));
        params.put("part", path);

        params.put("type", "2");

        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();

        Map<String, String> header = new HashMap<String, String>();
        // A missing access token still sends the header, as "Bearer " with nothing after it.
        header.put("Authorization", "Bearer " + (loginUserInfo.getAccessToken() == null ? "" : loginUserInfo.getAccessToken()));

        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/play/realurl", params, header, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
                LogUtils.d("CXL", "onRequestBefore: " + "getPathRealUrlProcess");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // A failure only logs; the stored part number is unchanged, so the next press asks
                // for the same part again.
                LogUtils.d("CXL", "onFailure: " + "getPathRealUrlProcess");
            }

            @Override
            public void onSuccess(Response response, Object response_obj) {
                // Only ret == 0 acts. Any other ret, a missing data object or a parse error is
                // silently ignored, and the stored part number stays. videoFormat and the part
                // number are set before the next player activity starts, then playback is
                // reported and this activity finishes.
                try {
                    JSONObject response_obj_json = new JSONObject((String) response_obj);
                    if (response_obj_json.optInt("ret") == 0) {
                        JSONObject data = response_obj_json.getJSONObject("data");
                        // The part is saved only after the server answers ret 0, so failed lookups
                        // never advance the sequence.
                        SharePreferenceUtil.putString(VideoPlayerCopyActivity.this, "path", path);
                        videoFormat = data.optInt("format");
                        PlayerActivity.startVideo(VideoPlayerCopyActivity.this, android.net.Uri.parse(data.optString("url")), SharePreferenceUtil.getString(VideoPlayerCopyActivity.this, "video_id", "0"));
                        reportPlayback();
                        finish();

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                LogUtils.d("CXL", "onError: " + "getPathRealUrlProcess");

            }
        });
    }

    /**
     * 上报视频播放结果接口
     */
    private void reportPlayback() {

        // Reports this video_id with a fixed video_type and device_type and the app's device UUID.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("video_type", "2");

        params.put("video_id", SharePreferenceUtil.getString(VideoPlayerCopyActivity.this, "video_id", "0"));
        params.put("device_id", VRApplication.getApp().getDeviceUuid());
        params.put("device_type", "1");

        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", "Bearer " + (loginUserInfo.getAccessToken() == null ? "" : loginUserInfo.getAccessToken()));

        // Every callback discards the outcome, and nothing in this activity depends on the report.
        OkHttpHelper.getinstance().post(this, "https://api.videoservice.example/api/play/report", params, header, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Response response, Object response_obj) {
                try {
                    JSONObject response_obj_json = new JSONObject((String) response_obj);
                    response_obj_json.optInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {

            }
        });
    }

    /**
     * Interstitial ad, created on first use and reused for each later pause.
     */
    InterstitialAD iad;

    /**
     * Lazy creation: only the first call builds the object; later calls return the same one.
     */
    private InterstitialAD getInterstitialAd() {
        if (this.iad == null) {
            this.iad = new InterstitialAD(this, Define.APP_ID_D, Define.APP_ID_H);
        }
        return this.iad;
    }

    /**
     * Replaces the listener on each call, loads an ad, shows it as soon as it arrives, and
     * restarts playback with the pause icon when the user closes it.
     */
    private void loadInterstitialAd() {
        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                LogUtils.i("AD_DEMO", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                LogUtils.i("AD_DEMO", "onADReceive");
                iad.show();
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                mediaPlayer3.getPlayer().start();
                playButton.setImageResource(R.mipmap.player_pause);
            }
        });
        // iad is non-null here because getInterstitialAd assigned it on the line above.
        iad.loadAD();
    }

    /**
     * Only acts if an interstitial was ever created; otherwise there is nothing to close.
     */
    private void closeInterstitialAd(){
        if (iad != null){
            iad.closePopupWindow();
        }
    }

    /**
     * Holds the pre-roll ad view; emptied and hidden in onADClosed.
     */
    private ViewGroup adContainer;
    /**
     * Created once in refreshAd and reused on later calls.
     */
    private NativeExpressAD nativeAd;
    /**
     * The ad view currently rendered; destroyed when replaced and in onDestroy.
     */
    private NativeExpressADView adView;

    /**
     * Shows the busy indicator and hides the player controls and GL view before requesting one
     * full-width ad, so nothing of the video shows until an ad callback decides.
     */
    public void refreshAd() {
        busy();
        findViewById(R.id.ll_paly).setVisibility(View.GONE);

        glView.setVisibility(View.GONE);
        adContainer = (ViewGroup) findViewById(R.id.container);
        if (nativeAd == null) {
            ADSize adSize = new ADSize(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            nativeAd = new NativeExpressAD(this, adSize, Define.APP_ID_D, Define.APP_ID_I, this);
        }
        nativeAd.loadAD(1);

        // The manual close hides both close views and takes the same path as a normal ad close.
        findViewById(R.id.real_close_ad).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.real_close_ad).setVisibility(View.GONE);
                findViewById(R.id.close_ad).setVisibility(View.GONE);
                onADClosed(adView);
            }
        });
    }

    /**
     * No ad means no pre-roll, so the flag is set before preparing and the prepared listener will
     * not pause the video.
     */
    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
        cancelBusy();
        initialPauseDone = true;
        Uri videoUri = getVideoUri();
        if (videoUri != null) {
            // View and controls are revealed here directly, since onADClosed will not be called on
            // this path.
            glView.setVisibility(View.VISIBLE);
            mediaPlayer3.openRemoteFile(videoUri.toString());
            mediaPlayer3.prepare();
        }
        loadingIndicator.setVisibility(View.GONE);

        headerIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        mode2dVrButton.setVisibility(View.VISIBLE);
        pingButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);
    }

    /**
     * The video is opened while the ad is on screen, so it can prepare behind it; onADClosed shows
     * it later.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogUtils.i(TAG, "onADLoaded: " + adList.size());


        loadingIndicator.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
        Uri videoUri = getVideoUri();
        if (videoUri != null) {
            mediaPlayer3.openRemoteFile(videoUri.toString());
            mediaPlayer3.prepare();
        }
        // Any earlier ad view is destroyed before the container is reused, and old children are
        // removed so only the new ad stays.
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // Only the first ad of the list is shown, matching the count of one requested in
        // refreshAd.
        adView = adList.get(0);
        adView.render();
        adContainer.addView(adView);
    }

    /**
     * Common exit from the pre-roll: the close button, render failure, a click, and the return
     * after a click all end here. The argument is not used.
     */
    @Override
    public void onADClosed(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADClosed");

        // The container is cleared and hidden only when it holds an ad view.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }

        glView.setVisibility(View.VISIBLE);
        // If the video already prepared and was held paused, it starts now; otherwise the flag is
        // set so the coming prepare does not pause, and the busy indicator shows until then.
        if (initialPauseDone) {
            mediaPlayer3.getPlayer().start();
        } else {
            busy();
            initialPauseDone = true;
        }


        headerIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        mode2dVrButton.setVisibility(View.VISIBLE);
        pingButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_paly).setVisibility(View.VISIBLE);

    }

    /**
     * A render failure is treated like a close, so the video is revealed anyway.
     */
    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogUtils.i(TAG, "onRenderFail");
        cancelBusy();
        onADClosed(adView);
    }

    /**
     * The close views appear only after the ad has actually rendered.
     */
    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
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
     * Set when the ad is clicked and consumed once in onResume.
     */
    boolean adClicked = false;

    /**
     * A click closes the pre-roll at once, passing the stored adView; onADClosed ignores its
     * argument anyway.
     */
    @Override
    public void onADClicked(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADClicked");
        adClicked = true;
        findViewById(R.id.close_ad).setVisibility(View.GONE);
        findViewById(R.id.real_close_ad).setVisibility(View.GONE);
        onADClosed(this.adView);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADLeftApplication");
        mediaPlayer3.pause();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADCloseOverlay");
    }

    /**
     * Shared player wrapper used by the surface callback, the ad callbacks, the controls and the
     * lifecycle methods.
     */
    private MediaPlayerWrapper mediaPlayer3 = new MediaPlayerWrapper();

    /**
     * True once the pause-on-first-prepare decision has been made; see the prepared listener and
     * onADClosed.
     */
    private boolean initialPauseDone = false;


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resumes the player and analytics; after an ad click took the user away, onADClosed runs
     * again on return, which restarts playback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mediaPlayer3.resume();

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        if (adClicked) {
            adClicked = false;
            onADClosed(adView);
        }
    }

    /**
     * Pauses the underlying player directly, in addition to the wrapper pause done in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mediaPlayer3.getPlayer().pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer3.pause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * The progress task and timer are cancelled before the player is destroyed, so no tick reads a
     * destroyed player; both ad views are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressTask != null) {
            progressTask.cancel();
        }
        timer.cancel();
        mediaPlayer3.destroy();
        if (adView != null) {
            adView.destroy();
        }
        if (dialogAdView != null) {
            dialogAdView.destroy();
        }
    }


    /**
     * While the pre-roll container is visible, back and home get the default handling; otherwise
     * they open the exit dialog and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (findViewById(R.id.container).getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            } else {
                showExitDialog();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ad container inside the exit dialog; found anew on each showExitDialog call.
     */
    private ViewGroup dialogAdContainer;

    /**
     * 显示退出弹窗
     */
    private void showExitDialog() {

        // The dialog is built hidden and shown only from the ad callbacks below, once the ad
        // renders, fails to render or is missing.
        final Dialog dialog = new Dialog(this);

        Window mWindow = dialog.getWindow();
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);

        dialog.setContentView(R.layout.dialog_ad);
        // Not cancelable, and the key listener swallows every key, so only the two buttons or an
        // ad close dismiss it.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = mWindow.getAttributes();
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);

        // The dialog takes 80% of the screen in each direction, e.g. 1920x1080 gives 1536x864.
        int mScreenWidth = (int) (size.x * 0.8);
        //获取屏幕的高
        int mScreenHeight = (int) (size.y * 0.8);
        params.width = mScreenWidth;
        params.height = mScreenHeight;
        mWindow.setAttributes(params);
        continueButton = (TextView) dialog.findViewById(R.id.btnContinue);
        // The icon shows the paused state because the video is paused a few lines below.
        playButton.setImageResource(R.mipmap.player_play_highlight);
        quitButton = (TextView) dialog.findViewById(R.id.btnQuit);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue drops the ad object, dismisses the dialog and restarts playback with
                // the pause icon.
                dialogNativeAd = null;
                getViewSizeOnCreate(dialogAdContainer);
                dialog.dismiss();
                mediaPlayer3.getPlayer().start();
                playButton.setImageResource(R.mipmap.player_pause);
            }
        });
        //退出播放
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit hides the buttons, clears any ad view from the container, dismisses the
                // dialog and finishes the activity.
                dialogNativeAd = null;
                continueButton.setVisibility(View.GONE);
                quitButton.setVisibility(View.GONE);
                if (dialogAdContainer != null && dialogAdContainer.getChildCount() > 0) {
                    dialogAdContainer.removeAllViews();
                    dialogAdContainer.setVisibility(View.GONE);
                }
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.hide();
        // Playback pauses while the exit ad loads and the dialog is up.
        mediaPlayer3.getPlayer().pause();

        dialogAdContainer = (ViewGroup) dialog.findViewById(R.id.container);
        // Because the field is cleared just before the check, each call builds a new dialog ad
        // object.
        dialogNativeAd = null;
        if (dialogNativeAd == null) {
            DensityUtil.px2dip(this, mScreenWidth);
            DensityUtil.px2dip(this, mScreenHeight);
            // Fixed width of 450 with content height.
            ADSize adSize = new ADSize(450, FrameLayout.LayoutParams.WRAP_CONTENT);
            dialogNativeAd = new NativeExpressAD(this, adSize, Define.APP_ID_D, Define.APP_ID_K, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError error) {
                    // Without an ad the dialog still shows, with just the two buttons.
                    continueButton.setVisibility(View.VISIBLE);
                    quitButton.setVisibility(View.VISIBLE);
                    dialog.show();
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> adList) {
                    // The buttons become visible at once, but the dialog itself shows only when
                    // rendering succeeds or fails.
                    continueButton.setVisibility(View.VISIBLE);
                    quitButton.setVisibility(View.VISIBLE);
                    // Any earlier dialog ad view is destroyed and old children removed before
                    // adding the new one.
                    if (dialogAdView != null) {
                        dialogAdView.destroy();
                    }
                    if (dialogAdContainer.getVisibility() != View.VISIBLE) {
                        dialogAdContainer.setVisibility(View.VISIBLE);
                    }
                    if (dialogAdContainer.getChildCount() > 0) {
                        dialogAdContainer.removeAllViews();
                    }
                    dialogAdView = adList.get(0);
                    dialogAdView.render();
                    dialogAdContainer.addView(dialogAdView);
                }

                @Override
                public void onRenderFail(NativeExpressADView adView) {
                    continueButton.setVisibility(View.VISIBLE);
                    quitButton.setVisibility(View.VISIBLE);
                    dialog.show();
                }

                @Override
                public void onRenderSuccess(NativeExpressADView adView) {
                    dialog.show();
                }

                @Override
                public void onADExposure(NativeExpressADView adView) {
                    LogUtils.d("jdoe", "onADExposure");
                }

                @Override
                public void onADClicked(NativeExpressADView adView) {
                }

                @Override
                public void onADClosed(NativeExpressADView adView) {
                    // Closing the dialog ad hides the buttons, dismisses the dialog and clears the
                    // container; playback is not restarted here.
                    continueButton.setVisibility(View.GONE);
                    quitButton.setVisibility(View.GONE);
                    dialogNativeAd = null;
                    dialog.dismiss();
                    if (dialogAdContainer != null && dialogAdContainer.getChildCount() > 0) {
                        dialogAdContainer.removeAllViews();
                        dialogAdContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView adView) {
                    LogUtils.d("jdoe", "onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    LogUtils.d("jdoe", "onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    LogUtils.i(TAG, "onADCloseOverlay");
                }
            });
        }
        // Requests one ad; the callbacks above decide when the dialog appears.
        dialogNativeAd.loadAD(1);
    }

    /**
     * Measures with UNSPECIFIED specs, so the view reports its natural size, not one limited by
     * its parent; returns width and height in pixels.
     */
    public static int[] getViewSizeOnCreate(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    /**
     * Quit button of the current exit dialog, replaced on each showExitDialog call.
     */
    private TextView quitButton;


    /**
     * Dialog ad object, rebuilt on each showExitDialog call and cleared when the dialog closes.
     */
    private NativeExpressAD dialogNativeAd;
    /**
     * Rendered dialog ad view; destroyed when replaced and in onDestroy.
     */
    private NativeExpressADView dialogAdView;

    /**
     * 防止View 重复点击, 例如使用在{@code Button};
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        /**
         * Minimum gap in milliseconds between two accepted clicks.
         */
        public static final int CLICK_INTERVAL = 2000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {

            // A click passes only if more than 2000 ms have passed since the last accepted one;
            // the first always passes since lastClickTime starts at 0. Accepted at 10000, a click
            // at 11500 is dropped and one at 12001 passes; dropped clicks do not restart the
            // window.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > CLICK_INTERVAL) {
                lastClickTime = currentTime;
                onSingleClick(v);
            }
        }

        protected abstract void onSingleClick(View v);
    }
}
