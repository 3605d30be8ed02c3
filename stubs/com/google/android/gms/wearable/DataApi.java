// Stand-in for Google Play services' wearable DataApi (play-services-wearable): data items shared
// by all nodes, and listeners told of each change.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;

public interface DataApi {
    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * DataItemResult here has no getDataItem(), unlike Play services', whose result hands back the
     * stored item.
     */
    interface DataItemResult extends Result {
    }

    interface DeleteDataItemsResult extends Result {
    }

    interface GetFdForAssetResult extends Result {
        InputStream getInputStream();
    }

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client);

    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri);

    PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset);
}
