/*
 * Wraps a BDCloudMediaPlayer with its own playback status and with cached settings, so each
 * setting reaches both the live player and any player built later. The call order is: construct;
 * call init(), which requests audio focus and builds the player; set listeners and a data source;
 * then call prepare(), which attaches the stored listeners and starts async preparation. When
 * preparation finishes, onPrepared marks the status prepared, starts playback and then notifies
 * the caller's listener. destroy() stops, releases and drops the player and gives up audio focus.
 */
package com.qualelio.vrplayerbox.modules.video.videoutils;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Surface;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 *
 * 视频播放器的封装，只还原所需要的功能
 */
public class MediaPlayerWrapperCopy implements IMediaPlayer.OnPreparedListener {
	/**
	 * Status values; start, pause, stop and prepare each act only from certain of these states and
	 * then move to the next one.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public final static int STATE_STOPPED = 5;
	public static final int WAKE_MODE_PARTIAL = 1;
	public static final int WAKE_MODE_FULL = 2;
	public static final int WAKE_MODE_SCREEN_BRIGHT = 3;
	private static final String LOG_TAG = "MediaPlayerWrapper";
	protected BDCloudMediaPlayer player;
	IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	IMediaPlayer.OnCompletionListener completionListener;
	IMediaPlayer.OnErrorListener errorListener;
	IMediaPlayer.OnInfoListener infoListener
			;
	IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private int status = STATE_IDLE;
	private boolean autoPlay = true;
	/**
	 * One-shot start position where -1 means already used; the initial 0 passes the > -1 test in
	 * createPlayer, so a new player is told to start at 0.
	 */
	private long initPlayPosition = 0;
	private int wakeMode = 0;
	/**
	 * -1 means unset, and createPlayer applies the volume only when both sides have been set.
	 */
	private float leftVolume = -1, rightVolume = -1;
	private boolean useApmDetect = false;
	/**
	 * Unset markers differ: maxProbeTime uses -1, so 0 is a real value, while probe size and cache
	 * size treat 0 as unset.
	 */
	private int maxProbeTime = -1, maxProbeSize = 0, maxCacheSizeInBytes = 0;
	private boolean looping = false;
	private int bufferSizeInBytes = 0;
	/**
	 * Three-way flag: -1 unset, 0 off, 1 on, written by toggleFrameChasing.
	 */
	private int frameChasing = -1;
	private float speed = 1.0f;
	private int bufferTimeInMs = 0;
	/**
	 * The caller's listener; it runs after this wrapper's own onPrepared has updated the status
	 * and started playback.
	 */
	private IMediaPlayer.OnPreparedListener preparedListener;

	private boolean cacheInfoEnabled = true;
	Context context;
	private Uri dataUri;
	private Map<String, String> headers;

	public MediaPlayerWrapperCopy(Context context) {
		this.context = context;
	}

