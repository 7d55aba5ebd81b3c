/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served):  the interstitial callbacks.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public void onADClicked() {
    }

    public void onADClosed() {
    }
}
