/*
 * Hosts the app's main screen: a bottom tab bar whose visible buttons come from an int array in
 * the launch extras, and a container that switches among four fragments by hiding the current one
 * and then showing or adding the chosen one. onCreate must run init, initTabButtons, initFragments
 * and bindTabClicks in that order, since each reads what the one before it set. In portrait, back
 * opens a quit dialog that loads one native ad, grows its container with an animator and reveals
 * its buttons when the ad renders. The activity also sets up the mall SDK and listens for finished
 * downloads until it is destroyed.
 */
package com.qualelio.vrplayerbox;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivarix.live.fragment.HomeFragment;

import com.qualelio.vrplayerbox.modules.ad.DetailAdActivity;
import com.qualelio.vrplayerbox.modules.ad.DetailAdFragment;
import com.qualelio.vrplayerbox.modules.ad.TbsH5Fragment;
import com.qualelio.vrplayerbox.modules.ad.ThirdAppDownCompleteReciever;
import com.qualelio.vrplayerbox.modules.hot.HotFragment;
import com.qualelio.vrplayerbox.modules.main.LoginUserInfo;
import com.qualelio.vrplayerbox.modules.main.MainFragment;
import com.qualelio.vrplayerbox.modules.main.bean.UserInfo;
import com.qualelio.vrplayerbox.modules.video.CinemaFragment;
import com.qualelio.vrplayerbox.modules.web.WebFragment;
import com.qualelio.vrplayerbox.utils.ChannelUtil;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;
import com.qualelio.vrplayerbox.utils.SharePreferenceUtil;
import com.qualelio.vrplayerbox.utils.StatusBarCompat;
import com.qualelio.vrplayerbox.utils.ThirdAdvertisingUtil;
import com.qualelio.vrplayerbox.utils.VersionUtils;
import com.qualelio.vrplayerbox.widget.MyRadioButton;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.ui.CsStagingMallActivity;
import com.dortero.csmall.util.CsMallContant;
import com.dortero.csmall.util.CsMallPayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class MainActivity extends AppCompatActivity implements
	OnClickListener, NativeExpressAD.NativeExpressADListener {

	/**
	 * Intent extra carrying a URL; when it starts with "http", onCreate opens DetailAdActivity
	 * with it before building this screen.
	 */
	public static final String AD_URL_EXTRA = "app_ad_url";
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null before creation finishes
	 * and after destruction.
	 */
	public static MainActivity instance;
	/**
	 * currentBtn is the selected button; onClick unselects it before selecting the clicked one.
	 */
	private MyRadioButton videoBtn, currentBtn, shopBtn, liveBtn, beautyBtn, hotBtn, gdtBtn, mainBtn;
	private HomeFragment homeFragment;
	private DetailAdFragment detailAdFragment;
	private TbsH5Fragment tbsH5Fragment;
	private CinemaFragment cinemaFragment;
	private HotFragment hotFragment;
	private MsgFragment msgFragment;
	private WebFragment webFragment;
	private MainFragment mainFragment;
	/**
	 * Fixed order: 0 cinema, 1 TbsH5Fragment, 2 DetailAdFragment, 3 MainFragment; currentTab and
	 * lastTabIndex both index into this list.
	 */
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	/**
	 * The fragment now on screen; every tab switch hides it first.
	 */
	private Fragment currentFragment;
	private int currentTab = 0;
	/**
	 * Static, so it outlives this instance. It is written when the first fragment is shown and
	 * after each tab click commits.
	 */
	private static int lastTabIndex;
	/**
	 * Tab codes from the launch extras: 1 video, 2 gdt, 3 live, 4 main; a null array shows all
	 * four of those tabs.
	 */
	private int[] buttonIdArray;
     private LinearLayout tabBarLayout ;
     private View tabBarLine ;

	/**
	 * The window feature must be requested before setContentView. The order of the later steps
	 * matters too, because tab visibility depends on buttonIdArray and the first fragment depends
	 * on tab visibility.
	 */
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openAdFromIntent();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarCompat.compat(this, Color.BLACK);
		setContentView(R.layout.activity_main);


		VRApplication.verifyStoragePermissions(this);

		boolean isWifi = isWifiAvailable(this);
		// Records in preferences whether Wi-Fi was connected at creation time; nothing in this
		// class refreshes it later.
		SharePreferenceUtil.putBoolean(this, UserInfo.KEY_WIFI, isWifi);
		init();
		initTabButtons();
		initFragments();
		bindTabClicks();
		initCsMall();
		registerDownloadReceiver();
		 instance = this ;
	}

	/**
	 * Launches DetailAdActivity on top when the launch intent carries a non-empty URL starting
	 * with "http"; this screen is still built underneath it.
	 */
	private void openAdFromIntent() {
		String adUrl = getIntent().getStringExtra(AD_URL_EXTRA);
		if (!TextUtils.isEmpty(adUrl) && (adUrl.startsWith("http") || adUrl.startsWith("https"))) {
			Intent intentWebAd = new Intent(this, DetailAdActivity.class);
			intentWebAd.putExtra("ad_url", adUrl);
			startActivity(intentWebAd);
		}
	}

	/**
	 * 应用被回收后，提示并回到欢迎页重走一遍启动流程
	 */
	protected void restartFromRecycle() {
		Toast.makeText(getApplicationContext(), "应用被回收重启走流程", Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, WelcomeActivity.class));
		finish();
	}

	/**
	 * Only action 9 restarts through the welcome screen; any other value, including the default 6
	 * when the extra is missing, does nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int action = intent.getIntExtra("key_home_action", 6);
		switch (action) {
		case 9:
			restartFromRecycle();
			break;

		default:
			break;
		}
	}

	public void init() {
		// Reads the tab codes from the launch extras; this must run before initTabButtons, which
		// sets visibility from them.
		buttonIdArray = getIntent().getExtras().getIntArray("buttonIdArray");
	}

	/**
	 * Hides every tab button, shows those named by buttonIdArray, then selects the first visible
	 * one in the order video, gdt, hot, live, main. For example, {2, 4} shows gdt and main and
	 * selects gdt. If no button ends up visible, currentBtn stays null.
	 */
	private void initTabButtons() {

		tabBarLayout = (LinearLayout) findViewById(R.id.ll_tars);
		tabBarLine = (View) findViewById(R.id.mian_line);

		videoBtn = (MyRadioButton) findViewById(R.id.video_btn);
		videoBtn.setVisibility(View.GONE);
		shopBtn = (MyRadioButton) findViewById(R.id.shop_btn);
		shopBtn.setVisibility(View.GONE);
		hotBtn = (MyRadioButton) findViewById(R.id.hot_btn);
		hotBtn.setVisibility(View.GONE);

		gdtBtn = (MyRadioButton) findViewById(R.id.gdt_btn);
		gdtBtn.setVisibility(View.GONE);
		liveBtn = (MyRadioButton) findViewById(R.id.live_btn);
		liveBtn.setVisibility(View.GONE);
		beautyBtn = (MyRadioButton) findViewById(R.id.beauty_btn);
		beautyBtn.setVisibility(View.GONE);
		mainBtn = (MyRadioButton) findViewById(R.id.mian_btn);
		mainBtn.setVisibility(View.GONE);
		if (buttonIdArray != null) {
			for (int i = 0; i < buttonIdArray.length; i++) {
				switch (buttonIdArray[i]) {
				case 1:
					videoBtn.setVisibility(View.VISIBLE);
					break;
				case 2:
					gdtBtn.setVisibility(View.VISIBLE);
					break;
				case 3:
					liveBtn.setVisibility(View.VISIBLE);
					break;

				case 4:
					mainBtn.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		} else {
			videoBtn.setVisibility(View.VISIBLE);
			gdtBtn.setVisibility(View.VISIBLE);
			mainBtn.setVisibility(View.VISIBLE);
			liveBtn.setVisibility(View.VISIBLE);
		}
		if (videoBtn.getVisibility() == View.VISIBLE) {
			videoBtn.selectButton();
			currentBtn = videoBtn;
		} else if (gdtBtn.getVisibility() == View.VISIBLE) {
			gdtBtn.selectButton();
			currentBtn = gdtBtn;
		} else if (hotBtn.getVisibility() == View.VISIBLE) {
			hotBtn.selectButton();
			currentBtn = hotBtn;
		} else if (liveBtn.getVisibility() == View.VISIBLE) {
			liveBtn.selectButton();
			currentBtn = liveBtn;
		} else if (mainBtn.getVisibility() == View.VISIBLE) {
			mainBtn.selectButton();
			currentBtn = mainBtn;
		}
	}

	/**
	 * Creates all four fragments but adds only one, chosen from the visibility set by
	 * initTabButtons. For example, with only gdt and main shown, index 1 (TbsH5Fragment) is added.
	 * onClick adds the others on their first visit.
	 */
	private void initFragments() {
		cinemaFragment = new CinemaFragment();
		msgFragment = new MsgFragment();
		tbsH5Fragment = TbsH5Fragment.Companion.getInstance(ThirdAdvertisingUtil.Companion.getMsgUrl());
		homeFragment = new HomeFragment();
		detailAdFragment = DetailAdFragment.Companion.getInstacne(ThirdAdvertisingUtil.Companion.getThirdAdUrl());
		mainFragment = new MainFragment();
		fragments = new ArrayList<>();
		fragments.add(cinemaFragment);
		fragments.add(tbsH5Fragment);
		fragments.add(detailAdFragment);
		fragments.add(mainFragment);
		fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		int index = 0;
		if (videoBtn.getVisibility() == View.VISIBLE) {
			index = 0;
		} else if (gdtBtn.getVisibility() == View.VISIBLE) {
			index = 1;
		} else if (liveBtn.getVisibility() == View.VISIBLE) {
			index = 2;
		} else if (shopBtn.getVisibility() == View.VISIBLE) {
			index = 3;
		} else if (mainBtn.getVisibility() == View.VISIBLE) {
			index = 3;
		} else {
			index = 0;
		}

		// currentFragment, currentTab and lastTabIndex start in step, so the first click compares
		// against the fragment actually shown.
		fragmentTransaction.add(R.id.fragment, fragments.get(index));
		fragmentTransaction.commit();
		currentFragment = fragments.get(index);
		currentTab = index;
		lastTabIndex = index;
	}

	private void bindTabClicks() {
		videoBtn.setOnClickListener(this);
		gdtBtn.setOnClickListener(this);
		liveBtn.setOnClickListener(this);
		beautyBtn.setOnClickListener(this);
		shopBtn.setOnClickListener(this);
		mainBtn.setOnClickListener(this);
	}

	/**
	 * Tab buttons update the selection and currentTab, and then one transaction below moves to
	 * fragments.get(currentTab). The shop button opens a separate activity without changing
	 * currentTab, so the transaction re-shows the current fragment; ids that reach default do the
	 * same.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_btn:
			currentBtn.unSelectButton();
			videoBtn.selectButton();
			currentBtn = videoBtn;
			currentTab = 0;
			MobclickAgent.onEvent(getApplicationContext(), "icon_cinema");
			break;

		case R.id.gdt_btn:
			// 已在资讯页时再次点击，只刷新页面
			if (lastTabIndex == 1) {
				// Any exception from the check or the refresh is swallowed, so the tap falls
				// through to a normal switch to tab 1.
				try {
					if (fragments.get(lastTabIndex) instanceof TbsH5Fragment) {
						((TbsH5Fragment) fragments.get(lastTabIndex)).refreshH5();
						return;
					}
				} catch (Exception e) {
				}
			}

			currentBtn.unSelectButton();
			gdtBtn.selectButton();
			currentBtn = gdtBtn;
			currentTab = 1;
			MobclickAgent.onEvent(getApplicationContext(), "icon_news");
			break;

		case R.id.live_btn:
			currentBtn.unSelectButton();
			liveBtn.selectButton();
			currentBtn = liveBtn;
			currentTab = 2;
			MobclickAgent.onEvent(getApplicationContext(), "icon_live");
			break;

		case R.id.shop_btn:
			initCsMall();
			startActivity(new Intent(this, CsStagingMallActivity.class));
			MobclickAgent.onEvent(getApplicationContext(), "icon_shop");
			break;

		case R.id.mian_btn:
			currentBtn.unSelectButton();
			mainBtn.selectButton();
			currentBtn = mainBtn;
			currentTab = 3;
			MobclickAgent.onEvent(getApplicationContext(), "icon_main");

		default:
			break;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Fragments already visited are hidden and shown rather than replaced, so each keeps its
		// views and state; on a first visit the fragment is added to the container.
		if (fragments.get(currentTab).isAdded()) {
			fragmentTransaction.hide(currentFragment);
			fragmentTransaction.show(fragments.get(currentTab));
			currentFragment = fragments.get(currentTab);
		} else {
			fragmentTransaction.hide(currentFragment);
			fragmentTransaction.add(R.id.fragment, fragments.get(currentTab));
			currentFragment = fragments.get(currentTab);
		}
		// Allows state loss so that a tap after the activity state has been saved does not throw.
		fragmentTransaction.commitAllowingStateLoss();
		// Updated only here and in initFragments, so the refresh check and the back check see the
		// tab shown after the last switch.
		lastTabIndex = currentTab;
	}

	/**
	 * Returns true only when the Wi-Fi network reports CONNECTED; any other state, such as
	 * CONNECTING, gives false.
	 */
	public boolean isWifiAvailable(Context mContext) {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo.State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == wifi) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		UpdateManager mUpdateManager = new UpdateManager(this);
		// Runs a version check on every resume, not only at first launch.
		mUpdateManager.checkNewVersion();
	}

	@Override
	protected void onDestroy() {
		// Cancels the animator, unregisters the download receiver and destroys the ad view so that
		// none of them outlives this activity; instance is cleared last.
		super.onDestroy();
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		unregisterDownloadReceiver();
		if (nativeExpressADView != null) {
			nativeExpressADView.destroy();
			nativeExpressADView = null;
		}
		instance = null ;
	}

	/**
	 * The tab row and its divider line are shown or hidden together.
	 */
	public void showTabBar(){
		tabBarLayout.setVisibility(View.VISIBLE);
		tabBarLine.setVisibility(View.VISIBLE);
	}
	
	public void hideTabBar(){
		tabBarLayout.setVisibility(View.GONE);
		tabBarLine.setVisibility(View.GONE);
	}
	
	/**
	 * In landscape, back only requests portrait and reports the key as handled. In portrait, tab 1
	 * holding a TbsH5Fragment handles back first, and the quit dialog opens only when its
	 * onkeyBack returns false. Every other tab, or any exception, opens the dialog directly. The
	 * portrait path returns false, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			} else {
				try {
					if (lastTabIndex == 1) {
						if (fragments.get(lastTabIndex) instanceof TbsH5Fragment) {
							if (!((TbsH5Fragment) fragments.get(lastTabIndex)).onkeyBack()) {
								showQuitDialog();
							}
						} else {
							showQuitDialog();
						}
					} else {
						showQuitDialog();
					}
				} catch (Exception e) {
					showQuitDialog();
				}
				handled = false;
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Mirrors onKeyDown so the back release in landscape is also consumed; every other case
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	private Dialog quitDialog;
	private ViewGroup adContainer;
	private ValueAnimator animator;
	private TextView continueButton;
	private TextView quitButton;

	/**
	 * Builds a new dialog on each call, with no title, a transparent background and an ad
	 * container that onADLoaded animates open. Every close path sets nativeExpressAD to null, so
	 * the next call creates a fresh loader.
	 */
	private void showQuitDialog() {
		 quitDialog = new Dialog(this);
		Window window = quitDialog.getWindow();
		// requestFeature must come before setContentView, or the window throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		quitDialog.setContentView(R.layout.dialog_quit);
		quitDialog.setCancelable(true);
		quitDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				nativeExpressAD = null;
				dialog.dismiss();
			}
		});
		Point point = new Point();
		WindowManager wman = getWindowManager();
		wman.getDefaultDisplay().getSize(point);
		window.setGravity(Gravity.CENTER);
		adContainer = (ViewGroup) quitDialog.findViewById(R.id.container);
		continueButton = (TextView) quitDialog.findViewById(R.id.btnContinue);
		quitButton = (TextView) quitDialog.findViewById(R.id.btnQuit);
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nativeExpressAD = null;
				quitDialog.dismiss();
			}
		});
		quitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nativeExpressAD = null;
				continueButton.setVisibility(View.GONE);
				quitButton.setVisibility(View.GONE);
				if (adContainer != null) {
					if (adContainer.getChildCount() > 0) {
						adContainer.removeAllViews();
						adContainer.setVisibility(View.GONE);
					}
				}
				quitDialog.dismiss();
				finish();
			}
		});
		// Consumes every key, so back and other hardware keys never reach the dialog; it closes
		// only through its buttons, an ad click or a cancel.
		quitDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		// Steps the container height through 0, 42, 84, 126 and 168 dp over 100 ms, and 168
		// matches the ad height requested below. The animator is started from onADLoaded, not
		// here.
		animator = ValueAnimator.ofInt(0, 42, 84, 126, 168);
		animator.setDuration(100);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				adContainer.getLayoutParams().height = DensityUtil.dip2px(MainActivity.this, value);
				adContainer.requestLayout();
			}
		});
		// Requests a 300 by 168 ad with this activity as the listener, so results arrive in the
		// callbacks below.
		if (nativeExpressAD == null) {
			ADSize adSize = new ADSize(300, 168);
			nativeExpressAD = new NativeExpressAD(this, adSize, Define.APP_ID_D, Define.APP_ID_K, this);
		}
		quitDialog.show();
		// Asks for one ad; onADLoaded uses only the first entry of the list it receives.
		nativeExpressAD.loadAD(1);
	}

	@Override
	public void onNoAD(AdError error) {

	}

	/**
	 * Destroys any earlier ad view before replacing it, opens the container with the animator,
	 * then renders and adds the first ad.
	 */
	@Override
	public void onADLoaded(List<NativeExpressADView> adList) {
		if (nativeExpressADView != null) {
			nativeExpressADView.destroy();
		}
		animator.start();
		if(adContainer.getVisibility() != View.VISIBLE) adContainer.setVisibility(View.VISIBLE);
		if (adContainer.getChildCount() > 0) {
			adContainer.removeAllViews();
		}
		nativeExpressADView = adList.get(0);
		nativeExpressADView.render();
		adContainer.addView(nativeExpressADView);
	}

	private NativeExpressAD nativeExpressAD;
	private NativeExpressADView nativeExpressADView;
	@Override
	public void onRenderFail(NativeExpressADView adView) {

	}

	/**
	 * The continue and quit buttons are made visible only here, when rendering succeeds; a render
	 * failure leaves them unchanged.
	 */
	@Override
	public void onRenderSuccess(NativeExpressADView adView) {
		continueButton.setVisibility(View.VISIBLE);
		quitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onADExposure(NativeExpressADView adView) {
		LogUtils.d("GDT", "onADExposure");
	}

	/**
	 * Reports the click through a new BaseActivity instance and closes the dialog; the activity
	 * itself stays open.
	 */
	@Override
	public void onADClicked(NativeExpressADView adView) {
		new BaseActivity().clickAdReport();
		quitDialog.dismiss();
	}

	@Override
	public void onADClosed(NativeExpressADView adView) {
	}

	@Override
	public void onADLeftApplication(NativeExpressADView adView) {
		LogUtils.d("GDT", "onADLeftApplication");
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView adView) {
		LogUtils.d("GDT", "onADOpenOverlay");
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView adView) {
		LogUtils.d("GDT", "onADCloseOverlay");
	}

	/**
	 * Initialises the mall API with the current user's uid and the base parameters. onClick calls
	 * this again before each mall launch, so the uid is read at that moment.
	 */
	private void initCsMall() {
		CsMallOpenApi.getInstance().init(4, LoginUserInfo.getInstance().getUid(), createCsBaseParams(this));
		CsMallContant.MajorModuleApplicationId = "com.qualelio.vrplayerbox";
		if ("pdl".equals("pdl")) {
			CsMallPayUtils.setWeChatAppId("YOUR_WECHAT_APP_ID");
		} else if ("vrpdl".equals("pdl")) {
		}
	}

	/**
	 * Builds the common request parameters in a TreeMap, so iteration follows sorted key order.
	 * The channel falls back to "unknown" when ChannelUtil returns an empty value.
	 */
	public static TreeMap<String, String> createCsBaseParams(Context context) {
		TreeMap<String, String> maps = new TreeMap<String, String>();
		maps.put("ver", "2.0");
		maps.put("appver", VersionUtils.getVersionCode(context) + "");
		maps.put("platform", "2");
		maps.put("app_package", context.getPackageName());
		maps.put("clientid", VRApplication.getApp().getDeviceUuid());
		maps.put("lang", Locale.getDefault().getLanguage());
		if (TextUtils.isEmpty(ChannelUtil.getChannel(VRApplication.getApp()))) {
			maps.put("channel", "unknown");
		} else {
			maps.put("channel", ChannelUtil.getChannel(VRApplication.getApp()));
		}
		maps.put("app_key", "YOUR_CS_MALL_APP_KEY");
		return maps;
	}

	/**
	 * Same keys and values as createCsBaseParams, except that no app_key entry is added.
	 */
	public static TreeMap<String, String> createCsLoanBaseParams(Context context) {
		TreeMap<String, String> maps = new TreeMap<String, String>();
		maps.put("ver", "2.0");
		maps.put("appver", VersionUtils.getVersionCode(context) + "");
		maps.put("platform", "2");
		maps.put("app_package", context.getPackageName());
		maps.put("clientid", VRApplication.getApp().getDeviceUuid());
		maps.put("lang", Locale.getDefault().getLanguage());
		if (TextUtils.isEmpty(ChannelUtil.getChannel(VRApplication.getApp()))) {
			maps.put("channel", "unknown");
		} else {
			maps.put("channel", ChannelUtil.getChannel(VRApplication.getApp()));
		}
		return maps;
	}

	/**
	 * Created once and reused; it is registered in onCreate and unregistered in onDestroy.
	 */
	private ThirdAppDownCompleteReciever downloadReceiver;

	/**
	 * Listens for the DownloadManager download-complete broadcast for as long as this activity
	 * lives.
	 */
	private void registerDownloadReceiver() {
		if (downloadReceiver == null) {
			downloadReceiver = new ThirdAppDownCompleteReciever();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, intentFilter);
	}

	private void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}
}
