// Stand-in for Google Play services' wearable DataItemBuffer (play-services-wearable): the data
// items that DataApi.getDataItems found.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem>, Result {
    private final Status mStatus;
    private final List<DataItem> mItems;

    DataItemBuffer(Status status, List<DataItem> items) {
        mStatus = status;
        mItems = items;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }

    // The items are plain objects here, with no native buffer behind them to free.
    public void release() {
    }
}
