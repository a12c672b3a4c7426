// Stand-in for the private ads library's AperoAd (com.ads.control, not served): the splash
// interstitial never loads; the callback hears onAdFailedToLoad, then onNextAction, so the splash
// goes on.
package com.ads.control.ads;

import android.content.Context;

import com.ads.control.ads.wrapper.ApAdError;

public class AperoAd {
    private static AperoAd instance;

    public static synchronized AperoAd getInstance() {
        if (instance == null) {
            instance = new AperoAd();
        }
        return instance;
    }

    public void loadSplashInterstitialAds(Context context, String adUnitId, long timeOut, long timeDelay,
                                          boolean showSplashIfReady, AperoAdCallback callback) {
        callback.onAdFailedToLoad(new ApAdError());
        callback.onNextAction();
    }
}
