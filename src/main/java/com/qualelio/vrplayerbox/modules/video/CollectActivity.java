/*
 * Shows the signed-in user's favourites as a paged list fetched with a bearer token, and lets the
 * user select and delete entries in bulk. onCreate registers with EventBus, builds the views,
 * requests page 1 and then wires the listeners. When scrolling stops on the last row, the next
 * page is requested, and the reply callbacks append to the collects list that the RecordAdapter
 * shares. The edit button toggles the adapter's editMode and checkedPositions, which the
 * select-all, item-click and delete handlers keep in step with the button labels. Events from
 * other screens remove rows by title, and a -2 reply sends the user to login, whose result reloads
 * page 1 or closes the screen.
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
import com.qualelio.vrplayerbox.modules.hot.media.HotActivity;
import com.qualelio.vrplayerbox.modules.hot.media.VideoDetailActivity;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickCollectEvent;
import com.qualelio.vrplayerbox.modules.hot.media.event.VideoDetailClickZanEvent;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.bean.CollectBean;
import com.qualelio.vrplayerbox.modules.video.bean.RecordAdapter;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 我的收藏列表
 */
public class CollectActivity extends Activity {
    private TitleBar titleBar;
    /**
     * reloadLayout also acts as the error area: the failure callbacks write a retry message into
     * its text, and tapping it reloads from page 1.
     */
    private LinearLayout reloadLayout, opMenu;
    private ProgressBar progressBar;
    private TextView editButton, selectAllButton, deleteButton;
    private TextView popupCancel, popupDelete, loadingText;
    public LinearLayout emptyLayout;        // 空记录布局

    /**
     * page is the page most recently requested, stepped back if a later page fails. It starts at 1 and is reset to 1 by the reload
     * layout.
     */
    public int vType, page = 1;

    /**
     * isLoading blocks a second scroll-triggered request while one is in flight; isLastPage is set
     * when a reply carries an empty page and is cleared again by any non-empty page.
     */
    private boolean isLoading, isLastPage;

    /**
     * The adapter is built on the same collects instance, so rows added or removed here appear
     * after notifyDataSetChanged.
     */
    public RecordAdapter adapter;

    /**
     * Rows gathered across pages; a successful page-1 reply clears them before refilling.
     */
    public List<CollectBean> collects = new ArrayList<>();

    public RecyclerView recyclerView;
    /**
     * Request code passed when opening the login screen; onActivityResult looks only at the result
     * code.
     */
    public final static int REQUEST_LOGIN = 1; // 登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.activity_collect);

        // 注册EventBus
        EventBus.getDefault().register(this);

