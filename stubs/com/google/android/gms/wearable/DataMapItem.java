// Stand-in for Google Play services' wearable DataMapItem (play-services-wearable): a data item
// read as its DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final Uri mUri;
    private final DataMap mDataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getUri(), dataItem.mDataMap.copy());
    }

    public Uri getUri() {
        return mUri;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
