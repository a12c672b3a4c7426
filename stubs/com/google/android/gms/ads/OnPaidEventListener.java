// Stand-in for Google Mobile Ads' OnPaidEventListener (com.google.android.gms:play-services-ads,
// not served by the registry): never called, as no ad is ever shown.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
