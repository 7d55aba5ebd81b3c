/*
 * Lists the videos saved for download in the local LitePal table, downloads them, and lets the
 * user play or delete them. The activity loads the rows into videoList and hands that same list
 * object to DownloadListAdapter, so any removal made through either one shows in both. A
 * single-file video (isMP4 == 1) is one task in the shared DownloadManager, looked up by its URL's
 * hash code. A segmented video (isMP4 == 0) is fetched one segment at a time into a temporary
 * ".ts" file. Each finished segment is appended to the joined file, and refreshProgress starts the
 * next segment when it sees the current one COMPLETED. Edit mode tracks selected rows as positions
 * in selectedIndexes, which the title-bar button, the select-all button, the row taps and the
 * delete dialog all read and reset.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.main.download.MyDownloadListener;
import com.qualelio.vrplayerbox.modules.main.wifi.connect.Constant;
import com.qualelio.vrplayerbox.modules.video.PlayerActivity;
import com.qualelio.vrplayerbox.utils.DataCleanManager;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.apache.commons.io.FileUtils;
import org.litepal.crud.DataSupport;

/**
 * Screen that holds the download list and the edit controls: an edit toggle in the title bar, plus
 * a bottom menu with select-all and delete.
 */
public class downloadActivity extends Activity {
    private RecyclerView recyclerView;
    private LinearLayout nullLayout;
    private DownloadListAdapter adapter;
    /**
     * Also held by the adapter as its videos list, so removals from either side change the rows
     * shown.
     */
    private List<DownloadVideoInfo> videoList = new ArrayList<>();
    /**
     * Holds the select and delete buttons; it is visible only while edit mode is on.
     */
    private LinearLayout opMenu;
    /**
     * Assigned in initViews to the title bar's right text, which serves as the edit or cancel
     * toggle.
     */
    private TextView editButton;
    private TextView selectButton;
    private TextView deleteButton;

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // The rows must be loaded before initViews, because the adapter constructor starts
        // downloads for them and the empty-view check reads the list size.
        videoList.addAll(DataSupport.findAll(DownloadVideoInfo.class));

        initViews();

