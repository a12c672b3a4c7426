// Stand-in for the private ads library's Admob wrapper (com.ads.control, not served): no
// interstitial ever loads or shows. A load reports onAdFailedToLoad; a show goes on at once with
// onNextAction, as the wrapper does when it holds no ad.
package com.ads.control.admob;

import android.app.Activity;
import android.content.Context;

import com.ads.control.funtion.AdCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Admob {
    private static Admob instance;

    public static synchronized Admob getInstance() {
        if (instance == null) {
            instance = new Admob();
        }
        return instance;
    }

    public void getInterstitialAds(Context context, String adUnitId, AdCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError("No ad: ads are not served in this build"));
    }

    public void forceShowInterstitial(Activity activity, InterstitialAd interstitialAd, AdCallback callback) {
        callback.onNextAction();
    }
}
