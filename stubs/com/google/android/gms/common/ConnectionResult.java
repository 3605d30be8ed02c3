// Stand-in for Google Play services' ConnectionResult (play-services-basement): the outcome of a
// connection attempt; here only success is ever reported.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
