/*
 * Shows a fixed layout and reports the time it is visible to Umeng analytics, starting the page on
 * resume and ending it on pause under the same page name.
 */
package com.qualelio.vrplayerbox.modules.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelio.vrplayerbox.R;
import com.umeng.analytics.MobclickAgent;

public class FindFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.findfragment, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindFragment");
	}

}
