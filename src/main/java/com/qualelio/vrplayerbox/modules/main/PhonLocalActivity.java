/*
 * Lists the MP4 and TS videos found in the device MediaStore and plays the one tapped. onCreate
 * must call initViews before initListeners and initAdapter, because both use the ListView it
 * finds. loadLocalVideos then fills the adapter's list from a background thread. If external
 * storage is not mounted, it only requests the storage permission and the list stays empty.
 * Analytics sessions are paired in onResume and onPause.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.bean.VideoBean;
import com.qualelio.vrplayerbox.modules.video.PlayerActivity;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;
import com.qualelio.vrplayerbox.modules.video.adapter.VideoListAdapter;
import com.qualelio.vrplayerbox.utils.DataCleanManager;
import com.qualelio.vrplayerbox.widget.Toobar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhonLocalActivity extends Activity {
	
	private Toobar toolbar;
	
	private ListView videoListView;
	private VideoListAdapter videoAdapter;
	private List<VideoBean> videoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phon_local);
		
		initViews();
		initListeners();
		initAdapter();
		loadLocalVideos();
	}
	
	protected void initViews() {
		toolbar = (Toobar) findViewById(R.id.toobar);
		toolbar.setTitle(R.string.phon_local);
		toolbar.setLeftImage(R.mipmap.back_image);
		toolbar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {

			@Override
			public void LeftBarBtnClickListener(View v) {
				finish();
			}
		});
		videoListView = (ListView) findViewById(R.id.data_lv);
	}
	
	protected void initListeners() {
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into videoList because the adapter is built on that
				// same list.
				VideoBean bean = videoList.get(position);
				String videoUrl = bean.getPath();
				// Static fields on the player classes are set before startVideo, so the player
				// sees format 0 and the display name.
				VideoPlayerActivity.videoFormat=0;
				PlayerActivity.currentVideoName = bean.getName();
				PlayerActivity.startVideo(PhonLocalActivity.this, Uri.parse(videoUrl), null);
			}
		});
	}
	protected void initAdapter() {
		// The adapter shares this list instance, so later additions appear after
		// notifyDataSetChanged.
		videoList = new ArrayList<VideoBean>();
		videoAdapter = new VideoListAdapter(this, videoList);
		videoListView.setAdapter(videoAdapter);
	}
	protected void loadLocalVideos(){
		// 1.判断手机中是否有sdcard
		if (!hasSDCard()) {
			// 请求存储权限
			VRApplication.verifyStoragePermissions(PhonLocalActivity.this);
			// Nothing in this activity retries the load after the permission request.
			return;
		}
		// The query and cursor walk run off the UI thread. Results reach the UI only through
		// runOnUiThread.
		new Thread() {
			public void run() {
				// 2.得到内容提供者ContentResover，得到内容提供者video的uri
				ContentResolver resolver = getContentResolver();
				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				String[] objs = { MediaStore.Video.Media.DISPLAY_NAME,
						// 视频名称
						MediaStore.Video.Media.DURATION,
						// 时长
						MediaStore.Video.Media.SIZE,
						// 大小
						MediaStore.Video.Media.DATA
						// 地址
				};
				// 3.执行查询
				Cursor cursor = resolver.query(uri, objs, null, null, null);
				// 4.遍历cursor
				if (cursor != null) {
					// Rows are collected into a separate list so the adapter's list is touched
					// only on the UI thread.
					final List<VideoBean> found = new ArrayList<VideoBean>();
					while (cursor.moveToNext()) {
						// 按列名取出数据
						String videoName = cursor.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
						long videoDuration = cursor.getLong(cursor
								.getColumnIndex(MediaStore.Video.Media.DURATION));

						long videoSize = cursor.getLong(cursor
								.getColumnIndex(MediaStore.Video.Media.SIZE));

						String videoUrl = cursor.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.DATA));

						// Filters by display-name extension, ignoring case. "trip.MP4" and "a.ts"
						// are kept, while "b.mkv" and a name with no dot are skipped.
						int lastDot = videoName.lastIndexOf('.');
						if (lastDot != -1) {
							String suffix = videoName.substring(lastDot);
							if (suffix.equalsIgnoreCase(".mp4") || suffix.equalsIgnoreCase(".ts")) {
								// The byte size is turned into display text by
								// DataCleanManager.getFormatSize.
								found.add(new VideoBean(videoName, videoUrl,
										DataCleanManager.getFormatSize(videoSize)));
							}
						}
					}
					cursor.close();
					// An empty result posts nothing to the UI.
					if (found.size() > 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								videoList.addAll(found);
								videoAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(PhonLocalActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(PhonLocalActivity.this);
	}

	/**
	 * 判断手机中是否有sdcard
	 */
	public boolean hasSDCard() {
		// Returns true only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts
		// as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
