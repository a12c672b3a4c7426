// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms:play-services-ads, not served
// by the registry): every ad load fails with it, as no ad is ever served.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
