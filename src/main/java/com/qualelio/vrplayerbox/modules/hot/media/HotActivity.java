/*
 * Shows one clip's detail page. It resolves the clip id from the intent, shows any clip passed in
 * at once, then replaces it with server info, and pages comments into a list that loads more when
 * its end scrolls into view. Every server call goes through request, which adds the clip id and a
 * bearer header, posts to API plus a path, and passes ret 0 replies to a Done callback; ret -2
 * goes to login and other codes show the message. Likes, favorites and comments go through op and
 * update the counts from the reply. The scroll listener, loadComments and request's callbacks
 * share page, loading and lastPage. Playback runs in a VideoPlayView over the poster and is torn
 * down on every pause.
 */
package com.qualelio.vrplayerbox.modules.hot.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.VideoPlayView;
import com.qualelio.vrplayerbox.modules.hot.adapter.CommentAdapter;
import com.qualelio.vrplayerbox.modules.hot.bean.CommentMsgBean;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickCollectEvent;
import com.qualelio.vrplayerbox.modules.hot.media.event.ClickZanEvent;
import com.qualelio.vrplayerbox.modules.main.LoginActivity;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.video.bean.ClipVideoBean;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 微视详情：播放、点赞、收藏、评论。调用方传 "video_id" 和/或 "clipVideoBean"。
 */
public class HotActivity extends Activity {
    private static final String API = "https://api.videoapp.example/api/clip/";

    private String videoId;
    private ClipVideoBean clip;
    /**
     * Backing list owned here and handed to CommentAdapter. Every change must be followed by
     * notifyDataSetChanged.
     */
    private final List<CommentMsgBean> comments = new ArrayList<>();
    private CommentAdapter adapter;
    /**
     * Page of the latest comment request, starting at 1. Scrolling raises it, posting a comment
     * resets it, and a failed request lowers it again.
     */
    private int page = 1;
    /**
     * loading blocks a second page request while one is pending. lastPage stops paging once a
     * short page arrives.
     */
    private boolean loading, lastPage;
    /**
     * Non-null only while the inline player is showing; the poster is hidden for that time.
     */
    private VideoPlayView playView;

    private TextView titleText, uploaderText, zanNum, commentNum;
    private SimpleDraweeView poster, uploaderImg;
    private ImageView zanImg, collectImg;
    private EditText commentEdit;

    /** 服务器应答为 ret==0 时的 data */
    private interface Done {
        /**
         * Receives the whole reply object. It may throw, and request catches and prints anything
         * thrown.
         */
        void done(JSONObject json) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, Color.BLACK);
        setContentView(R.layout.activity_hot);

