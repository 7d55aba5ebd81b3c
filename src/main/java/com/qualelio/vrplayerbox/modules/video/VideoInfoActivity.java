/*
 * Shows the details of one video resource, identified by the "id" and "type" intent extras, and
 * lets the user play it, favorite it or follow its source. onCreate finds the views, routes their
 * clicks to onClick, reads the extras and requests the detail. The success handler fills the text
 * views, loads the cover image and polls for the bitmap so it can show a blurred background.
 * videoUrl, vrFormat, sourceId and the favorite and follow flags are all set from that response
 * and read later by the click handlers. Favorite and follow send a request that flips the flag
 * only when the server answers with code 0. Without a login, they open LoginActivity instead.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.bean.PreferenceKeys;
import com.qualelio.vrplayerbox.modules.video.down.core.VideoDownloader;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.ImageBlurUtil;
import com.qualelio.vrplayerbox.utils.ImageOptions;
import com.qualelio.vrplayerbox.utils.PreferenceUtil;
import com.qualelio.vrplayerbox.utils.AppUtils;
import com.qualelio.vrplayerbox.widget.MyRadioButton;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoActivity extends Activity implements
		View.OnClickListener {

	private String resourceId;
	private String resourceType;
	private RatingBar ratingBar;
	private String videoTitle;
	private TextView titleView;
	private TextView scoreView;
	private TextView sourceView;
	private LinearLayout retryLayout;
	private TextView playCountView;
	private TextView descView;
	private ImageView coverImage;
	private ImageView blurBackground;
	private String mainImageUrl;
	/**
	 * Set by the image loader's completion callback and polled by the blur runnable in
	 * loadVideoInfo.
	 */
	private Bitmap mainBitmap;
	private ImageView backButton;
	private ImageView playButton;
	private String videoUrl;
	private ProgressBar progressBar;
	private TextView loadingText;
	private MyRadioButton downloadButton;
	/**
	 * Copied into VideoPlayerActivity.videoFormat just before playback starts.
	 */
	private int vrFormat;
	private MyRadioButton shareButton;
	private MyRadioButton favoriteButton;
	private ImageView sourceLogo;
	private String className = "VideoInfoActivity";
	private Handler handler = new Handler();
	private boolean isFavorite = false;
	private ImageView followButton;
	private boolean isFollowing = false;
	/**
	 * Sent as follow_id. It stays 0 when the detail has no src_id.
	 */
	private int sourceId = 0;
	private VideoDownloader downloader;
	/**
	 * A value of 1 means the detail reported that the user already follows the source
	 * (followState) or has favorited the video (favoriteState).
	 */
	private int followState = 0;
	private int favoriteState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_info);
		// 初始化views
		initViews();
		// 绑定监听事件
		bindListeners();
		// 获取Intent里的信息
		readIntentExtras();
		// 请求网络链接，获取视频详情
		loadVideoInfo();
	}

	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.tuichu);
		blurBackground = (ImageView) findViewById(R.id.meng_image);
		coverImage = (ImageView) findViewById(R.id.img);
		playButton = (ImageView) findViewById(R.id.play);
		sourceLogo = (ImageView) findViewById(R.id.toux);
		ratingBar = (RatingBar) findViewById(R.id.starbar);
		titleView = (TextView) findViewById(R.id.title);
		scoreView = (TextView) findViewById(R.id.count_tv);
		sourceView = (TextView) findViewById(R.id.user);
		playCountView = (TextView) findViewById(R.id.tvMsg);
		descView = (TextView) findViewById(R.id.infomsg);
		retryLayout = (LinearLayout) findViewById(R.id.ll_down);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		loadingText = (TextView) findViewById(R.id.loading);
		downloadButton = (MyRadioButton) findViewById(R.id.down_btn);
		shareButton = (MyRadioButton) findViewById(R.id.share_btn);
		favoriteButton = (MyRadioButton) findViewById(R.id.cllt_btn);
		followButton = (ImageView) findViewById(R.id.follow_btn);
	}

	protected void bindListeners() {
		backButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
	}

	protected void readIntentExtras() {
		resourceId = getIntent().getStringExtra("id");
		resourceType = getIntent().getStringExtra("type");
	}

	/**
	 * 获取详情信息
	 */
	protected void loadVideoInfo() {
		TreeMap<String, String> params = new TreeMap<>();
		params.put("_tk", "xxx");
		// The user id falls back to "0" when none is stored, so the request is also sent for a
		// logged-out user.
		params.put("uid",
				PreferenceUtil.getString(VideoInfoActivity.this,
						PreferenceKeys.USER_ID, "0"));
		params.put("_vs", AppUtils.getVersionName(VideoInfoActivity.this));
		params.put("_os", "android");
		params.put("appName", "VideoBoxApp");
		params.put("id", resourceId);
		params.put("type", resourceType);

		HttpClient.doHttpReqeust(HttpClient.GET,
				" http://api.videobox.example/home/vr/resource_detail", params,
				new HttpCallback() {

					@Override
					public void success(Object tag) {
						try {
							JSONObject jsonObject = new JSONObject((String) tag);
							Log.e("videoinfo", (String) tag);
							// Views are filled only when code is 0. Any other code leaves the
							// retry layout visible.
							if (jsonObject.getInt("code") == 0) {
								JSONObject jData = jsonObject
										.getJSONObject("data");
								// Fields are read in order. A missing required field throws a
								// JSONException, which is caught below, and the views after it
								// stay unset.
								videoTitle = jData.getString("title");
								titleView.setText(videoTitle);
								String score = jData.getString("score");
								scoreView.setText(score + "评分");
								videoUrl = jData.getString("v_link");
								// The score string is parsed and truncated to an int for the
								// rating bar, so "4.7" sets progress 4.
								ratingBar
										.setProgress((int) Float
												.parseFloat(score));
								sourceView.setText(jData.getString("src"));
								if (jData.has("src_id")) {
									sourceId = jData.getInt("src_id");
								}
								descView.setText(jData.getString("v_desc"));
								vrFormat = jData.getInt("vr_format");
								playCountView.setText("播放量 "
										+ jData.getString("play_times"));
								mainImageUrl = jData.getString("main_img");

								ImageLoader.getInstance().loadImage(mainImageUrl,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												mainBitmap = loadedImage;
											}
										});
								// loadImage delivers the bitmap to a listener rather than to a
								// view. This runnable therefore checks every 100 ms and re-posts
								// itself until mainBitmap is set, then shows a blurred copy as the
								// background.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (mainBitmap != null) {
											Drawable drawable = ImageBlurUtil
													.BlurImages(mainBitmap,
															VideoInfoActivity.this);
											blurBackground
													.setImageDrawable(drawable);
										} else {
											handler.postDelayed(this, 100);
										}
									}

								}, 100);
								// is_follow and is_favorite are optional. A missing field keeps
								// the current state, 0 by default, and only a value of 1 turns on
								// the follow icon or the favorite button.
								if (jData.has("is_follow")) {
									followState = jData.getInt("is_follow");
								}
								if (followState == 1) {
									followButton
											.setImageResource(R.mipmap.follow_select);
									isFollowing = true;
								}
								if(jData.has("is_favorite")){
									favoriteState = jData.getInt("is_favorite");
								}
								if(favoriteState == 1){
									favoriteButton.selectButton();
									isFavorite = true;
								}
								ImageLoader.getInstance().displayImage(
										jData.getString("src_logo"),
										sourceLogo,
										ImageOptions.getCircleOption(0, 0));
								ImageLoader.getInstance().displayImage(
										mainImageUrl, coverImage,
										ImageOptions.getDefaultOption());
								retryLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							Log.e("videoinfo", "解析错误");
							e.printStackTrace();
						}

					}

					@Override
					public void failed(int code, Object tag) {
						progressBar.setVisibility(View.GONE);
						// The failure tag is shown in place of the loading text.
						loadingText.setText((String) tag);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The login flag is read on every click, so a login completed in LoginActivity takes
		// effect here without reloading the detail.
		boolean isLogin = PreferenceUtil.getBoolean(VideoInfoActivity.this,
				PreferenceKeys.IS_LOGGED_IN, false);
		switch (v.getId()) {
		case R.id.tuichu:
			// 返回
			finish();
			break;
		case R.id.play:
			// 详情未取到时还没有视频地址
			if (videoUrl == null) break;
			// 上报播放
			reportPlay();
			// 播放视频
			VideoPlayerActivity.videoFormat = vrFormat;
			Uri url = Uri.parse(videoUrl);
			PlayerActivity.startVideo(VideoInfoActivity.this, url, resourceId);
			break;
		case R.id.cllt_btn:
			// 收藏视频
			if (isLogin) {
				toggleFavorite();
			} else {
				Intent intent = new Intent(VideoInfoActivity.this,
						LoginActivity.class);
				intent.putExtra("info", className);
				startActivity(intent);
			}
			break;
		case R.id.follow_btn:
			if (isLogin) {
				toggleFollow();
			} else {
				Intent intent = new Intent(VideoInfoActivity.this,
						LoginActivity.class);
				intent.putExtra("info", className);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 上报播放
	 */
	private void reportPlay() {
		// Sends a play report for resourceId. The response is only logged, and failures are
		// ignored.
		TreeMap<String, String> params = new TreeMap<>();
		params.put("_tk", "xxx");
		params.put("uid",
				PreferenceUtil.getString(VideoInfoActivity.this,
						PreferenceKeys.USER_ID, "0"));
		params.put("_vs", AppUtils.getVersionName(VideoInfoActivity.this));
		params.put("_os", "android");
		params.put("appName", "VideoBoxApp");
		params.put("rpt_type", "play_video ");
		params.put("rpt_id", resourceId);

		HttpClient.doHttpReqeust(HttpClient.GET,
				"http://api.videobox.example/home/vr/report", params,
				new HttpCallback() {

					@Override
					public void success(Object tag) {
						Log.e("report", "上报播放" + (String) tag);
					}

					@Override
					public void failed(int code, Object tag) {
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(className);
		// Page end and session pause pair with the matching calls in onResume for the analytics
		// timers.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(className);
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 添加或取消收藏
	 */
	private void toggleFavorite() {
		TreeMap<String, String> params = new TreeMap<>();
		params.put("_tk", "xxx");
		params.put("uid",
				PreferenceUtil.getString(VideoInfoActivity.this,
						PreferenceKeys.USER_ID, "0"));
		params.put("_vs", AppUtils.getVersionName(VideoInfoActivity.this));
		params.put("_os", "android");
		params.put("appName", "VideoBoxApp");
		params.put("resource_id", resourceId);
		// The action comes from the current isFavorite, and resource_type is always sent as 1.
		params.put("resource_type", "1");
		if (isFavorite) {
			params.put("action", "cancel");
		} else {
			params.put("action", "favorite");
		}

		HttpClient.doHttpReqeust(HttpClient.GET,
				"http://api.videobox.example/home/Uc/favorite", params,
				new HttpCallback() {

					@Override
					public void success(Object tag) {
						Log.e("shouchang", "收藏:" + (String) tag);
						try {
							JSONObject jsonObject = new JSONObject((String) tag);
							if (jsonObject.getInt("code") == 0) {
								// The button and flag change only after the server confirms with
								// code 0, which keeps them in step with the server. The server's
								// msg is then shown as a toast.
								if (isFavorite) {
									favoriteButton.unSelectButton();
								} else {
									favoriteButton.selectButton();
								}
								isFavorite = !isFavorite;
								Toast.makeText(VideoInfoActivity.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failed(int code, Object tag) {
						Log.e(className, "收藏:" + (String) tag);
					}
				});
	}
	
	/**
	 * 添加关注或取消关注
	 */
	private void toggleFollow(){
		TreeMap<String, String> params = new TreeMap<>();
		params.put("_tk", "xxx");
		params.put("uid",
				PreferenceUtil.getString(VideoInfoActivity.this,
						PreferenceKeys.USER_ID, "0"));
		params.put("_vs", AppUtils.getVersionName(VideoInfoActivity.this));
		params.put("_os", "android");
		params.put("appName", "VideoBoxApp");
		// follow_id is the source id from the detail, or 0 if the detail had none.
		params.put("follow_id", ""+sourceId);
		if(isFollowing){
			params.put("action", "cancel");
		}else{
			params.put("action", "follow");
		}
		
		HttpClient.doHttpReqeust(HttpClient.GET, "http://api.videobox.example/home/uc/follow_user", params, new HttpCallback(){

			@Override
			public void success(Object tag) {
				Log.e("guanzhu", "关注:" + (String) tag);
				try {
					JSONObject jsonObject = new JSONObject((String) tag);
					if (jsonObject.getInt("code") == 0) {
						// The flag is flipped first, so the icon chosen below reflects the new
						// state.
						isFollowing = !isFollowing;
						if(isFollowing){
							followButton.setImageResource(R.mipmap.follow_select);
						}else{
							followButton.setImageResource(R.mipmap.follow_normol);
						}
						Log.e("vsdvsdvs", isFollowing+"");
						Toast.makeText(VideoInfoActivity.this,
								jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, Object tag) {
				Log.e(className, "关注:" + (String) tag);
			}});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. readIntentExtras then reads it, and the
		// detail is reloaded into the same views.
		setIntent(intent);
		readIntentExtras();
		loadVideoInfo();
	}
	
	/**
	 * Returns the part of filePath from its last dot, cut at the first character after the dot
	 * that is neither a digit nor an ASCII letter. For "clip.mp4?x=1", the suffix ".mp4?x=1" is
	 * cut at '?' to give ".mp4". A suffix of three characters or fewer, such as ".ts", is returned
	 * unchanged. A path with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	private String getExtension(String filePath){
		String f = filePath.substring(filePath.lastIndexOf("."));
		if(f.length()>3){
			for(int i=1;i<f.length();i++){
				if(!Character.isDigit(f.charAt(i))){
					if((f.charAt(i)<'a' || f.charAt(i)>'z')&& (f.charAt(i)<'A' || f.charAt(i)>'Z')){
						return f.substring(0, i);
					}
				}
			}
			return f;
		}
		return f;
	}

}
