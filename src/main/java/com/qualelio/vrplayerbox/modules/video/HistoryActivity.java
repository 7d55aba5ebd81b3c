/*
 * Shows the stored watch history, HistoryInfo rows read through LitePal, in a RecyclerView backed
 * by HistoryAdapter. The title bar's right text switches edit mode on and off. Selection state
 * lives in the adapter's editMode flag and selectedIndexes list, and this activity keeps the
 * select-all and delete labels in step with them. The labels' own text also serves as their toggle
 * state. Deleting goes through a bottom confirmation dialog that calls the adapter's delSelIndex,
 * and page visits are reported to Umeng analytics.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.adapter.HistoryAdapter;
import com.qualelio.vrplayerbox.modules.hot.media.HotActivity;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.main.HistoryInfo;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HistoryActivity extends Activity {
    private TitleBar titleBar;
    public static final int PAGE_SIZE = 2;//每页的个数
    public LinearLayout emptyLayout;
    public RecyclerView historyList;
    public List<HistoryInfo> historyItems = new ArrayList<>();
    public HistoryAdapter historyAdapter;
    public int loadedCount;
    /**
     * Starts at 1 and is incremented in the scroll listener each time the list comes to rest with
     * its last item visible.
     */
    public int page = 1;
    private TextView editButton;
    private TextView selectAllButton;
    private TextView deleteButton;
    private LinearLayout operationMenu;

    private TextView dialogCancelButton;
    private TextView dialogDeleteButton;

    private LinearLayout headerLayout;
    private ProgressBar loadingBar;
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.activity_history);
        // The order matters: initData needs the adapter and emptyLayout created in initView, and
        // initEvent enables the edit button based on the items initData loaded.
        initView();
        initData(page);
        initEvent();

    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.history_titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("历史记录");
        titleBar.getTitleText().setTextColor(Color.BLACK);

        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.getRightText().setTextColor(Color.BLACK);
        titleBar.getRightText().setText("编辑");
        // This text view is the edit toggle, and its text, "编辑" or "取消", is the state the click
        // listener checks.
        editButton = titleBar.getRightText();

        loadingBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
        emptyLayout = (LinearLayout) findViewById(R.id.null_ll);
        historyList = (RecyclerView) findViewById(R.id.activity_history_rv);
        historyList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives historyItems itself, so adding to that list and then calling
        // notifyDataSetChanged refreshes the display.
        historyAdapter = new HistoryAdapter(this, historyItems);
        historyList.setAdapter(historyAdapter);

        operationMenu = (LinearLayout) findViewById(R.id.op_menu);
        selectAllButton = (TextView) findViewById(R.id.btn_sel_tv);
        deleteButton = (TextView) findViewById(R.id.btn_del_tv);

    }

    /**
     * Loads every stored HistoryInfo in one query; the page argument does not limit it.
     */
    public void initData(int page) {
        List<HistoryInfo> historyInfos = DataSupport.findAll(HistoryInfo.class);
        // Reversed so the list shows rows in the opposite of the order findAll returns them.
        Collections.reverse(historyInfos);
        historyItems.addAll(historyInfos);
        if (historyItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            historyAdapter.notifyDataSetChanged();

        }

    }

    public void initEvent() {

        // Editing is disabled while there is no history to select.
        if (historyItems.size() == 0) {
            editButton.setEnabled(false);
        } else {
            editButton.setEnabled(true);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editButton.getText().equals("编辑")) {
                    editButton.setText("取消");
                    operationMenu.setVisibility(View.VISIBLE);
                    historyAdapter.editMode = true;
                    historyAdapter.notifyDataSetChanged();
                    // A new edit session starts with nothing selected, so delete stays disabled.
                    deleteButton.setEnabled(false);
                } else {

                    // Leaving edit mode resets the select-all and delete labels and clears
                    // selectedIndexes, so the next session starts empty.
                    editButton.setText("编辑");
                    operationMenu.setVisibility(View.GONE);
                    selectAllButton.setText("全选");
                    deleteButton.setTextColor(Color.parseColor("#80000000"));
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    historyAdapter.selectedIndexes.clear();
                    historyAdapter.editMode = false;
                    historyAdapter.notifyDataSetChanged();

                }
            }
        });
        historyAdapter.setItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void gotoInfo(HistoryInfo item) {
                // In edit mode this only syncs the labels with the current selection size. For
                // example, 3 of 3 selected shows "取消全选" and "删除(3)", 0 selected disables delete,
                // and any other count shows "全选" with an enabled "删除(n)".
                if (historyAdapter.editMode) {
                    if (historyAdapter.selectedIndexes.size() == historyItems.size()) {
                        selectAllButton.setText("取消全选");
                        deleteButton.setTextColor(Color.parseColor("#ff900e"));
                        deleteButton.setEnabled(true);
                        deleteButton.setText("删除(" + historyAdapter.selectedIndexes.size() + ")");

                    } else {
                        selectAllButton.setText("全选");
                        if (historyAdapter.selectedIndexes.size() == 0) {
                            deleteButton.setText("删除");
                            deleteButton.setTextColor(Color.parseColor("#80000000"));
                            deleteButton.setEnabled(false);

                        } else {
                            deleteButton.setText("删除(" + historyAdapter.selectedIndexes.size() + ")");
                            deleteButton.setTextColor(Color.parseColor("#ff900e"));
                            deleteButton.setEnabled(true);

                        }

                    }
                } else {
                    // Outside edit mode, videoType 1 opens HotActivity with the video id and
                    // videoType 2 opens VideoDetailActivity with the id, a fixed user_id extra and
                    // the poster. Any other type does nothing.
                    if(item.getVideoType()==1){
                        Intent intent = new Intent(HistoryActivity.this, HotActivity.class);
                        intent.putExtra("video_id", item.getVideoId());
                        startActivity(intent);
                    }else if(item.getVideoType()==2){
                        Intent intent = new Intent(HistoryActivity.this, VideoDetailActivity.class);
                        intent.putExtra("video_id", item.getVideoId());
                        intent.putExtra("user_id", "2131");
                        intent.putExtra("video_poster", item.getPoster());
                        startActivity(intent);
                    }

                }
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text is its toggle state: "取消全选" means everything is currently
                // selected.
                if (selectAllButton.getText().equals("取消全选")) {
                    selectAllButton.setText("全选");
                    deleteButton.setTextColor(Color.parseColor("#80000000"));
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    historyAdapter.selectedIndexes.clear();
                    historyAdapter.notifyDataSetChanged();

                } else {
                    selectAllButton.setText("取消全选");
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(Color.parseColor("#ff900e"));
                    // Adds only the indexes not already present, so there are no duplicates. With
                    // 5 items and {1, 3} selected, it adds 0, 2 and 4 and the label becomes
                    // "删除(5)".
                    for (int i = 0; i < historyItems.size(); i++) {
                        if (!historyAdapter.selectedIndexes.contains(i)) {
                            historyAdapter.selectedIndexes.add(i);
                        }
                    }
                    deleteButton.setText("删除(" + historyAdapter.selectedIndexes.size() + ")");
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();

            }
        });
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int endItem = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        endItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // With 10 items, a last visible position of 9 counts as reaching the end. An
                    // empty list counts too, because no visible position (-1) equals an item count
                    // of 0 minus 1.
                    if (endItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        page++;
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * A new dialog is built on each call, and the dialog button fields are reassigned to its
     * views.
     */
    private void showDeleteDialog() {
        final Dialog popupDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View popup_view = LayoutInflater.from(this)
                .inflate(R.layout.popup_dlg_delete, null);
        dialogCancelButton = (TextView) popup_view.findViewById(R.id.pop_cancel);
        dialogDeleteButton = (TextView) popup_view.findViewById(R.id.pop_del);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        dialogDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                editButton.setText("编辑");
                operationMenu.setVisibility(View.GONE);
                selectAllButton.setText("全选");
                deleteButton.setTextColor(Color.parseColor("#80000000"));
                deleteButton.setText("删除");
                deleteButton.setEnabled(false);
                // delSelIndex must run before selectedIndexes is cleared, because it needs the
                // current selection to know which rows to remove.
                historyAdapter.delSelIndex();
                historyAdapter.selectedIndexes.clear();
                historyAdapter.editMode = false;
                historyAdapter.notifyDataSetChanged();
                // Once every row has been deleted, editing is disabled, matching the check made
                // when the screen opens.
                if (historyAdapter.items.size() == 0) {
                    editButton.setEnabled(false);
                }

            }
        });
        popupDialog.setContentView(popup_view);
        Window dlg_win = popupDialog.getWindow();
        // The dialog is anchored to the bottom left with a 40 px offset and given the display
        // width minus 80, which leaves a 40 px margin on each side. A 1080 px display gives a
        // width of 1000.
        dlg_win.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        final Display dis = this.getWindowManager().getDefaultDisplay();
        final  WindowManager.LayoutParams params = dlg_win.getAttributes();
        params.y = 40;
        params.x = 40;
        params.width = dis.getWidth() - 80;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg_win.setAttributes(params);
        popupDialog.show();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("HistoryActivity");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking (onResume/onPause) and page tracking (onPageStart/onPageEnd) are
        // reported as separate pairs.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("HistoryActivity");
    }

}
