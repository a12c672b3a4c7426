// Stand-in for Google Mobile Ads' AdError (com.google.android.gms:play-services-ads, not served by
// the registry): the error the ad stand-ins report.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
