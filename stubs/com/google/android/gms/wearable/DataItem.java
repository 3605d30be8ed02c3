// Stand-in for Google Play services' wearable DataItem (play-services-wearable): a stored item,
// addressed as wear://<node id of its writer><path>.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public class DataItem implements Freezable<DataItem> {
    private final Uri mUri;
    final DataMap mDataMap;

    DataItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public DataItem freeze() {
        return new DataItem(mUri, mDataMap);
    }
}
