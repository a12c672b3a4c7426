// Stand-in for the private ads library's AppLovin wrapper (com.ads.control, not served): no banner
// or interstitial ever loads. getInterstitialAds hands back an ad that never becomes ready; a show
// closes at once with onAdClosed, the only callback the app's AppLovin flows go on from.
package com.ads.control.applovin;

import android.app.Activity;
import android.content.Context;

import com.ads.control.funtion.AdCallback;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class AppLovin {
    private static AppLovin instance;

    public static synchronized AppLovin getInstance() {
        if (instance == null) {
            instance = new AppLovin();
        }
        return instance;
    }

    public MaxInterstitialAd getInterstitialAds(Context context, String adUnitId) {
        return new MaxInterstitialAd();
    }

    public void forceShowInterstitial(Activity activity, MaxInterstitialAd interstitialAd, AdCallback callback,
                                      boolean shouldReloadAds) {
        callback.onAdClosed();
    }

    public void loadBanner(Activity activity, String adUnitId) {
    }
}
