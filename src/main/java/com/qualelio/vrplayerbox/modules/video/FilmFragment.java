/*
 * A fragment that only inflates the fragment_film layout and reports its visibility to Umeng
 * analytics, starting the page on resume and ending it on pause.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelio.vrplayerbox.R;
import com.umeng.analytics.MobclickAgent;

public class FilmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_film, container, false);
    }
    @Override
    public void onPause() {
        super.onPause();
        // The name passed here must match the one passed to onPageStart so that the two calls pair
        // up.
        MobclickAgent.onPageEnd("FilmFragment");
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FilmFragment");
    }

}
