/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  an interstitial: loadAD answers onADReceive on
 * the main thread; show opens the placeholder ad in a dialog (a click answers onADClicked, closing it
 * onADClosed); closePopupWindow and destroy close it.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdPlaceholder;

/**
 * Placeholder interstitial: the constructor ignores appId and posId, and loadAD always answers
 * onADReceive and never onNoAD, unlike the GDT SDK, which requests a real ad for that slot and can
 * fail.
 */
public class InterstitialAD {
    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !activity.isFinishing()) listener.onADReceive();
            }
        });
    }

    public void show() {
        if (dialog != null || activity.isFinishing()) return;
        View ad = AdPlaceholder.create(activity);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onADClicked();
            }
        });
        int size = (int) (280 * activity.getResources().getDisplayMetrics().density);
        dialog = new Dialog(activity);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(size, size));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) listener.onADClosed();
            }
        });
        dialog.show();
    }

    public void closePopupWindow() {
        if (dialog != null) dialog.dismiss();
    }

    public void destroy() {
        closePopupWindow();
        listener = null;
    }
}
