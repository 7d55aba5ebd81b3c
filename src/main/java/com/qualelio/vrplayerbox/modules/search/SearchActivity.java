/*
 * Runs the search entry screen. It sets the input hint from a tips request, loads recommended
 * keywords into one tag layout and the stored search history into another, and opens
 * SearchResultActivity with the extras "search_string" and "page" when a tag is tapped or the
 * keyboard's search, done, send or enter action fires. History is kept in the private preferences
 * file "search_history" as one comma-joined string under the key "history", and a fixed
 * placeholder string stands for "no history". saveSearchHistory appends to that string, and
 * getHistoryData reads it back newest-first into historyKeywords, the list the history adapter
 * renders. After each reload the same size check shows or hides the history panel.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hhl.library.FlowTagLayout;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.hot.adapter.HistoryGridViewAdapter;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.search.adapter.GridViewAdapter;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ToastUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and the two keyword lists the tag adapters render. Each list is filled in place,
 * and each change is followed by notifyDataSetChanged on the matching adapter.
 */
public class SearchActivity extends Activity {
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private TextView loadingText;
    private EditText searchInput;
    private TextView clearHistoryText;
    private LinearLayout historyLayout;
    private RelativeLayout historyTitleLayout;
    private LinearLayout hotLayout;
    private LinearLayout retryLayout;
    private GridView searchGridView;
    private GridView tagGridView;
    private FlowTagLayout hotTagLayout;
    private FlowTagLayout historyTagLayout;
    private FlowTagAdapter historyTagAdapter;
    private FlowTagAdapter hotTagAdapter;
    HistoryGridViewAdapter historyAdapter;
    private GridViewAdapter gridViewAdapter;
    private int page = 1;
    /**
     * Last submitted search term. It is null until a search is made, so the first
     * refreshHistoryView leaves the input empty.
     */
    private String keyword;
    private List<String> hotKeywords = new ArrayList<>();
    List<String> historyKeywords = new ArrayList<>();
    public static final int SEARCH_REQUEST_CODE = 1;
    /**
     * Minimum gap, in milliseconds, between two keyboard-triggered searches. lastSearchTime starts
     * at 0, so the first search always passes the check.
     */
    public static final int SEARCH_CLICK_INTERVAL_MS = 2000;
    public long lastSearchTime = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, android.graphics.Color.BLACK);
        setContentView(R.layout.activity_search);
        // initViews must run first: initEvents attaches listeners to the tag adapters created
        // there, and the network callbacks touch its views.
        initViews();
        loadSearchTips();
        initEvents();
        refreshHistoryView();
    }
    private void initViews() {
        initTitleBar();
        retryLayout = (LinearLayout) findViewById(R.id.ll_down);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingText = (TextView) findViewById(R.id.loading);
        searchInput = (EditText) findViewById(R.id.editView);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        historyTitleLayout = (RelativeLayout) findViewById(R.id.title_history_ll);
        clearHistoryText = (TextView) findViewById(R.id.clear);
        // 搜索历史
        historyTagLayout = (FlowTagLayout) findViewById(R.id.search_history_gridview);
        // 为FlowTagLayout加载适配器
        historyTagAdapter = new FlowTagAdapter<>(this, historyKeywords);
        historyTagLayout.setAdapter(historyTagAdapter);

        // 推荐关键字
        hotLayout = (LinearLayout) findViewById(R.id.ll_hot);
        hotTagLayout = (FlowTagLayout) findViewById(R.id.search_hot_gridview);
        hotTagAdapter = new FlowTagAdapter<>(this, hotKeywords);
        hotTagLayout.setAdapter(hotTagAdapter);
    }

    protected void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.search_titlebar);
        titleBar.display(6);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getTitleText().setText("搜索");
        titleBar.getTitleText().setTextColor(Color.BLACK);
        titleBar.getLeftIcon().setImageResource(R.drawable.back);
        titleBar.getLeftText().setText("返回");
        titleBar.getLeftText().setTextColor(Color.BLACK);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭activity的时候，先关闭键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
    }

    /**
     * Restores the input text from keyword and starts the asynchronous hot-keyword request. It
     * then rereads stored history into historyKeywords synchronously before toggling the history
     * panel. It runs at start-up and again from the retry row.
     */
    protected void refreshHistoryView() {
        searchInput.setText(keyword);
        loadHotKeywords();
        getHistoryData();
        if (historyKeywords.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            clearHistoryText.setVisibility(View.VISIBLE);
        }else{
            historyLayout.setVisibility(View.GONE);
        }
        historyTagAdapter.notifyDataSetChanged();
    }

    private void loadSearchTips() {
        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        // Sends "Bearer " followed by an empty token when the user has none, so the header is
        // always present.
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        // Only a response with ret 0 changes anything: the input hint becomes data.keyword. Any
        // other ret, or a JSON parse failure, leaves the hint as it was.
        OkHttpHelper.getinstance().post(this, "http://api.mediabox.example/api/play/searchtips", null, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // A failure only hides the progress bar; onError below also switches the loading
                // text to the retry prompt.
                progressBar.setVisibility(View.GONE);
                LogUtils.e("meinv", "网络出错了");
            }

            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject result = new JSONObject((String) o);
                    int ret = result.optInt("ret");
                    if (ret == 0) {
                        JSONObject data = result.getJSONObject("data");
                        String keywordsStr = data.optString("keyword");
                        searchInput.setHint(keywordsStr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
                LogUtils.e("meinv", "网络出错了");
            }
        });
    }

    protected void initEvents() {
        // Retry shows progress and the loading text, then reruns refreshHistoryView. That repeats
        // the hot-keyword request and the history read, but not the tips request.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText("正在加载中。。。");
                refreshHistoryView();
            }
        });
        hotTagAdapter.setItemCheckListener(new FlowTagAdapter.ItemCheckListener() {
            @Override
            public void gotoInfo(String keywords) {
                // The text must be set before saveSearchHistory, which reads the term from
                // searchInput rather than from this argument.
                searchInput.setText(keywords);
                page = 1;
                keyword = keywords;
                saveSearchHistory();
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("search_string",keyword);
                intent.putExtra("page", 1);
                // Started for a result so that onActivityResult rereads history on return. The
                // history-tag path below uses startActivity and gets no such callback.
                startActivityForResult(intent, SEARCH_REQUEST_CODE);
            }
        });
        historyTagAdapter.setItemCheckListener(new FlowTagAdapter.ItemCheckListener() {
            @Override
            public void gotoInfo(String keywords) {
                searchInput.setText(keywords);
                page = 1;
                keyword = keywords;
                saveSearchHistory();
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("search_string",keyword);
                intent.putExtra("page", 1);
                startActivity(intent);
            }
        });

        clearHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cleanHistory stores the placeholder, and getHistoryData leaves the list
                // untouched when it reads the placeholder. The explicit clear() is therefore what
                // empties the displayed tags.
                cleanHistory();
                historyKeywords.clear();
                getHistoryData();
                if (historyKeywords.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    clearHistoryText.setVisibility(View.VISIBLE);
                }else{
                    historyLayout.setVisibility(View.GONE);
                }
                historyTagAdapter.notifyDataSetChanged();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sets both the search icon and the clear icon.
                // setCompoundDrawables does not size drawables itself, so each one gets bounds
                // from its minimum width and height.
                Drawable left = getResources().getDrawable(R.mipmap.search_btn);
                Drawable right = getResources().getDrawable(R.mipmap.cancel_image);
                left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                searchInput.setCompoundDrawables(left,null,right,null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text is empty the clear icon is dropped, so the touch listener below
                // finds no right drawable and ignores taps.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    Drawable drawableLeft = getResources().getDrawable(R.mipmap.search_btn);
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    searchInput.setCompoundDrawables(drawableLeft, null, null, null);
                }
            }
        });

        // 输入框右侧的删除，清空输入框
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; the order is left,
                // top, right, bottom.
                Drawable drawable = searchInput.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null){
                    return false;
                }
                    //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Hit test for the clear icon. With a width of 600, right padding of 20 and an
                // icon width of 40, a finger lifted beyond x = 540 counts as a tap on it.
                if (event.getX() > searchInput.getWidth() - searchInput.getPaddingRight() - drawable.getIntrinsicWidth()) {

                    // Emptying the text fires afterTextChanged, which removes the icon. The
                    // history panel is then reshown from the current list size, and the hot panel
                    // is always shown.
                    searchInput.setText("");
                    if (historyKeywords.size() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                        clearHistoryText.setVisibility(View.VISIBLE);
                    }else{
                        historyLayout.setVisibility(View.GONE);
                    }
                    hotLayout.setVisibility(View.VISIBLE);
                }
                // Returns false so the EditText still handles the touch itself, for example
                // placing the cursor.
                return false;
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                /**
                 * 判断是否是搜索、完成、发送键
                 *根据 actionId 和 event 联合判断，也可以检测实体回车键
                 */
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                    //1、判断是否在搜索间隔时间
                    long time = Calendar.getInstance().getTimeInMillis();
                    // Debounce example: with lastSearchTime at 10000, a press at 11500 gives 1500,
                    // which is not above 2000, so it is dropped. A press at 12500 passes and
                    // becomes the new lastSearchTime. The time is recorded before the empty-text
                    // check, so an empty submission also starts a new two-second window.
                    long intervalTime = time - lastSearchTime;
                    if (intervalTime > SEARCH_CLICK_INTERVAL_MS) {
                        lastSearchTime = time;
                    } else {
                        return false;
                    }
                    //2、内容为空 弹出提示框
                    String searchText = searchInput.getText().toString().trim();
                    // A blank or all-space input shows a toast and starts nothing.
                    if (TextUtils.isEmpty(searchText)) {
                        ToastUtil.showLongToast(SearchActivity.this,"搜索内容不能为空");
                        return false;
                    }
                    // Empties the in-memory list; it is refilled from preferences in
                    // onActivityResult when the result screen closes. saveSearchHistory takes its
                    // term from searchInput, the same trimmed text as searchText.
                    historyKeywords.clear();
                    saveSearchHistory();
                    keyword = searchText;
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("search_string", keyword);
                    intent.putExtra("page", 1);
                    startActivityForResult(intent, SEARCH_REQUEST_CODE);
                }
                // Every path returns false, so the action is never reported as consumed and the
                // editor's own handling of it still runs.
                return false;
            }
        });

    }
    /**
     * Ignores requestCode and resultCode; it only rereads stored history so that terms saved
     * before the search appear as tags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从搜索结果界面回来，重新显示搜索历史
        getHistoryData();
        if (historyKeywords.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            clearHistoryText.setVisibility(View.VISIBLE);
        }else{
            historyLayout.setVisibility(View.GONE);
        }
        historyTagAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the stored string on commas and fills historyKeywords in reverse so the newest term
     * comes first: a stored "a,b,c" gives [c, b, a]. When the first piece is the placeholder, the
     * list is left as it was rather than cleared, so a caller that wants it empty must clear it
     * first.
     */
    public void getHistoryData() {
        SharedPreferences sharedPreferences = getSharedPreferences("search_history", Activity.MODE_PRIVATE);
        String defaultStr = "暂时没有搜索记录";
        String history = sharedPreferences.getString("history", defaultStr);
        String[] newWord = history.split(",");
        if (!newWord[0].equals(defaultStr)) {
            historyKeywords.clear();
            for (int i=newWord.length-1; i>=0; i--) {
                historyKeywords.add(newWord[i]);
            }
        }
    }

    /**
     * Reports whether str exactly equals any comma-separated entry in storage; a stored "a,b"
     * gives true for "b" and false for "B". It rereads preferences rather than using
     * historyKeywords, so the answer does not depend on whether that list was just cleared.
     */
    public boolean compareEquals(String str) {
        SharedPreferences sharedPreferences = getSharedPreferences("search_history", Activity.MODE_PRIVATE);
        String defaultStr = "暂时没有搜索记录";
        String history = sharedPreferences.getString("history", defaultStr);
        String[] newWord = history.split(",");
        boolean isEqual = false;
        for (int i = 0; i < newWord.length; i++) {
            if (newWord[i].equals(str))
                isEqual = true;
        }
        return isEqual;
    }



    /**
     * Posts op "rec" for page 1 with the same bearer header as the tips request. On ret 0 it hides
     * the retry row and appends each "kw" from the data array to hotKeywords. The hot panel is
     * shown only when the list is non-empty.
     */
    private void loadHotKeywords() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("op", "rec");
        params.put("page", "1");
        LoginUserInfo instance = LoginUserInfo.getInstance();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + (instance.getAccessToken() == null ? "" : instance.getAccessToken()));
        OkHttpHelper.getinstance().post(this, "http://api.mediabox.example/api/play/search", params, headers, new OkHttpBaseCallBack() {
            @Override
            public void onRequestBefore() {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }

            @Override
            public void onSuccess(Response response, Object o) {
                try {
                    JSONObject result = new JSONObject((String) o);
                    int ret = result.optInt("ret");
                    if (ret == 0) {
                        retryLayout.setVisibility(View.GONE);
                        JSONArray data = result.getJSONArray("data");
                        for (int i=0; i<data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            object.optString("type");
                            // This local keyword shadows the field, so the current search term
                            // stays unchanged while the hot list is parsed.
                            String keyword = object.optString("kw");
                            hotKeywords.add(keyword);
                        }
                        if(hotKeywords.size() > 0){
                            hotLayout.setVisibility(View.VISIBLE);
                        }
                        hotTagAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("网络出错了\n点击重新加载");
            }
        });
    }

    /**
     * Stores the trimmed input text. If the stored value is still the placeholder, it is replaced
     * by the term alone; otherwise ",term" is appended unless compareEquals finds an exact match.
     * For example, "a,b" plus "c" becomes "a,b,c", while "a,b" plus "b" stays "a,b". commit()
     * writes synchronously, so a getHistoryData call right after sees the new value.
     */
    public void saveSearchHistory() {
        String searchStr = searchInput.getText().toString().trim();
        SharedPreferences sharedPreferences = getSharedPreferences("search_history", Activity.MODE_PRIVATE);
        String defaultStr = "暂时没有搜索记录";
        String history = sharedPreferences.getString("history", defaultStr);
        if (history.equals(defaultStr)) {
            // clear() wipes every key in the file before the single term is written.
            SharedPreferences.Editor editor = getSharedPreferences("search_history", Activity.MODE_PRIVATE).edit();
            editor.clear();
            editor.putString("history", searchStr);
            editor.commit();
        } else {
            if (!compareEquals(searchStr)) {
                StringBuilder stringBuilder = new StringBuilder(history).append("," + searchStr);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("history", stringBuilder.toString());
                editor.commit();
            }
        }
    }

    //清空历史记录
    public void cleanHistory() {
        // Resets to the placeholder rather than removing the key, so later reads take the same "no
        // history" branch as an empty file.
        SharedPreferences.Editor editor = getSharedPreferences("search_history", Activity.MODE_PRIVATE).edit();
        editor.clear();
        editor.putString("history", "暂时没有搜索记录");
        editor.commit();
    }
}