        clip = getIntent().getParcelableExtra("clipVideoBean");
        videoId = getIntent().getStringExtra("video_id");
        // video_id wins when given; otherwise the passed clip's id is used.
        if (videoId == null && clip != null) {
            videoId = clip.getId();
        }
        initViews();
        // A passed clip is shown at once so the page is filled before the info reply arrives.
        if (clip != null) {
            showClip();
        }
        // The server reply replaces the clip object entirely, so later like and favorite state
        // comes from the server.
        request("info", new TreeMap<String, String>(), new Done() {
            @Override
            public void done(JSONObject json) {
                JSONObject d = json.optJSONObject("data");
                clip = new ClipVideoBean(d.optInt("ad_show"), d.optString("id"), d.optString("title"), d.optString("poster"),
                        d.optLong("duration"), d.optString("like_num"), d.optString("comment_num"), d.optString("link"),
                        d.optInt("is_like"), d.optInt("is_favorite"), d.optInt("uploader_id"), d.optString("uploader_poster"),
                        d.optString("uploader_name"), d.optInt("play_num"));
                showClip();
            }
        });
        // Loads page 1 alongside the info request.
        loadComments();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("");
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.hot_title);
        uploaderText = (TextView) findViewById(R.id.hot_uploader_name);
        uploaderImg = (SimpleDraweeView) findViewById(R.id.hot_uploader_img);
        poster = (SimpleDraweeView) findViewById(R.id.hot_poster);
        zanImg = (ImageView) findViewById(R.id.hot_zan_img);
        zanNum = (TextView) findViewById(R.id.hot_zan_num);
        collectImg = (ImageView) findViewById(R.id.hot_collect);
        commentNum = (TextView) findViewById(R.id.hot_comment_num);
        commentEdit = (EditText) findViewById(R.id.hot_comment_edit);

        ListView listView = (ListView) findViewById(R.id.hot_comment_list);
        adapter = new CommentAdapter(this, comments);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible, e.g. with first 15, visible 5 and total 20,
                // 15+5 >= 20 loads page 2. total > 0 keeps an empty list from triggering, and the
                // two flags prevent overlapping or pointless requests.
                if (total > 0 && first + visible >= total && !loading && !lastPage) {
                    page++;
                    loadComments();
                }
            }
        });

        // 点击封面在页内播放
        poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored before any clip is known and while a player is already showing, so
                // repeated taps do not stack players.
                if (clip == null || playView != null) return;
                playView = new VideoPlayView(HotActivity.this);
                ((ViewGroup) findViewById(R.id.hot_video_container)).addView(playView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                poster.setVisibility(View.GONE);
                playView.start(clip.getLink());
                // Starts the once-a-second time display; stopPlay ends it through onDestroy.
                playView.startProgress();
            }
        });
        findViewById(R.id.hot_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking only goes one way here: an already liked clip sends nothing.
                if (clip == null || clip.getIsLike() == 1) return;
                op("add_like", null, new Done() {
                    @Override
                    public void done(JSONObject json) {
                        JSONObject d = json.optJSONObject("data");
                        // Like state and count come from the reply rather than a local increment,
                        // so the display matches the server.
                        clip.setIsLike(d.optInt("is_like"));
                        clip.setLikeNum(d.optString("like_num"));
                        showCounts();
                        // Carries the updated clip to any subscriber.
                        EventBus.getDefault().post(new ClickZanEvent(clip));
                    }
                });
            }
        });
        collectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clip == null) return;
                // The op flips the current state: a favorite is removed, otherwise one is added.
                // The reply's is_favorite is then taken as the new state.
                op(clip.getIsFavorite() == 1 ? "del_favorite" : "add_favorite", null, new Done() {
                    @Override
                    public void done(JSONObject json) {
                        clip.setIsFavorite(json.optJSONObject("data").optInt("is_favorite"));
                        showCounts();
                        EventBus.getDefault().post(new ClickCollectEvent(clip));
                    }
                });
            }
        });
        findViewById(R.id.hot_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so input made only of whitespace counts as empty.
                String text = commentEdit.getText().toString().trim();
                if (text.isEmpty()) {
                    ToastUtil.showLongToast(HotActivity.this, "请输入评论内容");
                    return;
                }
                op("add_comment", text, new Done() {
                    @Override
                    public void done(JSONObject json) {
                        commentEdit.setText("");
                        if (clip != null) {
                            clip.setCommentNum(json.optJSONObject("data").optString("comment_num"));
                            showCounts();
                        }
                        // Resetting to page 1 makes loadComments clear the list and rebuild it
                        // from the first page.
                        page = 1;
                        loadComments();
                    }
                });
            }
        });
    }

    private void showClip() {
        titleText.setText(clip.getTitle());
        uploaderText.setText(clip.getUploader_name());
        poster.setImageURI(clip.getPoster());
        uploaderImg.setImageURI(clip.getUploader_poster());
        showCounts();
    }

    private void showCounts() {
        // Requires clip to be non-null; every caller reaches here only after setting it.
        boolean liked = clip.getIsLike() == 1;
        zanImg.setImageResource(liked ? R.drawable.thumbup_select : R.drawable.thumbup_defult);
        zanNum.setText(clip.getLikeNum());
        zanNum.setTextColor(getResources().getColor(liked ? R.color.orange_color : R.color.text_level_2));
        collectImg.setSelected(clip.getIsFavorite() == 1);
        commentNum.setText(getString(R.string.hot_detail_comments) + "(" + clip.getCommentNum() + ")");
    }

    private void loadComments() {
        // Set before the request so the scroll listener cannot ask for another page while this one
        // is pending.
        loading = true;
        // Captured so a reply for an older page can be recognised and dropped.
        final int p = page;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("page", String.valueOf(p));
        request("comments", params, new Done() {
            @Override
            public void done(JSONObject json) {
                // A stale reply, e.g. for page 2 after a new comment reset page to 1, is ignored
                // so it cannot append to the fresh list.
                if (p != page) return;
                // Page 1 replaces the list; later pages append.
                if (page == 1) comments.clear();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject c = data.optJSONObject(i);
                    comments.add(new CommentMsgBean(c.optString("user_nick"), c.optString("avatar"), c.optString("comment"), c.optString("created_at")));
                }
                // A page with fewer than 20 comments, or no data array, marks the end: 20 items
                // allow another request, 7 stop paging.
                lastPage = data == null || data.length() < 20;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** clip/op：点赞、收藏、评论，未登录（ret -2）转登录页 */
    private void op(String op, String content, Done done) {
        // content is only sent for comments; likes and favorites pass null.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("op", op);
        if (content != null) params.put("content", content);
        request("op", params, done);
    }

    /** 此请求是否为当前页的评论请求 */
    private boolean isCurrentComments(String path, TreeMap<String, String> params) {
        // Matches only the comment request for the page currently wanted, so failures of stale or
        // non-comment requests leave the paging state alone.
        return "comments".equals(path) && String.valueOf(page).equals(params.get("page"));
    }

    private void request(final String path, final TreeMap<String, String> params, final Done done) {
        // Mutates the caller's map, so every request carries the clip id.
        params.put("clip_id", videoId);
        String token = LoginUserInfo.getInstance().getAccessToken();
        HashMap<String, String> headers = new HashMap<>();
        // A null token is replaced so the header never contains the text null.
        headers.put("Authorization", "Bearer " + (token == null ? "" : token));
        OkHttpHelper.getinstance().post(this, API + path, params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Rolls page back so the next scroll to the end asks for the same page again, e.g.
                // page 3 fails, page becomes 2, and the next trigger requests 3.
                if (isCurrentComments(path, params)) {
                    loading = false;
                    if (page > 1) page--;
                }
            }

            @Override
            public void onSuccess(Response response, Object result) {
                // Cleared before parsing so a malformed reply cannot leave paging stuck in the
                // loading state.
                if (isCurrentComments(path, params)) loading = false;
                try {
                    JSONObject json = new JSONObject((String) result);
                    int ret = json.optInt("ret");
                    if (ret == 0) {
                        done.done(json);
                    } else if (ret == -2) {
                        ToastUtil.showLongToast(HotActivity.this, "请先登录");
                        startActivity(new Intent(HotActivity.this, LoginActivity.class));
                    } else {
                        ToastUtil.showLongToast(HotActivity.this, json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // Same rollback as onFailure.
                if (isCurrentComments(path, params)) {
                    loading = false;
                    if (page > 1) page--;
                }
            }
        });
    }

    /** 停止页内播放，封面重新显示 */
    private void stopPlay() {
        // Returns at once when nothing is playing, so onPause can call it every time.
        if (playView == null) return;
        playView.stop();
        // onDestroy stops the progress ticker and releases the player.
        playView.onDestroy();
        ((ViewGroup) playView.getParent()).removeView(playView);
        // Cleared so the next tap on the poster can create a fresh player.
        playView = null;
        poster.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback never continues after the page pauses; the user must tap the poster again.
        stopPlay();
    }
}
