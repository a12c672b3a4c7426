// Stand-in for Play services' GoogleApiClient (com.google.android.gms:play-services-base): only the
// type of a field that is never set; play services are not available in this build.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
