// Stand-in for Google Play services' wearable Asset (play-services-wearable): a file that a data
// item carries, read by the receiver through DataApi.getFdForAsset.
package com.google.android.gms.wearable;

import android.net.Uri;

public class Asset {
    final Uri mUri;

    private Asset(Uri uri) {
        mUri = uri;
    }

    public static Asset createFromUri(Uri uri) {
        return new Asset(uri);
    }
}
