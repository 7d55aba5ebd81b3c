/*
 * Abstract full-screen landscape player that subclasses complete by building the VR library in
 * createVRLibrary. onCreate sets up the window, then binds two toggle buttons whose string states,
 * displayMode and pingMode, together choose the library's display and projection modes. startVideo
 * launches VideoPlayerActivity with the video uri as intent data, and getVideoUri reads it back.
 * Lifecycle and orientation callbacks are forwarded to the library. An optional connectivity
 * receiver resumes playback when the network returns.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asha.vrlib.MD360Renderer;
import com.asha.vrlib.MDVRLibrary;
import com.qualelio.vrplayerbox.BaseActivity;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.videoutils.MediaPlayerWrapper;
import com.qualelio.vrplayerbox.utils.NetUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.wang.avi.AVLoadingIndicatorView;

public abstract class PlayerActivity extends BaseActivity{

    /**
     * Built by the subclass during onCreate; the resume, pause, destroy and orientation callbacks
     * all forward to it.
     */
    protected MDVRLibrary vrLibrary;
    private NetRecceiver netReceiver;
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * displayMode and pingMode are the states of the two toggle buttons; they must change together
     * with the matching switch calls so the icons stay in line with the library.
     */
    private String displayMode = "2D";
    private String pingMode = "ping1";
    /**
     * Static and set by the caller before startVideo; initView reads it for the title.
     */
    public static String currentVideoName;
    public ImageView headerIcon;
    public TextView titleText;
    public ImageView mode2dVrButton;
    public ImageView pingButton;
    public ImageView playButton;
    /**
     * Created with the activity; NetRecceiver only resumes playback once it holds a player.
     */
    public MediaPlayerWrapper mediaPlayer = new MediaPlayerWrapper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(lp);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        playButton = (ImageView)findViewById(R.id.playButton);
        // The subclass hook runs before initView, so the buttons are not yet bound while
        // createVRLibrary executes.
        vrLibrary = createVRLibrary();
        initView();
        MD360Renderer.setMode("单屏");
    }

    public void initView() {
        LinearLayout headView = (LinearLayout)findViewById(R.id.ap_controller_head);
        mode2dVrButton = (ImageView)findViewById(R.id.mode_2d_vr);
        // Toggles between 2D and VR. Both buttons keep one pairing: ping1 uses DISPLAY_MODE_NORMAL
        // and ping2 uses DISPLAY_MODE_GLASS; VR always uses projection 201, while 2D uses 209 with
        // ping1 and 207 with ping2.
        mode2dVrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayMode.equals("VR")){
                    displayMode = "2D";
                    mode2dVrButton.setImageResource(R.drawable.mode_2d);
                    if ("ping1".equals(pingMode)){
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 209);
                    }else {
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 207);
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                    }
                }else if (displayMode.equals("2D")){
                    displayMode = "VR";
                    mode2dVrButton.setImageResource(R.drawable.mode_vr);
                    if ("ping1".equals(pingMode)){
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 201);
                    }else {
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 201);
                    }
                }
            }
        });
        pingButton = (ImageView)findViewById(R.id.ping_1_2);
        // Toggles between ping1 and ping2, keeps displayMode and applies the same pairing as the
        // mode button; any pingMode value other than these two strings changes nothing.
        pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pingMode.equals("ping2")){
                    pingMode = "ping1";
                    pingButton.setImageResource(R.drawable.ping_1);
                    if (displayMode.equals("VR")){
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 201);
                    }else if (displayMode.equals("2D")){
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 209);
                    }
                }else if (pingMode.equals("ping1")){
                    pingMode = "ping2";
                    pingButton.setImageResource(R.drawable.ping_2);
                    if (displayMode.equals("VR")){
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 201);
                    }else if (displayMode.equals("2D")){
                        vrLibrary.switchDisplayMode(PlayerActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                        vrLibrary.switchProjectionMode(PlayerActivity.this, 207);
                    }
                }
            }
        });
        titleText = (TextView)findViewById(R.id.ap_contoller_title);
        // Integer.parseInt throws NumberFormatException if the stored path is not a number; the
        // default "0" parses to 0.
        int choose = Integer.parseInt( SharePreferenceUtil.getString(this, "path", "0"));
        // In TV mode the path value is appended to the title: a video named "clip" with path "3"
        // shows "clip-3".
        if (SharePreferenceUtil.getString(this, "isTV", "0").equals("1")){
            titleText.setText(currentVideoName+"-"+choose);
        }else {
            titleText.setText(currentVideoName);
        }

    }

    /**
     * Always launches VideoPlayerActivity; videoId may be null, and LocationActivity passes null.
     */
    public static void startVideo(Context context, Uri uri, String videoId){
        start(context, uri, videoId, VideoPlayerActivity.class);
    }

    /**
     * The uri travels as the intent data, which getVideoUri reads back; videoId goes in the
     * "videoId" extra.
     */
    public static void start(Context context, Uri uri, String videoId, Class<? extends Activity> activityClass){
        Intent intent = new Intent(context,activityClass);
        intent.setData(uri);
        intent.putExtra("videoId", videoId);
        context.startActivity(intent);
    }

    protected abstract MDVRLibrary createVRLibrary();

    /**
     * Applies the start-up mode for VideoPlayerActivity.videoFormat. Formats 0 and 1 only set the
     * normal display. Format 2 also switches the projection and interactive modes and sets the
     * toggles and icons to VR with ping2, so the next button tap starts from the matching state;
     * for that case initView must already have bound the buttons.
     */
    public MDVRLibrary getVRLibrary() {
        if (VideoPlayerActivity.videoFormat == 0) {
            vrLibrary.switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_NORMAL);
        }
        if (VideoPlayerActivity.videoFormat == 1) {
            vrLibrary.switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_NORMAL);
        }
        if (VideoPlayerActivity.videoFormat == 2) {
            vrLibrary.switchProjectionMode(this, 201);
            vrLibrary.switchInteractiveMode(this, 5);
            vrLibrary.switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_GLASS);
            pingMode = "ping2";
            pingButton.setImageResource(R.drawable.ping_2);
            displayMode = "VR";
            mode2dVrButton.setImageResource(R.drawable.mode_vr);
        }
        return vrLibrary;
    }

    @Override
    protected void onResume() {
        super.onResume();
        vrLibrary.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        vrLibrary.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // netReceiver is set only by regiestNetWork, so unregistering is skipped when no receiver
        // was registered.
        vrLibrary.onDestroy();
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    /**
     * hide the system bars.
     */
    protected void hideSystemUi() {
        // Between Honeycomb and KitKat, both excluded, a raw flag value is set. KitKat and later
        // use sticky immersive mode, so bars revealed by a swipe hide again on their own.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        vrLibrary.onOrientationChanged(this);//设置角度
    }

    protected Uri getVideoUri(){
        Intent intent = getIntent();
        // Returns null when the activity was started without intent data.
        if (intent != null && intent.getData() != null) {
            return intent.getData();
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getVideoUri calls see the new uri instead of the one from
        // launch.
        setIntent(intent);
    }

    /**
     * 隐藏加载动画
     */
    public void cancelBusy() {
        // Both busy and cancelBusy change the view's visibility and also call the indicator's own
        // show or hide.
        findViewById(R.id.progress).setVisibility(View.GONE);
        ((AVLoadingIndicatorView)findViewById(R.id.progress)).hide();
    }

    /**
     * 显示加载动画
     */
    public void busy() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((AVLoadingIndicatorView)findViewById(R.id.progress)).show();
    }

    /**
     * 注册网络监听
     */
    public void regiestNetWork() {

        // Listens for the standard connectivity-change broadcast; onDestroy unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_ACTION);
        netReceiver = new NetRecceiver();
        this.registerReceiver(netReceiver, filter);
    }

    class NetRecceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any connectivity change that reports a non-zero network type resumes playback;
            // changes that report no network do nothing here.
            if (action.equals(CONNECTIVITY_ACTION)) {
                if (NetUtils.getNetWorkType(context) != 0) {// 网络恢复
                    if (mediaPlayer.getPlayer() == null) return;
                    // Seeks to the current position and then starts, so playback resumes where it
                    // stopped; the pause icon then shows that it is playing.
                    mediaPlayer.getPlayer().seekTo(mediaPlayer.getPlayer().getCurrentPosition());
                    mediaPlayer.getPlayer().start();
                    playButton.setImageResource(R.mipmap.player_pause);
                }
            }
        }

    }
}
