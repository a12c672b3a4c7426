// Stand-in for the private ads library's AdCallback (com.ads.control, not served): the callbacks of
// an interstitial request or show. The ad stand-ins never load an ad; they call onAdFailedToLoad,
// onNextAction or onAdClosed so the caller's flow goes on.
package com.ads.control.funtion;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdCallback {
    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onNextAction() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onInterstitialLoad(InterstitialAd interstitialAd) {
    }
}
