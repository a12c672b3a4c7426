// Stand-in for the private ads library's ApAdError (com.ads.control, not served): the error an ad
// request reports.
package com.ads.control.ads.wrapper;

public class ApAdError {
}
