// Stand-in for Google Mobile Ads' AdValue (com.google.android.gms:play-services-ads, not served by
// the registry): the paid value of an impression; none ever happens here.
package com.google.android.gms.ads;

public class AdValue {
}
