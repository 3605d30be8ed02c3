/*
 * Turns a file transfer result carried by a data item into a callback and a peer broadcast, then
 * deletes that item. invoke() passes the stored event and the success flag chosen at construction
 * to sendResultCallback. That method reports first and deletes afterwards, blocking until the
 * delete completes.
 */
package com.lge.watch.androidwear.files;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lge.watch.androidwear.BroadcastToPeerListenerService;
import com.lge.watch.androidwear.InvokeJob;
import com.lge.watch.androidwear.MessageResultCallback;

public class FileResultCallerJob extends BroadcastToPeerListenerService
        implements FileConstants, InvokeJob {

    private static final String TAG = "FileResultCallerJob";
    private boolean mIsSuccess = false;
    private DataEvent mDataEvent;
    private GoogleApiClient mGoogleApiClient;
    private MessageResultCallback mMessageResultCallback;
    private Context mContext;

    public FileResultCallerJob(Context context, DataEvent dataEvent,
                               GoogleApiClient googleApiClient,
                               MessageResultCallback messageResultCallback,
                               boolean isSuccess) {
        mDataEvent = dataEvent;
        mMessageResultCallback = messageResultCallback;
        mGoogleApiClient = googleApiClient;
        mIsSuccess = isSuccess;
        mContext = context;
    }

    @Override
    public void invoke() {
        if (mDataEvent == null) {
            Log.e(TAG, "mDataEvent is null");
        } else {
            sendResultCallback(mDataEvent, mIsSuccess);
        }
    }

    /**
     * Callbacks receive a new Bundle with one fixed entry, not the bundle that was sent, and both
     * broadcasts carry status 0 whatever the outcome.
     */
    public synchronized void sendResultCallback(DataEvent event, boolean isSuccess) {
        Log.d(TAG, "sendResultCallback");

        DataMapItem mapDataItem = DataMapItem.fromDataItem(event.getDataItem());
        Log.d(TAG, "isSuccess : " + isSuccess);

        Bundle message = new Bundle();
        message.putString("temp", "temp");
        if (isSuccess) {
            mMessageResultCallback.onSendSuccess(message);
            // send broadcast to Peer
            sendBroadcastToPeerListenerService(mContext, "com.lge.wman.KEY_ACTION_SEND_SUCCESS_CALLBACK_BR",
                    message, 0);
        } else {
            // The failure code comes from the item's KEY_FILE_RESULT_CODE, the key
            // FileReceiverJob.putResultData writes (101 or 102); if the key is absent, 102 is
            // used.
            mMessageResultCallback.onSendFailure(message, mapDataItem
                            .getDataMap().getInt(KEY_FILE_RESULT_CODE,
                            102));
            // send broadcast to Peer
            sendBroadcastToPeerListenerService(mContext, "com.lge.wman.KEY_ACTION_SEND_FAIL_CALLBACK_BR",
                    message, 0);
        }
        // Deletion runs after either outcome, so the item is removed even when the transfer
        // failed.
        deleteDataItemForFile(mapDataItem);
    }

    private void deleteDataItemForFile(final DataMapItem mapDataItem) {
        Log.d(TAG, "call delete item on sender");
        // await() blocks the calling thread until the delete finishes; a failed delete is only
        // logged.
        DataApi.DeleteDataItemsResult result =
                Wearable.DataApi.deleteDataItems(
                        mGoogleApiClient, mapDataItem.getUri()).await();

        if (result.getStatus().isSuccess()) {
            Log.d(TAG, "delete success");
        } else {
            Log.e(TAG, "delete fail");
        }
    }
}
