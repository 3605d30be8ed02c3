// Stand-in for Google Play services' Wearable (play-services-wearable): the entry points of the
// data layer, all served by the in-process DataLayer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api(DataLayer.INSTANCE);
    public static final DataApi DataApi = DataLayer.INSTANCE;
    public static final MessageApi MessageApi = DataLayer.INSTANCE;
    public static final NodeApi NodeApi = DataLayer.INSTANCE;

    private Wearable() {
    }
}
