/*
 * Implements a search screen with three sections: hot words fetched from the server and shown in a
 * grid, a search history kept in SharedPreferences as one comma-joined string, and paged search
 * results. History and results share one ListView and one `results` list, and the adapter's type
 * decides which they show: 1 for history, 2 for results. Every switch between the two clears
 * `results` before refilling it. A search starts in one of three ways: submitting the keyboard
 * action, tapping a hot word, or tapping a history row. Each sets `keyword` and `page` to 1 before
 * calling doSearch. Scrolling to the last result row in results mode requests the next page, and
 * responses for a key that no longer equals `keyword` are dropped.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.adapter.GridViewAdapter;
import com.qualelio.vrplayerbox.modules.search.adapter.SearchListAdapter;
import com.qualelio.vrplayerbox.modules.search.bean.NetworkVideoBean;
import com.qualelio.vrplayerbox.modules.search.dao.PullJson;
import com.qualelio.vrplayerbox.modules.video.VideoInfoActivity;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search2Activity extends Activity {
	
	private int defaultMode = 2;
	/**
	 * Page of results to request; reset to 1 for every new search and raised by one each time the
	 * list is scrolled to its end.
	 */
	private int page = 1;

	/**
	 * The term of the latest search; doSearch callbacks compare their own key against it to
	 * discard out-of-date responses.
	 */
	private String keyword;

	private GridViewAdapter hotAdapter;
	private SearchListAdapter resultAdapter;
	/**
	 * Holds history rows, which have only a title set, or search results, depending on the adapter
	 * type.
	 */
	private List<NetworkVideoBean> results;
	private List<String> hotList;
	
	private EditText editView;
	private TitleBar mTitleBar;
	private GridView hotGridView;
	private ListView resultListView;
	private TextView nullTextView;
	private LinearLayout hotLayout;
	private TextView clearHistoryView;
	private LinearLayout historyLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarCompat.compat(this, Color.BLACK);
		setContentView(R.layout.activity_search2);
		
		bindViews();
		setupTitleBar();
		setupListeners();
		// Must follow setupListeners and precede initData, because initData fills `results` and
		// notifies `resultAdapter`, both created here.
		initAdapters();
		initData();
	}

	/**
	 * 初始化控件
	 */
	protected void bindViews() {
		mTitleBar = (TitleBar) findViewById(R.id.search_titlebar);
		editView = ((EditText) findViewById(R.id.editView));
		resultListView = (ListView) findViewById(R.id.data_lv);
		clearHistoryView = (TextView) findViewById(R.id.clear);
		historyLayout = (LinearLayout) findViewById(R.id.ll_history);
		nullTextView = (TextView) findViewById(R.id.null_search);
		hotGridView = (GridView) findViewById(R.id.gridview);
		hotLayout = (LinearLayout) findViewById(R.id.ll_hot);
	}

	/**
	 * 设置标题栏
	 */
	protected void setupTitleBar() {
		mTitleBar.display(6);
		mTitleBar.setBackgroundColor(Color.WHITE);
		mTitleBar.getTitleText().setText("搜索");
		mTitleBar.getTitleText().setTextColor(Color.BLACK);
		mTitleBar.getLeftIcon().setImageResource(R.drawable.back);
		mTitleBar.getLeftText().setText("返回");
		mTitleBar.getLeftText().setTextColor(Color.BLACK);
		mTitleBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置监听
	 */
	@SuppressLint("ClickableViewAccessibility")
	protected void setupListeners() {
		
		hotGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Calling setText fires the text watcher, which shows the clear icon. Setting
				// `page` and `keyword` before doSearch lets the callback accept the response.
				editView.setText(hotList.get(position));
				page = 1;
        		keyword = hotList.get(position);
        		resultAdapter.setType(2);
				doSearch(keyword,page);
			}
		});
		
		clearHistoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After cleanHistory stores the placeholder, loadHistory adds no rows, so the
				// clear button is hidden.
				cleanHistory();
				results.clear();
				loadHistory();
				if(results.size()>0){
					clearHistoryView.setVisibility(View.VISIBLE);
				}else{
					clearHistoryView.setVisibility(View.GONE);
				}
				resultAdapter.notifyDataSetChanged();
			}
		});
		
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// setCompoundDrawables draws nothing unless each drawable has bounds, so they are
				// sized to their minimum dimensions first.
				Drawable drawableLeft = getResources().getDrawable(R.mipmap.search_btn);
				Drawable drawableRight = getResources().getDrawable(R.mipmap.cancel_image);
				drawableLeft.setBounds( 0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight() );
				drawableRight.setBounds( 0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight() );
				editView.setCompoundDrawables(drawableLeft, null, drawableRight,null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				
				// With an empty box, the right icon is removed. onTouch then finds no drawable at
				// index 2 and ignores the touch.
				if(TextUtils.isEmpty(editView.getText())){
					Drawable drawableLeft = getResources().getDrawable(R.mipmap.search_btn);
					drawableLeft.setBounds( 0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight() );
					editView.setCompoundDrawables(drawableLeft, null,null,null);
				}
			}
		});
		
		editView.setOnTouchListener(new OnTouchListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compound drawables come in the order left, top, right, bottom, so index 2 is the
				// clear icon.
				Drawable drawable = editView.getCompoundDrawables()[2];
				 //如果右边没有图片，不再处理
                if (drawable == null) 
                     return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP) 
                    return false;
                // A touch counts as hitting the icon when it lands right of the icon's left edge.
                // For example, with width 600, right padding 20 and icon width 40, any touch with
                // x > 540 clears the box.
                if (event.getX() > editView.getWidth() - editView.getPaddingRight() - drawable.getIntrinsicWidth()){
                	editView.setText("");
                	historyLayout.setVisibility(View.VISIBLE);
        			hotLayout.setVisibility(View.VISIBLE);
        			
        			// Goes back to history mode and reloads the stored history into the emptied
        			// `results`.
        			resultAdapter.setType(1);
        			results.clear();
        			loadHistory();
        			if(results.size()>0){
        				clearHistoryView.setVisibility(View.VISIBLE);
        			}else{
        				clearHistoryView.setVisibility(View.GONE);
        			}
        			nullTextView.setVisibility(View.GONE);
        			resultAdapter.notifyDataSetChanged();
                }
				// Returning false lets the EditText still handle the touch, so the cursor and
				// keyboard behave as usual.
				return false;
			}
		});

		editView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Accepts the Send or Done action, or an Enter key press. `event` can be null for
				// keyboard actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event
								.getAction() == KeyEvent.ACTION_DOWN)) {
					if (!TextUtils.isEmpty(editView.getText())) {
						results.clear();
						// Saves the typed text to history before searching. Clearing `results` and
						// notifying in results mode removes the history rows at once, while the
						// request is still pending.
						save();
						keyword = editView.getText().toString();
						page = 1;
						doSearch(editView.getText().toString(),page);
						resultAdapter.setType(2);
						resultAdapter.notifyDataSetChanged();
					}
				}
				return false;
			}
		});
	
		resultListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚到的最后一个item
				if (resultAdapter.getType() == 2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == results.size() -1 && resultListView.getChildCount() > 0) {
					page += 1;
					doSearch(keyword, page);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		resultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				NetworkVideoBean video = results.get(position);
				if(resultAdapter.getType()==1){
					// A row whose title is the "no history" placeholder is not searched.
					if(!video.getTitle().equals("暂时没有搜索记录")){
						resultAdapter.setType(2);
		        		editView.setText(video.getTitle());
		        		Editable etext = editView.getText();
		    			// Places the cursor after the inserted text.
		    			Selection.setSelection(etext, etext.length());
		        		
		        		page = 1;
		        		keyword = video.getTitle();
						doSearch(keyword,page);

						// Hides the soft keyboard once a history entry has started a search.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}else{
					// In results mode, a row opens the video detail screen with its id and type.
					Intent intent = new Intent(Search2Activity.this, VideoInfoActivity.class);
					intent.putExtra("id", video.getId());
					intent.putExtra("type", video.getType());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 初始化适配器
	 */
	protected void initAdapters() {
		
		hotList = new ArrayList<String>();
		hotAdapter = new GridViewAdapter(this, hotList);
		hotGridView.setAdapter(hotAdapter);
		
		// `keyword` is still unset when the activity is first created.
		editView.setText(keyword);
		results = new ArrayList<NetworkVideoBean>();
		resultAdapter = new SearchListAdapter(this, results);
		// initData switches this to history mode right after.
		resultAdapter.setType(2);
		resultListView.setAdapter(resultAdapter);
	}
	
	/**
	 * 加载历史搜索数据
	 */
	private void loadHistory() {

		SharedPreferences sharedPreferences = getSharedPreferences("search_history", MODE_PRIVATE);
		// A missing key yields the placeholder. For example, a stored "cat,dog" splits into two
		// rows, "cat" and "dog". Rows are appended, so callers clear `results` first.
		String history = sharedPreferences.getString("history", "暂时没有搜索记录");
		String[] historys = history.split(",");
		if (!historys[0].equals("暂时没有搜索记录")) {
			for (int i = 0; i < historys.length; i++) {
				NetworkVideoBean item = new NetworkVideoBean();
				item.setTitle(historys[i]);
				results.add(item);
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	protected void initData() {
		
		loadHotWords();
		// Results hold history until the first search replaces them.
		resultAdapter.setType(1);
		loadHistory();
		if(results.size()>0){
			clearHistoryView.setVisibility(View.VISIBLE);
		}else{
			clearHistoryView.setVisibility(View.GONE);
		}
		resultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 保存数据
	 */
	public void save() {
		
		String edits = editView.getText().toString();
		SharedPreferences sharedPreferences = getSharedPreferences("search_history", MODE_PRIVATE);
		String history = sharedPreferences.getString("history", "暂时没有搜索记录");

		// The first saved term replaces the placeholder; editor.clear also drops every other key
		// in this preferences file.
		if (history.equals("暂时没有搜索记录")) {			
			SharedPreferences.Editor editor = getSharedPreferences("search_history", MODE_PRIVATE).edit();
			editor.clear();
			editor.putString("history", edits);
			editor.commit();
		} else if (!("," + history + ",").contains("," + edits + ",")) {
			history = history + "," + edits;						
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("history", history);
			editor.commit();
		}
	}

	/**
	 * 清除搜索历史记录
	 */
	public void cleanHistory() {

		SharedPreferences.Editor editor = getSharedPreferences("search_history", MODE_PRIVATE).edit();
		editor.clear();
		// Writes the placeholder instead of removing the key, so loadHistory and save treat a
		// cleared history the same way as one never written.
		editor.putString("history", "暂时没有搜索记录");
		editor.commit();
	}
	
	/**
	 * 搜索网络请求数据
	 */
	private void doSearch(final String key, final int page) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("_tk", "xxx");
		params.put("uid", "1");
		params.put("_vs", "0");
		params.put("_os", "android");
		params.put("k", key);
		// Sends the page number as a string parameter.
		params.put("p", "" + page);

		HttpClient.doHttpReqeust(HttpClient.DEFAULT_METHOD, "http://api.example/home/player/s", params,
				new HttpCallback() {
					@Override
					public void success(Object object) {
						Log.e("info", object.toString());

						List<NetworkVideoBean> videoList = PullJson.getVideoList((String) object);

						// Drops a response if the user has searched a different term since this
						// request was sent.
						if (!key.equals(keyword)) {
							return;
						}
						// Page 1 replaces the list, which also removes any history rows; later
						// pages append.
						if (page == 1) {
							results.clear();
						}

						results.addAll(videoList);

						// The "no results" message is decided only from the first page.
						if (page == 1) {
							if (results.size() < 1)
								nullTextView.setVisibility(View.VISIBLE);
							else
								nullTextView.setVisibility(View.GONE);
						}
						
						// Any accepted response hides the history and hot-word sections.
						historyLayout.setVisibility(View.GONE);
						hotLayout.setVisibility(View.GONE);
						
						resultAdapter.notifyDataSetChanged();
					}

					@Override
					public void failed(int errorCode, Object object) {
						Toast.makeText(Search2Activity.this, "请检查您的网络链接......", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent tracks when the screen is
		// visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 获取热词
	 */
	private void loadHotWords() {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("_tk", "xxx");
		params.put("uid", "1");
		params.put("_vs", "0");
		params.put("_os", "android");
		params.put("type", "0");

		HttpClient.doHttpReqeust(HttpClient.DEFAULT_METHOD, "http://api.example/home/search/hot", params,
				new HttpCallback() {
					@Override
					public void success(Object object) {
						Log.e("info", object.toString());
						
						try {
							JSONObject json = new JSONObject((String) object);
							int code = json.getInt("code");

							// Hot words are added only when "code" is 0; each array element is
							// added as its string form.
							if (code == 0) {
								JSONArray jsonList = json.getJSONArray("data");

								for (int i = 0; i < jsonList.length(); i++) {
									String o = jsonList.get(i).toString();
									hotList.add(o);
								}
								
								// The hot section is shown only when words arrived; this code does
								// not hide it otherwise.
								if(hotList.size() > 0){
									hotLayout.setVisibility(View.VISIBLE);
								}
								hotAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failed(int errorCode, Object object) {
						Toast.makeText(Search2Activity.this, "请检查您的网络链接......", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
}
