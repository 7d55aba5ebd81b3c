/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  a banner: loadAD shows the placeholder ad and
 * answers onADReceiv on the main thread; a click on it answers onADClicked; destroy removes it.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdPlaceholder;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setRefresh(int seconds) {
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        removeAllViews();
        View ad = AdPlaceholder.create(getContext());
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onADClicked();
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onADReceiv();
            }
        });
    }
}
