// Stand-in for the private ads library's AperoLogEventManager (com.ads.control, not served): ad
// events are taken and sent nowhere.
package com.ads.control.event;

import android.content.Context;

import com.google.android.gms.ads.AdValue;

public class AperoLogEventManager {
    public static void logClickAdsEvent(Context context, String adUnitId) {
    }

    public static void logPaidAdImpression(Context context, AdValue adValue, String adUnitId,
                                           String mediationAdapterClassName) {
    }
}
