/*
 * Handles one property data event: it works out whether the changed item lies under the local node
 * id and which key changed, reports both to the IPropertyChangeReceived callback, then broadcasts
 * them through the inherited sendPropertyChangedToPeerListenerService.
 */
package com.lge.watch.androidwear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;

public class PropertyReceiverJob extends BroadcastToPeerListenerService implements InvokeJob{
    private static final String TAG = "PropertyReceiver";

    private DataEvent mDataEvent;
    private IPropertyChangeReceived mIPropertyChangeReceived;
    private String mLocalNodeId = "";
    private Context mContext;

    PropertyReceiverJob(Context context, DataEvent dataEvent, IPropertyChangeReceived iPropertyChangeReceived, String localNodeId) {
        super();
        mDataEvent = dataEvent;
        this.mIPropertyChangeReceived = iPropertyChangeReceived;
        this.mLocalNodeId = localNodeId;
        this.mContext = context;
    }

    @Override
    public void invoke() {
        // A missing event is logged and nothing is reported.
        if (mDataEvent == null) {
            Log.e(TAG, "mDataEvent is null");
            return;
        }

        onPropertyReceived(mDataEvent);
    }

    public synchronized void onPropertyReceived(DataEvent dataEvent) {
        boolean isLocalProperty = false;
        // Path segments of "/property/abc/vol" are ["property", "abc", "vol"], so index 1 yields
        // the node id "abc".
        String nodeId = dataEvent.getDataItem().getUri().getPathSegments().get(1);
        if (mLocalNodeId.equals(nodeId)) {
            isLocalProperty = true;
        }

        String strPath = dataEvent.getDataItem().getUri().getPath();
        // The key is the text after the last slash: "/property/abc/vol" gives "vol".
        String strKey = strPath.substring(strPath.lastIndexOf("/") + 1, strPath.length());

        mIPropertyChangeReceived.onPropertyChangeReceived(isLocalProperty, strKey);
        sendPropertyChangedToPeerListenerService(mContext, "com.lge.wman.KEY_ACTION_PROPERTY_BR_RESULT", isLocalProperty, strKey);

    }

}
