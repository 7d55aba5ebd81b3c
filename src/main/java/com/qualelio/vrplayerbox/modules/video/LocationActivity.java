/*
 * Shows the device's local videos in a three-column grid and plays or drops an entry when it is
 * tapped. onCreate sets up the title bar, the loading GIF and a LocationManager, then calls
 * getData, right away or after the run-time permission grant. getData reads FileUtil's list on a
 * worker thread and posts it to handler on the main thread. The handler sorts the list newest
 * first and shows it, then an AsyncTask scans the obb folder for video files and appends them. The
 * empty view is shown only if both sources together give nothing.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.PermissionUtils;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地视频
 */
public class LocationActivity extends Activity implements BaseQuickAdapter.OnItemClickListener{

    /**
     * Owns the grid and its adapter; every list change and the empty-state check go through it.
     */
    LocationManager manager;
    ImageView loadingView;

    /**
     * Collects the entries from FileUtil and is sorted in place before being handed to the
     * manager.
     */
    List<LocalFile> localFiles = new ArrayList<>();

    TitleBar titleBar;
    ViewStubCompat noDataStub;
    /**
     * A stub can be inflated only once, so this keeps the inflated view and also marks that
     * inflation has already happened.
     */
    View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.fragment_location);
        initView();
    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.tab_layout);
        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("本地视频");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = (ImageView) findViewById(R.id.local_loading);
        noDataStub = (ViewStubCompat) findViewById(R.id.stub_no_data);
        // The animated loading GIF stays until the handler receives the first list.
        Glide.with(this).load(R.drawable.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(loadingView);
        manager = new LocationManager(this);
        // Taps on grid items come back to onItemClick in this activity.
        manager.setOnItemClick(this);
        // From Android M onward, permissions are granted at run time, so loading waits for the
        // grant callback; older versions load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this, 7, new PermissionUtils.PermissionGrant()
            {
                @Override
                public void onPermissionGranted(int requestCode)
                {
                    getData();

                }
            });
        } else {
            getData();
        }
    }

    /**
     * Runs the FileUtil query off the main thread and posts the list tagged with what = 2; views
     * are only touched once handler receives it.
     */
    public void getData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<LocalFile> localFilesList = FileUtil.getLocalFileList(LocationActivity.this);
                Message message = new Message();
                message.obj = localFilesList;
                message.what = 2;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views; messages with any other what value are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    List<LocalFile> localFilesList = (List<LocalFile>) msg.obj;
                    // A null list adds nothing, but loading is still hidden and the obb scan still
                    // runs.
                    if(localFilesList != null){
                        localFiles.addAll(localFilesList);
                    }
                    loadingView.setVisibility(View.GONE);
                    // Newest first: with o1.date = 5 and o2.date = 9 the comparator returns 1, so
                    // o2 sorts ahead of o1.
                    Collections.sort(localFiles, new Comparator<LocalFile>() {
                        @Override
                        public int compare(LocalFile o1, LocalFile o2) {
                            return o2.getDate() > o1.getDate() ? 1 : (o2.getDate() < o1.getDate() ? -1 : 0);
                        }
                    });
                    manager.addList(localFiles);
                    // Second pass, run after the main list is shown: scans the obb folder in the
                    // background, then appends its videos in onPostExecute on the main thread.
                    new AsyncTask<Void, Void,List<LocalFile>>() {
                        @Override
                        protected List<LocalFile> doInBackground(Void... params) {
                            File folder = new File("/sdcard/Android/obb");
                            scanDirectory(folder);

                            // scanDirectory fills obbFiles from inside its filter, so the field
                            // itself is the result.
                            return obbFiles;
                        }


                        @SuppressLint("RestrictedApi")
                        @Override
                        protected void onPostExecute(List<LocalFile> result) {
                            super.onPostExecute(result);
                            manager.addList(result);
                            // result is the obbFiles field, so this empties it before any later
                            // scan.
                            result.clear();
                            // The empty view is decided only after both sources have been added to
                            // the adapter.
                            if (manager.getAdapter().getData().size() == 0) {
                                if (noDataView == null) {
                                    noDataView = noDataStub.inflate();
                                }
                            } else {
                                if (noDataView != null) {
                                    noDataView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                    }.execute();
                    break;
            }
        }
    };

    List<LocalFile> obbFiles = new ArrayList<>();
    // 扫描文件夹
    private void scanDirectory(File directory) {
        directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();

                //如果根目录下有文件夹，递归遍历
                if (file.isDirectory()) scanDirectory(file);
                // The extension runs from the last dot, so "clip.mp4" and "my.clip.mp4" both
                // give ".mp4" and match.
                int i = name.lastIndexOf('.');
                // Names without a dot, such as "README", give -1 and are rejected; the match
                // ignores case, so "CLIP.MKV" passes as ".mkv".
                if (i != -1) {
                    String s = name.substring(i);
                    if (s.equalsIgnoreCase(".mp4")
                            || s.equalsIgnoreCase(".3gp")
                            || s.equalsIgnoreCase(".wmv")
                            || s.equalsIgnoreCase(".ts")
                            || s.equalsIgnoreCase(".rmvb")
                            || s.equalsIgnoreCase(".mov")
                            || s.equalsIgnoreCase(".m4v")
                            || s.equalsIgnoreCase(".avi")
                            || s.equalsIgnoreCase(".m3u8")
                            || s.equalsIgnoreCase(".3gpp")
                            || s.equalsIgnoreCase(".3gpp2")
                            || s.equalsIgnoreCase(".mkv")
                            || s.equalsIgnoreCase(".flv")
                            || s.equalsIgnoreCase(".divx")
                            || s.equalsIgnoreCase(".f4v")
                            || s.equalsIgnoreCase(".rm")
                            || s.equalsIgnoreCase(".asf")
                            || s.equalsIgnoreCase(".ram")
                            || s.equalsIgnoreCase(".mpg")
                            || s.equalsIgnoreCase(".v8")
                            || s.equalsIgnoreCase(".swf")
                            || s.equalsIgnoreCase(".m2v")
                            || s.equalsIgnoreCase(".asx")
                            || s.equalsIgnoreCase(".ra")
                            || s.equalsIgnoreCase(".ndivx")
                            || s.equalsIgnoreCase(".xvid")) {
                        LocalFile localFile = new LocalFile();
                        localFile.setName(file.getName());
                        // The absolute path serves both as the image source LocationManager gives
                        // Glide and as the path onItemClick checks and plays.
                        localFile.setImgurl(file.getAbsolutePath());
                        localFile.setVideo(true);
                        localFile.setPath(file.getAbsolutePath());
                        obbFiles.add(localFile);
                        return true;
                    }
                }
                return false;
            }
        });
    }
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<Object> list = adapter.getData();

        final LocalFile file = (LocalFile) list.get(position);
        String path = file.getImgurl();
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showLongToast(this, getString(R.string.delete_success));
            // Removes the entry from the adapter's own data list, then notifies the adapter so the
            // grid closes the gap at that position.
            list.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, 1);
        } else {
            File fs = new File(path);
            if (fs.exists()) {
                // PlayerActivity.initView reads this static for the title, so it must be set
                // before the player starts.
                PlayerActivity.currentVideoName = file.getName();
                PlayerActivity.startVideo(this, Uri.parse(file.getImgurl()), null);
            } else {
                ToastUtil.showLongToast(this, getString(R.string.delete_success));
                list.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
