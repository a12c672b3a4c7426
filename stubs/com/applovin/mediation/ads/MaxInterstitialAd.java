// Stand-in for AppLovin MAX's MaxInterstitialAd (com.applovin:applovin-sdk, not served): an
// interstitial that never loads, so it is never ready.
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
    public boolean isReady() {
        return false;
    }
}
