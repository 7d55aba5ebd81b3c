/*
 * Lets the user change their nickname. The field shows a clear icon once edited, and tapping that
 * icon empties it. The save button validates the text and, if it passes, posts it to the profile
 * endpoint. On an accepted reply the nickname goes to the BrivaRixUser SDK, the local user
 * database and the LoginUserInfo singleton, and then the screen closes.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivarix.live.api.BrivaRixUser;
import cn.brivarix.live.api.ModifyUserCallback;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.net.OkHttpBaseCallBack;
import com.qualelio.vrplayerbox.net.OkHttpHelper;
import com.qualelio.vrplayerbox.utils.StringUtils;
import com.qualelio.vrplayerbox.utils.ToastUtil;

import java.util.HashMap;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 昵称设置界面
 */
public class NicknameActivity extends Activity {

	private EditText nicknameEditText;
	private TextView backView;
	private TextView saveView;
	/**
	 * The logged-in user singleton. Validation reads the current name from it, and saving reads
	 * the access token.
	 */
	private LoginUserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nickname);
		initViews();
		initListeners();
		// This is assigned after the listeners are attached, but they only read it in response to
		// user input, which comes after onCreate returns.
		userInfo = LoginUserInfo.getInstance();
	}
	private void initViews() {
		nicknameEditText = (EditText)findViewById(R.id.nickname_et);
		backView = (TextView)findViewById(R.id.black);
		saveView = (TextView)findViewById(R.id.save_tv);
	}
	private void initListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nicknameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is set on every edit, including an edit that leaves the field
				// empty.
				Drawable nav_up=getResources().getDrawable(R.mipmap.cancel_image);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				nicknameEditText.setCompoundDrawables(null, null, nav_up, null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		nicknameEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable = nicknameEditText.getCompoundDrawables()[2]; 
				if(drawable==null)return false;
                // The text is cleared only when the finger lifts inside the icon area, measured
                // from the right edge. For example, with width 300, right padding 10 and a 40px
                // icon, any x above 250 clears.
                if(event.getAction()==MotionEvent.ACTION_UP && event.getX()>nicknameEditText.getWidth()-nicknameEditText.getPaddingRight()-drawable.getIntrinsicWidth()){
                	nicknameEditText.setText("");
                }
				// Returning false lets the EditText still handle the touch, so cursor placement
				// keeps working.
				return  false;
			}
		});
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkNickname(nicknameEditText.getText().toString())) {
					updateNickname(nicknameEditText.getText().toString());
				}
			}
		});
	}
	/**
	 * 判断昵称
	 */
	boolean checkNickname(String input) {
		// Checks run in a fixed order and the first failing one shows its toast: length over 16 by
		// StringUtils.getWordCount, same as the current name, empty, then character set. The
		// method returns true only when the character check passes.
		boolean valid = false;
		// 长度不能超过16
		if (StringUtils.getWordCount(input) > 16) {
			ToastUtil.showToastAtMainUi(NicknameActivity.this, "昵称不能超过16位");
		}
		// 和之前一样不变
		else if (input.equals(userInfo.getName())) {
			ToastUtil.showToastAtMainUi(NicknameActivity.this, "昵称不能和之前一样");
		}
		// 不能为空
		else if (TextUtils.isEmpty(input)) {
			ToastUtil.showToastAtMainUi(NicknameActivity.this, "昵称不能为空");
		}
		// 昵称只能由可见ASCII字符和汉字组成
		else if (isAllowedCharacters(input)) {
			valid = true;
		}
		// 不能包含空格
		else if (input.contains(" ")) {
			// This branch is reached only after isAllowedCharacters failed. A space (code 32) is
			// outside the allowed ranges, so a name with spaces gets this message instead of the
			// generic one.
			ToastUtil.showToastAtMainUi(NicknameActivity.this, "昵称中不允许出现空格");
		}
		// 不允许用户输入非法字符
		else {
			ToastUtil.showToastAtMainUi(NicknameActivity.this, "昵称中不能包含特殊字符");
		}
		return valid;
	}

	/**
	 * 判断字符
	 */
	private boolean isAllowedCharacters(String input) {
		// Accepts codes 33–126 (printable ASCII without space) and 19968–40959 (the CJK Unified
		// Ideographs block). valid becomes true only if the loop reaches the last index without
		// breaking. So "ab c" stops at index 2 and returns false, and an empty string also returns
		// false.
		boolean valid = false;
		if (input.length() > 0) {
			for (int i = 0; i < input.length(); i++) {
				int character = (int) input.charAt(i);
				if ((character > 32 && character <= 126)
						|| (character >= 19968 && character <= 40959)) {
					if(i==(input.length()-1))
						valid = true;
				} else {
					break;
				}
			}
		}
		return valid;
	}
	private void updateNickname(String nickname) {
		// The TreeMap keeps params sorted by key. It is final because the success callback reads
		// the requested nickname back from it.
		final TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nickname", nickname);

		HashMap<String, String> heads = new HashMap<>();
		// The access token is sent as a Bearer Authorization header.
		heads.put("Authorization", "Bearer "+userInfo.getAccessToken());
		OkHttpHelper.getinstance().post(NicknameActivity.this, "http://api.vrvideo.example/api/user/update_profile", params, heads, new OkHttpBaseCallBack() {
			@Override
			public void onRequestBefore() {
			}
			
			@Override
			public void onFailure(Request request, Exception e) {
				// A transport failure here and an error response in onError both show the same
				// failure toast and leave local data unchanged.
				ToastUtil.showLongToast(NicknameActivity.this, "更改昵称失败");
			}
			
			@Override
			public void onSuccess(Response response, Object obj) {
				try {
					JSONObject json=new JSONObject((String)obj);
					// A non-zero ret means the server refused. Its res_info text is shown and
					// nothing local is changed.
					if(json.getInt("ret")!=0){
						ToastUtil.showLongToast(NicknameActivity.this, json.getString("res_info"));
						return;
					}
					ToastUtil.showLongToast(NicknameActivity.this, "更改昵称成功");
					JSONObject datajson=json.getJSONObject("data");
					String avatar=datajson.optString("avatar");
					String uid=datajson.optString("uid");
					String name=datajson.optString("nickname");
					
					// Sends the nickname from the server reply to the BrivaRixUser SDK. Both of
					// its callbacks ignore the outcome.
					BrivaRixUser.modifyUser(name, new ModifyUserCallback() {
						
						@Override
						public void onSuccess(String uid) {
						}
						
						@Override
						public void onFailed(String error) {
						}
					});
					
					
					// The database and the singleton take the requested nickname from params, not
					// the one returned in the reply.
					UserDatabaseMng.getInstance(NicknameActivity.this).update(new String[]{"nickname"}, new String[]{(String) params.get("nickname")});
					//更新本地数据
					LoginUserInfo.getInstance().setName((String) params.get("nickname"));
					NicknameActivity.this.finish();
				} catch (Exception e) {
					// A JSON or cast failure is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Response response, int code, Exception e) {
				ToastUtil.showLongToast(NicknameActivity.this, "更改昵称失败");
			}
		});
	}
}
