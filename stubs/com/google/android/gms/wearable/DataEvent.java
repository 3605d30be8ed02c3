// Stand-in for Google Play services' wearable DataEvent (play-services-wearable): a data item that
// was written or deleted.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

public class DataEvent implements Freezable<DataEvent> {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mDataItem;

    DataEvent(int type, DataItem dataItem) {
        mType = type;
        mDataItem = dataItem;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }

    /**
     * An event never changes, so it is its own frozen copy.
     */
    @Override
    public DataEvent freeze() {
        return this;
    }
}