        // Runs after initViews because it uses editButton and adapter, which are both set there.
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A java.util.Timer starts its own thread when it is created, so cancelling it here keeps
        // that thread from outliving the activity.
        adapter.timer.cancel();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("本地下载");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadActivity.this.finish();
            }
        });
        titleBar.getRightText().setTextColor(Color.BLACK);
        // This label is compared word for word in the edit click handler, so the two strings must
        // stay identical.
        titleBar.getRightText().setText("编辑");

        recyclerView = (RecyclerView) findViewById(R.id.res_lv);
        nullLayout=(LinearLayout)findViewById(R.id.null_ll);

        // The empty-state view is hidden only when there are rows; showDeleteDialog shows it again
        // once deletion empties the list.
        if(videoList.size()>0){
            nullLayout.setVisibility(View.GONE);
        }

        // Building the adapter also creates and starts any single-file download that has no task
        // yet.
        adapter = new DownloadListAdapter(downloadActivity.this, videoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The footer adds one extra row after the videos, so with three videos getItemCount
        // returns 4.
        adapter.addFootView(LayoutInflater.from(this).inflate(R.layout.item_download_foot_view,null));

        opMenu = (LinearLayout) findViewById(R.id.op_menu);
        selectButton = (TextView) findViewById(R.id.btn_sel_tv);
        deleteButton = (TextView) findViewById(R.id.btn_del_tv);
        // The edit toggle is the title bar's right text view, not a separate button.
        editButton = titleBar.getRightText();
    }

    private void initListeners() {

        // With nothing to select, edit mode cannot be entered.
        if (videoList.size()==0) {
            editButton.setEnabled(false);
        } else {
            editButton.setEnabled(true);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the button's label rather than from a flag. Entering edit
                // mode leaves delete disabled until at least one row is selected.
                if (editButton.getText().equals("编辑")) {
                    editButton.setText("取消");
                    opMenu.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    adapter.editMode = true;
                    adapter.notifyDataSetChanged();
                } else {
                    // Leaving edit mode resets both buttons and clears selectedIndexes, so no
                    // stale positions carry over to the next edit session.
                    editButton.setText("编辑");
                    opMenu.setVisibility(View.GONE);
                    selectButton.setText("全选");
                    // Same orange as the enabled color, but with alpha 0x80, so a disabled delete
                    // button looks dimmed.
                    deleteButton.setTextColor(Color.parseColor("#80ff900e"));
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    adapter.selectedIndexes.clear();
                    adapter.editMode = false;
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Runs after every row tap and rebuilds the button labels from the selection count. With 3
        // rows, 3 selected gives "取消全选" and "删除(3)", 1 selected gives "删除(1)", and 0 selected
        // disables delete.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void gotoInfo() {
                // Outside edit mode a row tap changes nothing here.
                if (adapter.editMode) {
                    if (adapter.selectedIndexes.size() == videoList.size()) {
                        selectButton.setText("取消全选");
                        deleteButton.setTextColor(Color.parseColor("#ff900e"));
                        deleteButton.setEnabled(true);
                        deleteButton.setText("删除(" + adapter.selectedIndexes.size() + ")");
                    } else {
                        selectButton.setText("全选");
                        if (adapter.selectedIndexes.size() == 0) {
                            deleteButton.setText("删除");
                            deleteButton.setTextColor(Color.parseColor("#80ff900e"));
                            deleteButton.setEnabled(false);
                        } else {
                            deleteButton.setText("删除(" + adapter.selectedIndexes.size() + ")");
                            deleteButton.setTextColor(Color.parseColor("#ff900e"));
                            deleteButton.setEnabled(true);
                        }
                    }
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether to select or clear everything is decided by the current label, which is
                // "取消全选" only when every row is selected.
                if (selectButton.getText().equals("取消全选")) {
                    selectButton.setText("全选");
                    deleteButton.setTextColor(Color.parseColor("#80ff900e"));
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    adapter.selectedIndexes.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectButton.setText("取消全选");
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(Color.parseColor("#ff900e"));
                    // Adds each position from 0 to size-1 that is not already present, so there
                    // are no duplicates and the count ends equal to videoList.size().
                    for (int i = 0; i < videoList.size(); i++) {
                        if(!adapter.selectedIndexes.contains(i)){
                            adapter.selectedIndexes.add(i);
                        }
                    }
                    deleteButton.setText("删除(" + adapter.selectedIndexes.size() + ")");
                    adapter.notifyDataSetChanged();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always goes through the confirmation dialog.
                showDeleteDialog();
            }
        });
    }

    /**
     * Called with no arguments; the receiver reads editMode and selectedIndexes straight from the
     * adapter.
     */
    public interface ItemClickListener {
        void gotoInfo();
    }

    /**
     * Inner adapter, so it reaches the activity's videoList directly as well as through its own
     * videos reference, which points to the same list.
     */
    public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * Taken from the application context, so this manager is shared beyond this screen. Tasks
         * are looked up by URL hash code everywhere in this code.
         */
        private final DownloadManager downloadManager;
        private List<DownloadVideoInfo> videos;
        private ItemClickListener itemClickListener;
        /**
         * Set by the activity. When true, rows show checkboxes and row taps toggle selection;
         * callers must call notifyDataSetChanged after changing it.
         */
        public boolean editMode;
        /**
         * View-type ids: every row is typeItem except the last row, which is typeFooter when a
         * foot view exists.
         */
        private int typeItem = 1000;
        private int typeFooter = 1002;
        private View footView;
        /**
         * Holds adapter positions into videoList, not video ids, so it must be cleared whenever
         * rows are removed.
         */
        public List<Integer> selectedIndexes = new ArrayList<>();
        Timer timer = new Timer();

        /**
         * Footer toggle state. It starts false, so the first footer tap pauses.
         */
        private boolean allPaused=false;

        public DownloadListAdapter(Context context, List<DownloadVideoInfo> videos) {
            this.context = context;
            this.videos = videos;
            downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
            // Only single-file videos get a task here. Segmented videos get theirs in bindData,
            // once their segment list has been split.
            for (int i = 0; i < this.videos.size(); i++) {
                DownloadVideoInfo videoInfo = videos.get(i);
                if (videoInfo.getIsMP4() == 1) {
                    // The key is the hash code of the video URL, the same key that bindData, the
                    // footer and delSelIndex use for single-file videos.
                    if (downloadManager.getDownloadById(videoInfo.getVideoUrl().hashCode()) == null) {
                        File file=new File(Constant.videoDir);
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        // The file is named after the video inside Constant.videoDir, for example
                        // "<videoDir>/clip.mp4".
                        String path=file.getAbsolutePath().concat("/").concat(videoInfo.getName());
                        DownloadInfo downloadInfo = new DownloadInfo.Builder().setUrl(videoInfo.getVideoUrl())
                                .setPath(path)
                                .build();
                        downloadManager.download(downloadInfo);
                        LogUtils.d("LZJ","create downlod:"+downloadInfo.getPath());
                    }

                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder ret = null;
            // Every footer holder wraps the same footView instance that addFootView stored.
            if (viewType == typeFooter) {
                ret = new FooterViewHolder(footView);
            } else {
                ret = new DownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download_video, parent, false));
            }
            return ret;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer has no data to bind. Every other position maps directly to videos at the
            // same index.
            if (getItemViewType(position) != typeFooter) {
                ((DownloadViewHolder) holder).bindData(videos.get(position), position, context);
            }
        }

        @Override
        public int getItemCount() {
            // The count is videos plus one when a footer is set; a null list counts as zero
            // videos.
            int ret = 0;
            if (videos == null) {
                ret = 0;
            } else {
                ret = videos.size();
            }
            if (footView != null) {
                ret++;
            }
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer only when footView is set. For example, with 4
            // items, position 3 is the footer.
            if (footView != null && getItemCount() - 1 == position) {
                return typeFooter;
            } else {
                return typeItem;
            }
        }

        /**
         * Installs the pause-all / resume-all footer. The margins are raw pixel values, not dp.
         */
        public void addFootView(View v) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 30, 30, 0);
            v.setLayoutParams(params);
            footView = v;
            // The footer label shows the action the next tap will take.
            final TextView tipText = (TextView) footView.findViewById(R.id.tv);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state flips first, so the branch below acts on the new state.
                    allPaused=!allPaused;
                    if(allPaused){
                        tipText.setText("全部继续下载");
                        for(int i=0;i<videoList.size();i++){
                            DownloadInfo infoTemp = downloadManager.getDownloadById(videoList.get(i).getVideoUrl().hashCode());
                            // Only downloading tasks are paused here. The resume branch skips
                            // downloading and completed tasks and leaves them as they are.
                            if (infoTemp != null && infoTemp.getStatus() == DownloadInfo.STATUS_DOWNLOADING) {
                                downloadManager.pause(infoTemp);
                            }
                        }
                    }else{
                        tipText.setText("全部暂停下载");
                        for(int i=0;i<videoList.size();i++){
                            DownloadInfo infoTemp = downloadManager.getDownloadById(videoList.get(i).getVideoUrl().hashCode());
                            // Resumes every listed task that is neither downloading nor completed.
                            if (infoTemp != null && infoTemp.getStatus()!=DownloadInfo.STATUS_DOWNLOADING&&infoTemp.getStatus()!=DownloadInfo.STATUS_COMPLETED) {
                                downloadManager.resume(infoTemp);
                            }
                        }
                    }
                }
            });
            // Tells the RecyclerView that the footer row now sits at the last position.
            notifyItemInserted(getItemCount() - 1);
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * One row's view and download state. RecyclerView reuses holders, so bindData rewrites
         * these fields for each video it binds.
         */
        class DownloadViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbView;
            private final TextView sizeText;
            private final ProgressBar progressBar;
            private final TextView nameText;
            private final ImageView actionButton;
            private final TextView rateText;
            private final ImageView checkBox;

            /**
             * The row's current task. For a segmented video this is the task of the segment now
             * running, and it is replaced as each segment finishes.
             */
            private DownloadInfo downloadInfo;

            /**
             * Progress and time from the previous refresh, used to work out the speed between two
             * callbacks.
             */
            private long lastTime;      //下载速度变量
            private long lastBytes;

            private boolean isM3u8=false;

            /**
             * Segment URLs in play order, split from the video URL field.
             */
            private List<String> tsUrls;
            /**
             * Position in tsUrls of the segment whose task is in downloadInfo.
             */
            private int tsIndex=0;
            /**
             * Bytes already appended to the joined file, which means every finished segment before
             * tsIndex.
             */
            private long downloadedBytes=0;
            /**
             * Expected size of the whole segmented video in bytes, taken as the size field in
             * megabytes.
             */
            private long totalSize;
            /**
             * Path of the joined file that playback opens for a segmented video.
             */
            String localPath;
            /**
             * Append stream to the joined file. It stays open across segments and is closed once
             * the last segment has been copied in.
             */
            private FileOutputStream outputStream;
            /**
             * Temporary download path shared by every segment, in turn, as "<name>.ts".
             */
            private String tsPath;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(true);
                thumbView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
                sizeText = (TextView) itemView.findViewById(R.id.tv_size);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                actionButton = (ImageView) itemView.findViewById(R.id.bt_action);
                rateText = (TextView) itemView.findViewById(R.id.tv_rate);
                checkBox = (ImageView) itemView.findViewById(R.id.imgCheck);
            }

            /**
             * Binds one video: poster, name, checkbox state, task lookup or creation, a progress
             * listener, and the three click handlers. Position is captured here and reused by the
             * handlers.
             */
            public void bindData(final DownloadVideoInfo videoInfo, final int position, Context context) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(videoInfo.getPoster()))
                        .build();
                // Passing the old controller lets Fresco reuse it when this holder is rebound.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(thumbView.getController())
                        .setImageRequest(request)
                        .build();

                // Shows the image_null placeholder, stretched to fit, until the poster has loaded.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                        .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.image_null),
                                ScalingUtils.ScaleType.FIT_XY)
                        .build();

                thumbView.setHierarchy(hierarchy);
                thumbView.setController(controller);
                nameText.setText(videoInfo.getName());
                // Checkbox state is redrawn from selectedIndexes on every bind, so it follows
                // notifyDataSetChanged calls.
                if (DownloadListAdapter.this.editMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (selectedIndexes.contains(position)) {
                        checkBox.setImageResource(R.drawable.box_check);
                    } else {
                        checkBox.setImageResource(R.drawable.box_uncheck);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                // A single-file video only needs a listener attached to its existing task; the
                // task itself was created in the adapter constructor.
                if (videoInfo.getIsMP4() == 1) {
                    isM3u8=false;
                    downloadInfo = DownloadListAdapter.this.downloadManager.getDownloadById(videoInfo.getVideoUrl().hashCode());
                    if (downloadInfo != null) {
                        // The listener holds this holder through a SoftReference, so the
                        // long-lived task does not keep it strongly reachable. onRefresh does
                        // nothing once the reference is cleared.
                        downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(this)) {
                            @Override
                            public void onRefresh() {
                                if (getUserTag()== null || getUserTag().get() == null)
                                    return;
                                DownloadViewHolder mDownloadViewHolder = (DownloadViewHolder) getUserTag().get();
                                mDownloadViewHolder.refreshProgress();
                            }
                        });
                    }
                }else if(videoInfo.getIsMP4() == 0){
                    isM3u8=true;
                    // Megabytes to bytes: a size of 50 gives 52,428,800. Every percentage for a
                    // segmented video is measured against this value.
                    totalSize=videoInfo.getSize() * 1024L * 1024L;
                    try {
                        tsUrls=parseM3u8(videoInfo.getVideoUrl());

                        File file=new File(Constant.videoDir);
                        if(!file.exists())file.mkdirs();
                        localPath = file.getAbsolutePath().concat("/").concat(videoInfo.getName());
                        File videoFile=new File(localPath);
                        // Creating the joined file here lets length() below report 0 for a new
                        // video instead of depending on a missing file.
                        if(!videoFile.exists())videoFile.createNewFile();
                        // A bind takes up the segment task that the manager still holds (running,
                        // paused, or the finished last one) and appends to the file. Only a video
                        // with no such task starts from the first segment, with a fresh task
                        // writing to tsPath.
                        tsIndex = tsUrls.size() - 1;
                        while (tsIndex > 0 && DownloadListAdapter.this.downloadManager.getDownloadById(tsUrls.get(tsIndex).hashCode()) == null) tsIndex--;
                        downloadInfo = DownloadListAdapter.this.downloadManager.getDownloadById(tsUrls.get(tsIndex).hashCode());
                        // A reused holder may still hold a stream from a previous bind, so it is
                        // closed before a new one is opened.
                        if (outputStream != null) outputStream.close();
                        // Append is chosen when a task was found, to continue the join. With no
                        // task the file is truncated, which matches starting over from segment 0.
                        outputStream = new FileOutputStream(videoFile, downloadInfo != null);

                        // The file length is taken after opening, so a truncated file counts as 0
                        // bytes already done.
                        downloadedBytes = videoFile.length();
                        tsPath = file.getAbsolutePath().concat("/").concat(videoInfo.getName()).concat(".ts");

                        // downloadInfo can only be null here when the scan above ended at index 0,
                        // so a fresh task always begins with the first segment.
                        if (downloadInfo == null) {
                            downloadInfo = new DownloadInfo.Builder().setUrl(tsUrls.get(tsIndex)).setPath(tsPath).build();
                            downloadInfo.setProgress(0);
                        }
                        downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(this)) {
                            @Override
                            public void onRefresh() {
                                if (getUserTag() == null || getUserTag().get() == null)
                                    return;
                                DownloadViewHolder mDownloadViewHolder = (DownloadViewHolder) getUserTag().get();
                                mDownloadViewHolder.refreshProgress();
                            }
                        });
                        // Only a brand-new task is started. A paused or running task keeps its
                        // state, and the action button resumes it.
                        if (downloadInfo.getStatus() == DownloadInfo.STATUS_NONE) DownloadListAdapter.this.downloadManager.download(downloadInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadInfo = null;
                    }
                }

                // Paints the row right away instead of waiting for the first listener callback.
                refreshProgress();

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadInfo == null)
                            return;
                        // The tap action follows the status: idle, paused or error resumes;
                        // preparing, downloading or waiting pauses; completed deletes the video.
                        switch (downloadInfo.getStatus()) {
                            case DownloadInfo.STATUS_NONE:
                            case DownloadInfo.STATUS_PAUSED:
                            case DownloadInfo.STATUS_ERROR:
                                // Switches to the orange bar before resuming, so the row looks
                                // active before the first callback arrives.
                                updateProgressStyle(true);
                                DownloadListAdapter.this.downloadManager.resume(downloadInfo);
                                break;
                            case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                            case DownloadInfo.STATUS_DOWNLOADING:
                            case DownloadInfo.STATUS_WAIT:
                                //在刷新中，点击为暂停
                                DownloadListAdapter.this.downloadManager.pause(downloadInfo);
                                break;
                            case DownloadInfo.STATUS_COMPLETED:
                                // Deletion order: the MediaStore entry matching the file path,
                                // then the task, then the file, then the list row, then the
                                // database record.
                                DownloadListAdapter.this.context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        "_data = ?", new String[]{downloadInfo.getPath()});
                                //删除本地文件
                                DownloadListAdapter.this.downloadManager.remove(downloadInfo);
                                File files = new File(downloadInfo.getPath());
                                if (files.exists()) {
                                    files.delete();
                                }
                                //从列表中去掉
                                videoList.remove(position);
                                DownloadListAdapter.this.notifyDataSetChanged();
                                // Deletes every stored row that has this video_id.
                                DataSupport.deleteAll(DownloadVideoInfo.class, "video_id=?", videoInfo.getVideoId());
                                break;
                            default:
                                break;

                        }
                    }

                });
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback starts only once completed; taps in any other state are ignored.
                        if (downloadInfo != null && downloadInfo.getStatus() == DownloadInfo.STATUS_COMPLETED) {
                            String s = videoInfo.getName().toString().trim();
                            // Drops the last four characters of the trimmed name, so "trip.mp4"
                            // becomes "trip".
                            PlayerActivity.currentVideoName = s.substring(0, s.length() - 4);
                            // Stores "2" under the key "isTV" in shared preferences before the
                            // player starts.
                            SharePreferenceUtil.putString(downloadActivity.this, "isTV", "2");
                            // A segmented video plays the joined file; a single-file video plays
                            // the task's own path.
                            PlayerActivity.startVideo(DownloadListAdapter.this.context, Uri.parse(isM3u8 ? localPath : downloadInfo.getPath()),null);
                        }
                    }
                });
                // In edit mode a tap flips this position in selectedIndexes and updates the
                // checkbox without a full refresh.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DownloadListAdapter.this.editMode) {
                            if (selectedIndexes.contains(position)) {
                                // Removing by indexOf is required here: List<Integer>.remove(int)
                                // treats its argument as an index, so remove(position) would
                                // remove the wrong entry.
                                selectedIndexes.remove(selectedIndexes.indexOf(position));
                                checkBox.setImageResource(R.drawable.box_uncheck);
                            } else {
                                selectedIndexes.add(position);
                                checkBox.setImageResource(R.drawable.box_check);
                            }
                        }
                        // The listener fires in and out of edit mode; the activity's handler
                        // ignores taps made outside it.
                        if (null != itemClickListener) {
                            itemClickListener.gotoInfo();
                        }
                    }
                });
            }

            /**
             * true selects the orange bar used while active, false the gray one used when paused
             * or failed. The bar is reset to 0 before the drawable is swapped.
             */
            private void updateProgressStyle(boolean fix) {
                progressBar.setProgress(0);
                Drawable drawable = null;
                if (fix) {
                    drawable = getResources().getDrawable(R.drawable.download_progress_orange);
                } else {
                    drawable = getResources().getDrawable(R.drawable.download_progress_gray);
                }
                // Copying the old bounds makes the new drawable draw in the same area as the one
                // it replaces.
                drawable.setBounds(progressBar.getProgressDrawable().getBounds());
                progressBar.setProgressDrawable(drawable);
                // Percent of the current task: 30 MB of 120 MB gives 25. For a segmented video
                // this is one segment's share, and the caller sets the overall value afterwards.
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));


            }

            /**
             * Repaints the row from the task's status. It is called from bindData and from every
             * listener callback. For segmented videos, the COMPLETED case also appends the
             * finished segment and starts the next one.
             */
            private void refreshProgress() {
                // With no task, the row shows the idle download icon and empty labels.
                if (this.downloadInfo == null) {
                    sizeText.setText("");
                    rateText.setText("");
                    progressBar.setProgress(0);
                    actionButton.setImageResource(R.drawable.btn_download);
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                switch (downloadInfo.getStatus()) {
                    case DownloadInfo.STATUS_NONE:
                        actionButton.setImageResource(R.drawable.btn_download);
                        break;
                    case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                    case DownloadInfo.STATUS_DOWNLOADING:
                        updateProgressStyle(true);
                        actionButton.setImageResource(R.drawable.btn_pause);
                        try {
                            if(isM3u8){
                                // Overall progress is joined bytes plus the current segment's
                                // bytes. For example, 20 MB joined plus 5 MB of a segment, out of
                                // 50 MB, gives 50%.
                                long progress = downloadedBytes + downloadInfo.getProgress();
                                progressBar.setProgress((int) (progress * 100.0 / totalSize));
                                sizeText.setText(DataCleanManager.getFormatSize(progress) + "/" + DataCleanManager.getFormatSize(totalSize));
                                //下载速度
                                long now = System.currentTimeMillis();
                                long speedTime = (now - lastTime);
                                long speedBytes = (progress - lastBytes);
                                // Bytes per second is the byte change times 1000 divided by the
                                // elapsed milliseconds: 2,000,000 bytes over 500 ms gives
                                // 4,000,000. A zero interval reports 0 instead of dividing by
                                // zero.
                                long speed=speedTime==0?0:((speedBytes * 1000) / speedTime);
                                rateText.setText(DataCleanManager.getFormatSize(speed) + "/s");
                                lastBytes = progress;
                                lastTime = now;
                            }else{
                                // The size may not be known yet when a download starts, so the bar
                                // stays at 0 until it is.
                                if (downloadInfo.getSize() > 0) {
                                    progressBar.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                                } else {
                                    progressBar.setProgress(0);
                                }
                                sizeText.setText(DataCleanManager.getFormatSize(downloadInfo.getProgress()) + "/" + DataCleanManager.getFormatSize(downloadInfo.getSize()));
                                //下载速度
                                long progress = downloadInfo.getProgress();
                                long now = System.currentTimeMillis();
                                long speedTime = (now - lastTime);
                                long speedBytes = (progress - lastBytes);
                                long speed = speedTime == 0 ? 0 : ((speedBytes * 1000) / speedTime);
                                rateText.setText(DataCleanManager.getFormatSize(speed) + "/s");
                                lastBytes = progress;
                                lastTime = now;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DownloadInfo.STATUS_WAIT:
                        rateText.setText("");
                        break;
                    case DownloadInfo.STATUS_PAUSED:
                    case DownloadInfo.STATUS_ERROR:
                        // Switches to the gray bar and the download icon, so a tap resumes the
                        // task.
                        updateProgressStyle(false);
                        actionButton.setImageResource(R.drawable.btn_download);
                        rateText.setText("");
                        try {
                            if(isM3u8){
                                // While paused, a segmented video shows only what has been joined
                                // so far; the partial segment is not counted.
                                progressBar.setProgress((int) (downloadedBytes * 100.0 / totalSize));
                                sizeText.setText(DataCleanManager.getFormatSize(downloadedBytes) + "/" + DataCleanManager.getFormatSize(totalSize));
                            }else{
                                progressBar.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                                sizeText.setText(DataCleanManager.getFormatSize(downloadInfo.getProgress()) + "/" + DataCleanManager.getFormatSize(downloadInfo.getSize()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DownloadInfo.STATUS_COMPLETED:
                        // A completed row has no action button; deletion for single-file rows goes
                        // through the action button case above.
                        actionButton.setVisibility(View.GONE);
                        try {
                            if (isM3u8) {
                                // Only the final segment finishes the video: its file is copied
                                // into the joined file, the stream is closed, the temporary file
                                // is deleted and the media scanner is notified.
                                if(tsIndex==tsUrls.size()-1){
                                    File lastFile = new File(tsPath);
                                    // The stream is set to null after the first pass, so later
                                    // refreshes in this state only repaint the labels.
                                    if (outputStream != null && lastFile.exists()) {
                                        FileUtils.copyFile(lastFile, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                        outputStream = null;
                                        lastFile.delete();
                                    }
                                    sizeText.setText(DataCleanManager.getFormatSize(totalSize));
                                    rateText.setText("下载完成");
                                    progressBar.setVisibility(View.INVISIBLE);
                                    TellMobileFileChanged(context,localPath);
                                }else{
                                    // 当前分片完成：追加到视频文件并开始下载下一个分片
                                    downloadedBytes+=downloadInfo.getProgress();
                                    progressBar.setProgress((int) (downloadedBytes * 100.0 / totalSize));
                                    sizeText.setText(DataCleanManager.getFormatSize(downloadedBytes) + "/" + DataCleanManager.getFormatSize(totalSize));
                                    // The segment file is copied in and deleted before its task is
                                    // removed, so tsPath is free for the next segment and the old
                                    // task can no longer be found by bindData's backward scan.
                                    File oldFile = new File(tsPath);
                                    FileUtils.copyFile(oldFile, outputStream);
                                    oldFile.delete();
                                    DownloadListAdapter.this.downloadManager.remove(downloadInfo);

                                    // A finished segment advances tsIndex here. With 3 URLs, segments 0 and 1
                                    // pass through this branch, and index 2 goes to the completion
                                    // branch above.
                                    tsIndex += 1;
                                    // The next segment reuses tsPath and starts from zero
                                    // progress.
                                    downloadInfo = new DownloadInfo.Builder().setUrl(tsUrls.get(tsIndex)).setPath(tsPath).build();
                                    downloadInfo.setProgress(0);
                                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(this)) {
                                        @Override
                                        public void onRefresh() {
                                            if (getUserTag() == null || getUserTag().get() == null)
                                                return;
                                            DownloadViewHolder mDownloadViewHolder = (DownloadViewHolder) getUserTag().get();
                                            mDownloadViewHolder.refreshProgress();
                                        }
                                    });
                                    // The new task's callbacks come back into refreshProgress
                                    // through the same soft-referenced listener, which continues
                                    // the chain.
                                    DownloadListAdapter.this.downloadManager.download(downloadInfo);
                                }
                            } else {
                                // A single-file video finishes directly: full bar, total size, a
                                // done label, and a media scan of its path.
                                progressBar.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                                sizeText.setText(DataCleanManager.getFormatSize(downloadInfo.getSize()));
                                rateText.setText("下载完成");
                                progressBar.setVisibility(View.INVISIBLE);
                                TellMobileFileChanged(context,downloadInfo.getPath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // A removed task looks the same as one that has not started.
                    case DownloadInfo.STATUS_REMOVED:
                        sizeText.setText("");
                        rateText.setText("");
                        progressBar.setProgress(0);
                        actionButton.setImageResource(R.drawable.btn_download);
                        rateText.setText("");
                        break;
                }
            }
        }

        /**
         * From KitKat on, only the given file is scanned. Older versions receive a media-mounted
         * broadcast for the whole video directory. Any exception is caught and printed.
         */
        public void TellMobileFileChanged(Context context,String fileName) {
            //Tell the media scanner about the new file so that it is immediately available to the user.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(context, new String[]{fileName}, null,null);
                } else {
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + Constant.videoDir)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The URL field of a segmented video holds its segment URLs joined by "__,__", so
         * "a__,__b" gives [a, b]. The returned list has a fixed size.
         */
        public List<String> parseM3u8(String m3u8File){
            return Arrays.asList(m3u8File.split("__,__"));
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
        /**
         * Deletes every selected video: its database row, its tasks, its MediaStore entry and its
         * files. Rows are collected first and removed together at the end, so the stored positions
         * stay valid inside the loop.
         */
        public void delSelIndex() {
            List<DownloadVideoInfo> removedVideos = new ArrayList<>();
            for (int i = 0; i < selectedIndexes.size(); i++) {
                int index = selectedIndexes.get(i);
                DownloadVideoInfo info = videoList.get(index);
                removedVideos.add(info);
                // The database row is deleted before the task lookup, so it goes even when the
                // video has no task.
                DataSupport.deleteAll(DownloadVideoInfo.class, "video_id=?", videoList.get(index).getVideoId());
                if (info.getIsMP4() == 0) {
                    // A segmented video's tasks are its segments', and its files are the joined one
                    // and the running segment's.
                    for (String tsUrl : parseM3u8(info.getVideoUrl())) {
                        DownloadInfo segment = downloadManager.getDownloadById(tsUrl.hashCode());
                        if (segment != null) downloadManager.remove(segment);
                    }
                    // The same joined path that bindData built: the video's name inside
                    // Constant.videoDir.
                    File joined = new File(Constant.videoDir, info.getName());
                    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            "_data = ?", new String[]{joined.getAbsolutePath()});
                    joined.delete();
                    // Also removes the temporary file of a segment that was still downloading.
                    new File(joined.getPath() + ".ts").delete();
                    // Segmented videos skip the single-file steps below.
                    continue;
                }
                DownloadInfo infoTemp = downloadManager.getDownloadById(info.getVideoUrl().hashCode());
                // A single-file video with no task has no file to delete, but it is still dropped
                // from the list below.
                if (infoTemp == null) continue;
                //从图库中删除
                LogUtils.d("LZJ","delete downloadinfo:"+infoTemp.getPath());
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "_data = ?", new String[]{infoTemp.getPath()});
                // The task is removed before its file is deleted.
                downloadManager.remove(infoTemp);
                File files = new File(infoTemp.getPath());
                if(files.exists()){
                    files.delete();
                }
            }
            // Removes the collected rows by equality in one pass, after all the index lookups are
            // done.
            videoList.removeAll(removedVideos);
            notifyDataSetChanged();
        }
    }

    /**
     * Bottom sheet that confirms deleting the selected rows; Cancel only closes it.
     */
    private void showDeleteDialog() {
        final Dialog dlg = new Dialog(downloadActivity.this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(downloadActivity.this).inflate(R.layout.popup_dlg_delete, null);

        TextView popCancel = (TextView) view.findViewById(R.id.pop_cancel);
        TextView popDel = (TextView) view.findViewById(R.id.pop_del);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        popDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming leaves edit mode before deleting, so the title button and menu are
                // reset even if deletion fails.
                dlg.dismiss();
                editButton.setText("编辑");
                opMenu.setVisibility(View.GONE);
                try{
                    // A failure partway through is caught, and the selection and edit state below
                    // are reset anyway.
                    adapter.delSelIndex();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Cleared after deleting, because the stored positions no longer match the
                // shortened list.
                adapter.selectedIndexes.clear();
                adapter.editMode = false;
                adapter.notifyDataSetChanged();

                // When nothing is left, edit is disabled and the empty-state view comes back.
                if (videoList.size()==0) {
                    editButton.setEnabled(false);
                    nullLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        dlg.setContentView(view);
        Window dlgwin = dlg.getWindow();
        // The sheet is anchored to the bottom-left, and the x and y offsets of 40 pixels are
        // measured from that corner.
        dlgwin.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.y = 40;
        lp.x = 40;
        // Leaves a 40-pixel margin on each side: on a 1080-pixel-wide display the sheet is 1000
        // wide.
        lp.width = d.getWidth() - 80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgwin.setAttributes(lp);
        dlg.show();
    }
}
