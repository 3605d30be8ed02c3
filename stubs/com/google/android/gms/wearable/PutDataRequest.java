// Stand-in for Google Play services' wearable PutDataRequest (play-services-wearable): a data item
// to be written under a path of the writing node.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