        // initView must run first because initData's callbacks and initEvent's listeners use the
        // views and adapter. initEvent runs while the request is still in flight, so if no reply
        // has arrived yet, collects is empty and editing starts disabled until a successful reply
        // enables it.
        initView();
        initData(page);
        initEvent();
    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.collect_titlebar);
        titleBar.display(4);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("我的收藏");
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

        reloadLayout = (LinearLayout) findViewById(R.id.ll_down);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
        emptyLayout = (LinearLayout) findViewById(R.id.null_ll);

        recyclerView = (RecyclerView) findViewById(R.id.activity_collect_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter(this, collects);
        recyclerView.setAdapter(adapter);

        opMenu = (LinearLayout) findViewById(R.id.op_menu);
        selectAllButton = (TextView) findViewById(R.id.btn_sel_tv);
        deleteButton = (TextView) findViewById(R.id.btn_del_tv);
        // The edit toggle is the title bar's right text, so its mode is read back from that label.
        editButton = titleBar.getRightText();
    }

    public void initData(int page) {
        getCollectProcess(page);
    }

    public void initEvent() {
        // Editing is only offered when there is something to edit; the success callback re-applies
        // this rule after each page.
        if (collects.size() == 0) {
            editButton.setEnabled(false);
        } else {
            editButton.setEnabled(true);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current mode is taken from the label text, so the strings here and in the
                // else branch must match the ones set elsewhere exactly.
                if (editButton.getText().equals("编辑")) {
                    editButton.setText("取消");

                    opMenu.setVisibility(View.VISIBLE);

                    // 进入编辑模式
                    adapter.editMode = true;
                    adapter.notifyDataSetChanged();

                    // Nothing is checked on entering edit mode, so delete starts disabled.
                    deleteButton.setEnabled(false);
                } else {
                    editButton.setText("编辑");

                    opMenu.setVisibility(View.GONE);

                    selectAllButton.setText("全选");
                    deleteButton.setTextColor(Color.parseColor("#80000000"));
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);

                    // 退出编辑模式
                    adapter.checkedPositions.clear();
                    adapter.editMode = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // In edit mode this handler only reads checkedPositions as the adapter left them after the
        // tap, and syncs the labels. Otherwise it opens the matching detail screen.
        adapter.setItemClickListener(new RecordAdapter.ItemClickListener() {
            @Override
            public void gotoInfo(CollectBean collectBean) {
                if (adapter.editMode) {
                    // Worked case with 5 rows: all 5 checked gives "取消全选" and an enabled "删除(5)";
                    // 2 checked gives "全选" and "删除(2)"; 0 checked gives "全选" and a disabled plain
                    // "删除".
                    if (adapter.checkedPositions.size() == collects.size()) {
                        selectAllButton.setText("取消全选");
                        deleteButton.setTextColor(Color.parseColor("#ff900e"));
                        deleteButton.setEnabled(true);
                        deleteButton.setText("删除(" + adapter.checkedPositions.size() + ")");
                    } else {
                        selectAllButton.setText("全选");
                        if (adapter.checkedPositions.size() == 0) {
                            deleteButton.setText("删除");
                            deleteButton.setTextColor(Color.parseColor("#80000000"));
                            deleteButton.setEnabled(false);
                        } else {
                            deleteButton.setText("删除(" + adapter.checkedPositions.size() + ")");
                            deleteButton.setTextColor(Color.parseColor("#ff900e"));
                            deleteButton.setEnabled(true);
                        }
                    }
                } else {
                    // Type 1 opens HotActivity with only the video id, and type 2 opens
                    // VideoDetailActivity with the id and poster; any other type does nothing.
                    if (collectBean.getvType() == 1) {
                        Intent intent = new Intent(CollectActivity.this, HotActivity.class);
                        intent.putExtra("video_id", collectBean.getVideoId());
                        startActivity(intent);
                    } else if (collectBean.getvType() == 2) {
                        Intent intent = new Intent(CollectActivity.this, VideoDetailActivity.class);
                        intent.putExtra("video_id", collectBean.getVideoId());
                        intent.putExtra("video_poster", collectBean.getPoster());
                        startActivity(intent);
                    }
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label records whether everything is currently selected, so it decides
                // between clearing and selecting all.
                if (selectAllButton.getText().equals("取消全选")) {
                    selectAllButton.setText("全选");
                    deleteButton.setTextColor(Color.parseColor("#80000000"));
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    adapter.checkedPositions.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectAllButton.setText("取消全选");

                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(Color.parseColor("#ff900e"));

                    // Adds each index not already present, so no index repeats. With 4 rows and
                    // index 2 already checked, it adds 0, 1 and 3, and the label shows "删除(4)".
                    for (int i = 0; i < collects.size(); i++) {
                        if (!adapter.checkedPositions.contains(i)) {
                            adapter.checkedPositions.add(i);
                        }
                    }

                    deleteButton.setText("删除(" + adapter.checkedPositions.size() + ")");

                    adapter.notifyDataSetChanged();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除收藏

                showDeleteDialog();
            }
        });

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                // Resetting to page 1 makes the success callback clear the old rows instead of
                // appending to them.
                page = 1;
                initData(page);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The last-row check runs only when scrolling settles, not for every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Stays -1 for any layout manager other than LinearLayoutManager, which never
                    // equals a valid last index, so no page is loaded.
                    int lastVisibleItem = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    }

                    //加载更多功能的代码

                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1 && !isLoading && !isLastPage) {
                        // page is advanced before the request. If the request fails, the callbacks
                        // step it back. For example, on page 3 a scroll moves page to 4; if that
                        // request fails, page returns to 3, so the next scroll asks for 4 again.
                        page++;
                        initData(page);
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
     * 获取我的收藏列表
     */
    public void getCollectProcess(final int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("page", page + "");
        // Set before posting so that scroll events during the request cannot start another one;
        // every callback except onRequestBefore clears it.
        isLoading = true;

        LoginUserInfo userInfo = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();

        // A missing token becomes an empty string, so the header is sent as "Bearer " rather than
        // failing on null.
        String token = userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken();
        headers.put("Authorization", "Bearer " + token);
        OkHttpHelper.getinstance().post(CollectActivity.this, "https://api.player.example/api/play/favorite/list", params, headers,
                new OkHttpBaseCallBack() {
                    @Override
                    public void onRequestBefore() {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        isLoading = false;
                        // The page is rolled back only if no later request has moved it on, and
                        // never below 1.
                        if (page > 1 && CollectActivity.this.page == page) {
                            CollectActivity.this.page = page - 1;
                        }
                        // Hides the spinner and puts the retry prompt into the reload area.
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                        LogUtils.e("meinv", "网络出错了");
                    }

                    @Override
                    public void onSuccess(Response response, Object object) {

                        isLoading = false;
                        // A page-1 reply replaces the list, so a reload or a login retry does not
                        // duplicate rows.
                        if (page == 1) {
                            collects.clear();
                            adapter.notifyDataSetChanged();
                        }

                        try {
                            JSONObject jo = new JSONObject((String) object);
                            // A ret of 0 is success and -2 means login is required; any other ret
                            // is ignored and leaves the list unchanged.
                            if (jo.optInt("ret") == 0) {
                                reloadLayout.setVisibility(View.GONE);
                                JSONArray data = jo.getJSONArray("data");
                                // An empty page marks the end of the list.
                                isLastPage = data.length() == 0;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject j3 = data.getJSONObject(i);
                                    String id = j3.optString("id");
                                    String title = j3.optString("title");
                                    String poster = j3.optString("poster");
                                    j3.optString("star");
                                    String videoId = j3.optString("video_id");
                                    // The vType field is overwritten for each row and ends up
                                    // holding the last row's type.
                                    vType = j3.optInt("v_type");
                                    int playCount = j3.optInt("play_times");
                                    CollectBean collectInfo = new CollectBean(id, title, poster, videoId, vType, playCount);
                                    collects.add(collectInfo);
                                }

                                // 重置空记录布局的显隐
                                if (collects.size() != 0) {
                                    // The empty placeholder and edit availability follow the total
                                    // row count across all pages, not just this reply.
                                    emptyLayout.setVisibility(View.GONE);
                                    editButton.setEnabled(true);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    editButton.setEnabled(false);
                                }

                                adapter.notifyDataSetChanged();
                            } else if (jo.optInt("ret") == -2) {
                                ToastUtil.showLongToast(CollectActivity.this, "请先登录");
                                Intent intent = new Intent(CollectActivity.this, LoginActivity.class);
                                // The outcome comes back through onActivityResult.
                                startActivityForResult(intent, REQUEST_LOGIN);
                            }
                        } catch (Exception e) {
                            // A malformed reply is only printed; the list and the placeholders
                            // keep their previous state.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response, int code, final Exception e) {
                        // Same rollback and retry prompt as onFailure, for replies that the helper
                        // reports as errors.
                        isLoading = false;
                        if (page > 1 && CollectActivity.this.page == page) {
                            CollectActivity.this.page = page - 1;
                        }
                        progressBar.setVisibility(View.GONE);
                        loadingText.setText("网络出错了\n点击重新加载");
                        LogUtils.e("meinv", "网络出错了");
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 2 is handled. If login_state is true, page 1 is reloaded without
        // resetting the page field; if it is false or absent, the screen closes.
        switch (resultCode) {
            case 2:
                if (data.getBooleanExtra("login_state", false)) {
                    getCollectProcess(1);
                } else {
                    finish();
                }
                break;
        }
    }

    // 响应收藏或取消收藏事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCollectList(ClickCollectEvent event) {
        // Rows are matched by title, and only the first match is removed.
        int position = indexOfTitle(event.clipVideo.getTitle());
        if (position >= 0) {
            collects.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    // 响应在详情页点赞事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCollectList(VideoDetailClickZanEvent event) {
        // A like event from the detail screen also removes the matching row from this list, the
        // same way as a collect event.
        int position = indexOfTitle(event.videoTitle);
        if (position >= 0) {
            collects.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first index whose title equals the argument, or -1 if there is
     * none.
     */
    private int indexOfTitle(String title) {
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getTitle().equals(title)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so EventBus stops delivering to a
        // destroyed activity.
        super.onDestroy();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 弹出删除确认弹窗
     */
    private void showDeleteDialog() {
        // A new dialog, with fresh listeners, is built each time delete is pressed.
        final Dialog dialog = new Dialog(CollectActivity.this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(CollectActivity.this).inflate(R.layout.popup_dlg_delete, null);
        popupCancel = (TextView) view.findViewById(R.id.pop_cancel);
        popupDelete = (TextView) view.findViewById(R.id.pop_del);

        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        popupDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ids of the checked rows are joined in the order checkedPositions yields them,
                // then the trailing comma is cut off; for example ids 7 and 9 give "7,9".
                TreeMap<String, String> params = new TreeMap<>();
                // The delete call sends an empty video_id and op "del", naming the rows only
                // through the id list.
                params.put("video_id", "");
                params.put("op", "del");
                String recordId = "";
                for (int i : adapter.checkedPositions) {
                    recordId += (collects.get(i).getId() + ",");
                }

                recordId = recordId.substring(0, recordId.length() - 1);

                params.put("id", recordId);

                LoginUserInfo userInfo = LoginUserInfo.getInstance();
                HashMap<String, String> headers = new HashMap<>();

                String token = userInfo.getAccessToken() == null ? "" : userInfo.getAccessToken();
                headers.put("Authorization", "Bearer " + token);

                // 发送删除收藏的网络请求
                OkHttpHelper.getinstance().post(CollectActivity.this, "https://api.player.example/api/play/favorite", params, headers,
                        new OkHttpBaseCallBack() {
                            @Override
                            public void onRequestBefore() {
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                ToastUtil.showShortToast(CollectActivity.this, e.toString());
                            }

                            @Override
                            public void onSuccess(Response response, Object object) {

                                try {
                                    JSONObject jo = new JSONObject((String) object);

                                    if (jo.optInt("ret") == 0) {
                                        // 删除成功，退出编辑模式
                                        LogUtils.d("delete success");
                                        // On success, the dialog closes and the controls return to
                                        // the same non-edit state as the cancel branch of the edit
                                        // toggle.
                                        dialog.dismiss();
                                        editButton.setText("编辑");
                                        opMenu.setVisibility(View.GONE);
                                        selectAllButton.setText("全选");
                                        deleteButton.setTextColor(Color.parseColor("#80000000"));
                                        deleteButton.setText("删除");
                                        deleteButton.setEnabled(false);
                                        // It runs while checkedPositions still holds the
                                        // selection, before the clear below.
                                        adapter.delSelIndex();

                                        adapter.checkedPositions.clear();
                                        adapter.editMode = false;
                                        adapter.notifyDataSetChanged();

                                        // Once the adapter's list is empty, editing is disabled
                                        // again.
                                        if (adapter.collectList.size() == 0) {
                                            editButton.setEnabled(false);
                                        }
                                    } else {
                                        // A non-zero ret shows the server's res_info message and
                                        // leaves the dialog open.
                                        ToastUtil.showShortToast(CollectActivity.this, jo.getString("res_info"));
                                    }

                                } catch (Exception e) {
                                    // Parse errors are shown to the user as a toast.
                                    ToastUtil.showLongToast(CollectActivity.this, e.toString());
                                }
                            }

                            @Override
                            public void onError(Response response, int code, final Exception e) {
                                ToastUtil.showShortToast(CollectActivity.this, e.toString());
                            }
                        });
            }
        });

        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // The dialog sits at the bottom-left with a 40 px offset, and its width leaves 40 px on
        // each side; for example, a 1080 px display gives a width of 1000.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 40;
        lp.x = 40;
        lp.width = display.getWidth() - 80; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
