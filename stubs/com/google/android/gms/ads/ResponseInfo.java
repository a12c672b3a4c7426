// Stand-in for Google Mobile Ads' ResponseInfo (com.google.android.gms:play-services-ads, not served
// by the registry): what served an ad; no ad is ever served here.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