	public void init() {
		// init resets the status to idle, so a following prepare() is allowed to start preparing.
		setmStatus(STATE_IDLE);
		( (AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		player = createPlayer();
		player.setOnPreparedListener(this);
		// Placeholder info listener that handles nothing; prepare() replaces it with the stored
		// infoListener.
		player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
				return false;
			}
		});
	}

	/**
	 * Applies each cached setting only when it differs from its unset marker, so the library
	 * defaults stay in place otherwise; logging, decode mode 0 and speed (default 1.0f) are set on
	 * every new player.
	 */
	public BDCloudMediaPlayer createPlayer() {
		BDCloudMediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new BDCloudMediaPlayer(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.setLogEnabled(true);
		mediaPlayer.setDecodeMode(0);
		if (initPlayPosition > -1) {
			mediaPlayer.setInitPlayPosition(initPlayPosition);
			// Marks the start position as used so that a later player does not seek to it again.
			initPlayPosition = -1;
		}
		if (wakeMode > 0) {
			mediaPlayer.setWakeMode(context, wakeMode);
		}
		if (leftVolume > -1 && rightVolume > -1) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}
		if (useApmDetect) {
			mediaPlayer.setUseApmDetect(useApmDetect);
		}
		if (bufferTimeInMs > 0) {
			mediaPlayer.setBufferTimeInMs(bufferTimeInMs);
		}
		if (maxProbeTime >= 0) {
			mediaPlayer.setMaxProbeTime(maxProbeTime);
		}
		if (maxProbeSize > 0) {
			mediaPlayer.setMaxProbeSize(maxProbeSize);
		}
		if (maxCacheSizeInBytes > 0) {
			mediaPlayer.setMaxCacheSizeInBytes(maxCacheSizeInBytes);
		}
		if (looping) {
			mediaPlayer.setLooping(looping);
		}
		if (bufferSizeInBytes > 0) {
			mediaPlayer.setBufferSizeInBytes(bufferSizeInBytes);
		}
		if (frameChasing >= 0) {
			mediaPlayer.toggleFrameChasing(frameChasing == 1);
		}
		mediaPlayer.setSpeed(speed);
		return mediaPlayer;
	}

	public BDCloudMediaPlayer getPlayer() {
		return player;
	}

	/*
    状态码
     */
	public void setmStatus(int mStatus) {
		this.status = mStatus;
	}

	public int getStatus() {
		return status;
	}

	/*
	设置surface
	 */
	public void setSurface(Surface surface) {
		// The null check makes this a no-op before init() or after destroy().
		IMediaPlayer mp = getCurrentMediaPlayer();
		if (mp != null) {
			mp.setSurface(surface);
		}
	}

	/*
	设置数据源
	根据文件名
	 */
	public void setDataSource(String filename) {

		try {

			// Needs init() first, because the player is dereferenced here; the string is parsed as
			// a URI and sent with the stored headers.
			player.setDataSource(context, Uri.parse(filename), headers);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	打开远程文件
	 */
	public void openRemoteFile(String filename) {
		try {
			// Hands the raw string to the player with no headers, unlike setDataSource.
			player.setDataSource(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listeners are only stored here and reach the player in prepare(), so a listener set after
	 * prepare() has no effect until prepare() is called again.
	 */
	public void setmOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public void setmOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
		this.videoSizeChangedListener = listener;
	}

	public void setmOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setmOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		this.errorListener = listener;
	}

	public void setmOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		this.infoListener = listener;
	}

	public void setmOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		this.bufferingUpdateListener = listener;
	}

	public void prepare() {
		if (player != null) {

			// Re-registers this wrapper so that onPrepared keeps the status in step whatever
			// listener was set before.
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(videoSizeChangedListener);
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
			player.setOnInfoListener(infoListener);
			player.setOnBufferingUpdateListener(bufferingUpdateListener);
			// Looping follows the value stored by setLooping.
			player.setLooping(looping);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setScreenOnWhilePlaying(true);


			//准备
			if (status == STATE_IDLE || status == STATE_STOPPED) {
				// Only idle or stopped may prepare; a second call while preparing or playing is
				// ignored, so prepareAsync is not issued twice.
				player.prepareAsync();
				status = STATE_PREPARING;
			}
		}
	}

	public void stop() {
		// A prepared but not yet started player is not stopped, so its status stays prepared.
		if (player != null && (status == STATE_PLAYING || status == STATE_PAUSED)) {
			player.stop();
			status = STATE_STOPPED;
		}
	}

	/**
	 * Same as start(): it acts only from prepared or paused.
	 */
	public void resume() {
		start();
	}

	public void start() {
		if (player == null) {
			return;
		}
		if (status == STATE_PREPARED || status == STATE_PAUSED) {
			player.start();
			status = STATE_PLAYING;
		}
	}

	public void pause() {
		if (player == null) {
			return;
		}
		// Requires both the player's own report and the wrapper's status, so a pause while
		// preparing or stopped does nothing.
		if (player.isPlaying()&&status==STATE_PLAYING) {
			player.pause();
			status = STATE_PAUSED;
		}
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		// The status is set before start() so that its prepared check passes, which makes every
		// successful preparation start playback at once.
		status = STATE_PREPARED;
		start();
		if (preparedListener != null) {
			preparedListener.onPrepared(iMediaPlayer);
		}
	}

	public void destroy() {
		// stop() runs first while the player still exists; after player is set to null, the
		// methods that check for null do nothing.
		stop();
		if (player != null) {
			player.setSurface(null);
			player.release();
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
			player = null;
		}
	}

	/**
	 * Each setter below stores the value for future players made by createPlayer and also applies
	 * it at once if a player exists.
	 */
	public void setBufferTimeInMs(int ms) {
		bufferTimeInMs = ms;
		if (player != null) {
			player.setBufferTimeInMs(bufferTimeInMs);
		}
	}

	public void setBufferSizeInBytes(int size) {
		bufferSizeInBytes = size;
		if (player != null) {
			player.setBufferSizeInBytes(bufferSizeInBytes);
		}
	}

	public void setLooping(boolean isLooping) {
		looping = isLooping;
		if (player != null) {
			player.setLooping(looping);
		}
	}

	public void setMaxCacheSizeInBytes(int size) {
		maxCacheSizeInBytes = size;
		if (player != null) {
			player.setMaxCacheSizeInBytes(maxCacheSizeInBytes);
		}
	}

	public void setMaxProbeSize(int size) {
		maxProbeSize = size;
		if (player != null) {
			player.setMaxProbeSize(maxProbeSize);
		}
	}

	public void setMaxProbeTime(int ms) {
		maxProbeTime = ms;
		if (player != null) {
			player.setMaxProbeTime(maxProbeTime);
		}
	}

	public void setUseApmDetect(boolean use) {
		useApmDetect = use;
		if (player != null) {
			player.setUseApmDetect(useApmDetect);
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		if (player != null) {
			player.setVolume(this.leftVolume, this.rightVolume);
		}
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		if (player != null) {
			player.setSpeed(this.speed);
		}
	}

	public void setWakeMode(Context context, int mode) {
		wakeMode = mode;
		if (player != null) {
			player.setWakeMode(context, wakeMode);
		}
	}

	public void setInitPlayPosition(long position) {
		initPlayPosition = position;
		if (player != null) {
			player.setInitPlayPosition(initPlayPosition);
			// Used at once on the live player, so it is not applied again by a later createPlayer.
			initPlayPosition = -1;
		}
	}

	/**
	 * Not cached: a call made before init() is lost, and createPlayer turns logging on again for
	 * each new player.
	 */
	public void setLogEnabled(boolean enabled) {
		if (player != null) {
			player.setLogEnabled(enabled);
		}
	}

	/**
	 * Not cached either; createPlayer sets mode 0 on each new player.
	 */
	public void setDecodeMode(int mode) {
		if (player != null) {
			player.setDecodeMode(mode);
		}
	}

	public void toggleFrameChasing(boolean enabled) {
		// Stored as 1 or 0 so that createPlayer can tell an explicit choice from the unset -1.
		frameChasing = enabled ? 1 : 0;
		if (player != null) {
			player.toggleFrameChasing(enabled);
		}
	}

	public void showCacheInfo(boolean enable) {
		cacheInfoEnabled = enable;
	}

	public IMediaPlayer getCurrentMediaPlayer()
	{
		return player;
	}

}
