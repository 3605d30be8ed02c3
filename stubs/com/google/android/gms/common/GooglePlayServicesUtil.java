// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-basement): the data layer
// of this host lives in-process (com.google.android.gms.wearable.DataLayer), so it is always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
