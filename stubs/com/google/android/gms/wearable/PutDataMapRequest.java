// Stand-in for Google Play services' wearable PutDataMapRequest (play-services-wearable): a
// DataMap to be filled and written under a path.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    /**
     * Takes the values as they are now; later puts into the DataMap need a new request.
     */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap.copy());
    }
}
