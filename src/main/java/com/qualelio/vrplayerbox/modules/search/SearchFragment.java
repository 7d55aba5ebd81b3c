/*
 * Shows a row of category tab icons above a ViewPager of ranking pages, with a search bar that
 * opens SearchActivity. Creating the view requests the category list. When the response arrives,
 * the categories are parsed, initTabs builds one PagerFragment and one ImageView per category, and
 * the pager and tab row are filled. The highlighted tab is tracked by selectedIcon and
 * selectedIndex. Page swipes and tab clicks both update them by switching the old icon back to its
 * normal image and the new one to its selected image.
 */
package com.qualelio.vrplayerbox.modules.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.search.bean.TitleBean;
import com.qualelio.vrplayerbox.modules.video.adapter.PagerFragmentAdapter;
import com.qualelio.vrplayerbox.net.HttpCallback;
import com.qualelio.vrplayerbox.net.HttpClient;
import com.qualelio.vrplayerbox.utils.ImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment{

	private LinearLayout searchEntry;
	private LinearLayout tabContainer;
	private ImageView[] tabIcons;
	private LinearLayout.LayoutParams tabParams;
	private ViewPager viewPager;
	private Fragment[] pagerFragments;
	private List<TitleBean> categories;
	private String iconBaseUrl;
	/**
	 * The highlighted tab. initTabs sets it to the first tab, and it must be set before any page
	 * change or tab click, because those reset this icon to its normal image.
	 */
	private ImageView selectedIcon;
	private int selectedIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.searchfragment, container, false);
		initViews(v);
		setListeners();
		return v;
	}

	private void setListeners() {
		
		searchEntry.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				
			}});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// At most four tabs fit on screen, so indicator is min(4, category count),
				// matching the tab width chosen in initTabs.
				int indicator = 4;
				if(categories.size()<4){
					indicator = categories.size();
				}
				// The row scrolls only when there are four or more tabs, keeping the current
				// page's tab as the rightmost visible one. On a 1080 px screen each tab is 270 px,
				// so at position 5 the row scrolls (5+1-4)*270 = 540 px and shows tabs 2 to 5.
				if(position>=3 && indicator>3){
					tabContainer.scrollTo((int) ((position+1-indicator)*(getResources().getDisplayMetrics().widthPixels/indicator)), 0);
				}
				
			}

			@Override
			public void onPageSelected(int position) {
				ImageLoader.getInstance().displayImage(categories.get(selectedIndex).getNormolUrl(), selectedIcon, ImageOptions.getDefaultOption());
				ImageLoader.getInstance().displayImage(categories.get(position).getSelcetUrl(), tabIcons[position], ImageOptions.getDefaultOption());
				selectedIcon = tabIcons[position];
				selectedIndex = position;
			}});
	}

	private void initViews(View v) {
		categories = new ArrayList<TitleBean>();
		// The request starts before the views below are found. Its success handler uses
		// tabContainer and viewPager, so both must already be assigned when the response is
		// handled.
		getTitles();
		searchEntry = (LinearLayout) v.findViewById(R.id.ll_search);
		tabContainer = (LinearLayout) v.findViewById(R.id.ll_laypot);
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchFragment");
	}
	
	/**
	 * 获取排行榜标题
	 */
	public void getTitles(){
		TreeMap<String, String> params = new TreeMap<>();
		params.put("_tk", "xxx");
		params.put("uid", "1");
		params.put("_vs", "0");
		params.put("_os", "android");
		HttpClient.doHttpReqeust(HttpClient.GET, "http://api.videobox.example/home/player/rank_cates", params, new HttpCallback(){


			@Override
			public void success(Object tag) {
				// Responses that arrive after the fragment is detached are ignored, since building
				// the tabs needs the activity as a context.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject((String)tag).getJSONObject("data");
					Log.e("vdsvsvsd", (String)tag);
					iconBaseUrl = jsonObject.getString("icon_base");
					JSONArray cates = jsonObject.getJSONArray("cates");
					for(int i = 0; i < cates.length(); i++){
						JSONObject c = cates.getJSONObject(i);
						c.getInt("id");
						String name = c.getString("name");
						String key = c.getString("key");
						JSONArray icons = c.getJSONArray("icon");
						// Each category's icon array holds the normal image name at index 0 and
						// the selected one at index 1, and both are prefixed with icon_base.
						// TitleBean takes the selected URL before the normal one.
						String normalUrl = iconBaseUrl + icons.get(0).toString();
						String selectUrl = iconBaseUrl + icons.get(1).toString();
						TitleBean sc = new TitleBean(name, selectUrl, normalUrl, key);
						categories.add(sc);
					}
					// Tabs and pages are built only after every category parses. A JSONException
					// skips this step, and any categories already added get no tabs.
					initTabs();
					PagerFragmentAdapter adapter = new PagerFragmentAdapter(getChildFragmentManager(), pagerFragments);
					viewPager.setAdapter(adapter);
					for (int i = 0; i < tabIcons.length; i++) {
						tabContainer.addView(tabIcons[i]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(int code, Object tag) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}});
	}

	private void initTabs() {
		pagerFragments = new PagerFragment[categories.size()];
		// Tabs are a quarter of the screen width, or an equal share when there are one to three
		// categories: three categories on a 1080 px screen give 360 px each. With no categories
		// both arrays are empty and no tab is selected.
		int width = getResources().getDisplayMetrics().widthPixels/4;
		if(categories.size()<4 && categories.size()>0){
			width = getResources().getDisplayMetrics().widthPixels/categories.size();
		}
		tabParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		tabIcons = new ImageView[categories.size()];
		for (int i = 0; i < categories.size(); i++) {
			pagerFragments[i] = new PagerFragment();
			Bundle b = new Bundle();
			// Each page receives its category's key under "key".
			b.putString("key", categories.get(i).getKey());
			pagerFragments[i].setArguments(b);
			tabIcons[i] = new ImageView(getActivity());
			ImageLoader.getInstance().displayImage(categories.get(i).getNormolUrl(), tabIcons[i], ImageOptions.getDefaultOption());
			// Copied to a final local so that each click listener captures its own tab index.
			final int index = i;
			tabIcons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageLoader.getInstance().displayImage(categories.get(selectedIndex).getNormolUrl(), selectedIcon, ImageOptions.getDefaultOption());
					ImageLoader.getInstance().displayImage(categories.get(index).getSelcetUrl(), tabIcons[index], ImageOptions.getDefaultOption());
					selectedIcon = tabIcons[index];
					viewPager.setCurrentItem(index);
					selectedIndex = index;
				}});
			if(i==0){
				ImageLoader.getInstance().displayImage(categories.get(i).getSelcetUrl(), tabIcons[i], ImageOptions.getDefaultOption());
				selectedIcon = tabIcons[i];
				selectedIndex = i;
			}
			tabIcons[i].setLayoutParams(tabParams);
		}
	}
}
