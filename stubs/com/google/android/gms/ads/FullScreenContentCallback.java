// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms:play-services-ads,
// not served by the registry): the callbacks of a full-screen ad; no ad is ever shown here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdClicked() {
    }
}
