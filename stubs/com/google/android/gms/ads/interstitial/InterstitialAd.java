// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads, not
// served by the registry): the type of the app's interstitial slot, which stays empty.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
