// Stand-in for the private ads library's ApNativeAd (com.ads.control, not served): a native ad;
// none ever loads.
package com.ads.control.ads.wrapper;

public class ApNativeAd {
}
