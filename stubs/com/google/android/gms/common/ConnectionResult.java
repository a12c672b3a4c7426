// Stand-in for Play services' ConnectionResult (com.google.android.gms:play-services-base): the
// result codes of the availability check; play services are not available in this build.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
