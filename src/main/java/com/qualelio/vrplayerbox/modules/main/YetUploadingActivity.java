/*
 * Lists the files in the MyVRVideo folder of external storage, with each file's name,
 * last-modified time and an ImageLoader thumbnail. loadFiles reads the folder on a background
 * thread and adds the entries to the shared files list on the main thread, where FileLvAdapter
 * reads it by position. A tap plays .mp4 files in PlayerActivity and opens other files through
 * FileAccessUtil.viewFile. A long press asks for confirmation before deleting the file and its
 * row.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.VRApplication;
import com.qualelio.vrplayerbox.modules.main.httpserver.utils.DialogHelper;
import com.qualelio.vrplayerbox.modules.main.httpserver.utils.FileAccessUtil;
import com.qualelio.vrplayerbox.modules.video.PlayerActivity;
import com.qualelio.vrplayerbox.modules.video.VideoPlayerActivity;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.Toobar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 已上传
 */
public class YetUploadingActivity extends Activity {
    private Toobar toolbar;
    private ListView fileListView;
    private FileLvAdapter adapter;
    /**
     * The same list object the adapter holds, so it is cleared and refilled; replacing it would
     * leave the adapter bound to the old list.
     */
    private ArrayList<File> files;
    /**
     * Placeholder that stays visible until a load finds at least one file.
     */
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yet_uploading);
        VRApplication.verifyStoragePermissions(YetUploadingActivity.this);
        initViews();
        setListeners();
        initData();
        // Runs after initViews, which creates the files list and the adapter that loadFiles fills.
        reloadFiles();
    }

    protected void initViews() {
        toolbar = (Toobar) findViewById(R.id.toobar);
        toolbar.setTitle(R.string.yet_uploading);
        toolbar.setLeftImage(R.mipmap.back_image);
        toolbar.setOnLeftBarBtnClickListener(new Toobar.onLeftBarBtnClickListener() {
            @Override
            public void LeftBarBtnClickListener(View v) {
                finish();
            }
        });
        files = new ArrayList<File>();
        adapter = new FileLvAdapter(files);
        fileListView = (ListView) findViewById(R.id.res_lv);
        fileListView.setAdapter(adapter);
        emptyLayout = (LinearLayout) findViewById(R.id.null_ll);
    }

    protected void setListeners() {
        fileListView.setOnItemClickListener(itemClickListener);
        fileListView.setOnItemLongClickListener(itemLongClickListener);
    }

    protected void initData() {

    }

    /**
     * Clearing first keeps a repeated load from listing every file twice; the refill arrives later
     * on the main thread.
     */
    protected void reloadFiles() {
        files.clear();
        loadFiles();
    }


    /**
     * Loads the files in the directory for display.
     */
    private void loadFiles() {
        // Without mounted storage it only requests the storage permission again and lists nothing.
        if (!hasSDCard()) {// judging whether the sdcard exists
            VRApplication.verifyStoragePermissions(YetUploadingActivity.this);
        } else {
            new Thread() {

                @Override
                public void run() {
                    // listFiles is not recursive, so subfolders appear as single entries beside
                    // the files.
                    File dir = new File(Environment.getExternalStorageDirectory(), "MyVRVideo");
                    File[] fs = dir.listFiles();
                    // listFiles returns null when the directory is missing or unreadable; the
                    // empty layout then stays visible. The list and the views are changed on the
                    // main thread, where the adapter reads them.
                    if (fs != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < fs.length; i++) {
                                    files.add(fs[i]);
                                }

                                if (files.size() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();

        }

    }

    /**
     * Binds the activity's files list by position into rows inflated from item_file_list, showing
     * name, formatted modification time and a thumbnail, and reuses rows through an ItemHolder
     * tag.
     */
    public class FileLvAdapter extends BaseAdapter {
        private ArrayList<File> files;
        private SimpleDateFormat dateFormat;

        public FileLvAdapter(ArrayList<File> files) {
            this.files = files;
            // One formatter per adapter, used only inside getView.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers index the files list by position instead, so this always returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder ih = null;
            // A new row is inflated and its views cached in an ItemHolder tag; a recycled row
            // reuses that tag, and each field is rebound below so no text from an earlier file
            // remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(YetUploadingActivity.this)
                        .inflate(R.layout.item_file_list, null);
                ih = new ItemHolder();
                ih.title = (TextView) convertView.findViewById(R.id.file_title);
                ih.modifyTime = (TextView) convertView
                        .findViewById(R.id.file_lat_modify_time);
                ih.thumbnail = (ImageView) convertView.findViewById(R.id.video_image);
                convertView.setTag(ih);
            } else {
                ih = (ItemHolder) convertView.getTag();
            }
            ih.title.setText(files.get(position).getName());

            // lastModified gives milliseconds since the epoch, or 0 when the file no longer
            // exists, which formats as the epoch in local time.
            Date date = new Date(files.get(position).lastModified());
            ih.modifyTime.setText(dateFormat.format(date));
            ImageLoader.getInstance().displayImage("file://" + files.get(position).getAbsolutePath(), ih.thumbnail);
            return convertView;
        }

        private class ItemHolder {
            public TextView title;
            public TextView modifyTime;
            public ImageView thumbnail;
        }
    }

    /**
     * Position indexes files directly because the list has no headers. The .mp4 test is
     * case-sensitive: movie.mp4 plays in PlayerActivity after videoFormat is set to 0, while
     * movie.MP4 goes to viewFile.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String fileStr = files.get(position).getAbsolutePath();

            if (fileStr.endsWith(".mp4")) {
                VideoPlayerActivity.videoFormat = 0;
                PlayerActivity.startVideo(YetUploadingActivity.this, Uri.parse("file://" + fileStr), null);
            } else
                FileAccessUtil.viewFile(files.get(position)
                        .getAbsolutePath(), YetUploadingActivity.this);
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            DialogHelper
                    .showConfirmDialog(
                            YetUploadingActivity.this,
                            new DialogHelper.DialogOperationDone() {

                                @Override
                                public void ok() {
                                    // The file is deleted before its entry is removed, because
                                    // position refers to it only until remove shifts the list;
                                    // only an exception leads to the failure toast.
                                    try {
                                        files.get(position).delete();
                                        files.remove(position);
                                        adapter.notifyDataSetChanged();
                                        ToastUtil.showShortToast(YetUploadingActivity.this, getResources().getString(
                                                R.string.delete_success));
                                    } catch (Exception e) {
                                        ToastUtil.showShortToast(YetUploadingActivity.this, getResources().getString(
                                                R.string.delete_fail));
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void cancle() {

                                }
                            },
                            getResources().getString(R.string.confirm),
                            getResources().getString(
                                    R.string.confirm_dialog_msg));

            return true;
        }
    };

    @Override
    protected void onPause() {
        // Pause and resume are reported in pairs so the analytics agent can time the page session.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * 判断是否存在SDCard
     */
    public boolean hasSDCard() {

        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;  //当外接状态为安装状态
        } else {
            return false;
        }
    }

}
