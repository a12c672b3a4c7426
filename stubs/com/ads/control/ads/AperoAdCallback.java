// Stand-in for the private ads library's AperoAdCallback (com.ads.control, not served): the
// callbacks of a splash ad request; AperoAd calls onAdFailedToLoad and onNextAction.
package com.ads.control.ads;

import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApNativeAd;

public class AperoAdCallback {
    public void onAdFailedToLoad(ApAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onNativeAdLoaded(ApNativeAd nativeAd) {
    }

    public void onNextAction() {
    }

    public void onAdSplashReady() {
    }

    public void onAdClosed() {
    }
}
