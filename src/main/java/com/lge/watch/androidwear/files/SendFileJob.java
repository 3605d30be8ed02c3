/*
 * Sends a file to other nodes by putting a data item that carries the file as an Asset, along with
 * its name, its destination folder and the whole serialized request bundle. invoke() calls
 * sendfile, which looks up the local node id asynchronously and then has putData build the item
 * and submit it. Only failures reach MessageResultCallback here: a failed node lookup or put
 * reports its status code, and a successful put reports nothing.
 */
package com.lge.watch.androidwear.files;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.lge.watch.androidwear.InvokeJob;
import com.lge.watch.androidwear.MessageResultCallback;
import com.lge.watch.androidwear.PeerForAndroidWear;

import java.util.concurrent.atomic.AtomicInteger;

public class SendFileJob implements InvokeJob, FileConstants {

    private final static String TAG = "SendFileJob";
    /**
     * Starts at a random value and is incremented atomically for each item, so each send gets its
     * own path and concurrent jobs in the process never share an id. After Integer.MAX_VALUE it
     * wraps to negative numbers, which still form valid paths.
     */
    private static AtomicInteger sId = new AtomicInteger((int) (Math.random() * Integer.MAX_VALUE));
    private final Bundle message;
    private GoogleApiClient mGoogleApiClient;
    private MessageResultCallback mMessageResultCallback;

    public SendFileJob(Bundle message,
                       GoogleApiClient googleApiClient,
                       MessageResultCallback messageResultCallback) {
        this.message = message;
        this.mGoogleApiClient = googleApiClient;
        this.mMessageResultCallback = messageResultCallback;
    }

    @Override
    public void invoke() {
        Log.i(TAG, "send file invoke");
        sendfile(message);
    }

    public void sendfile(final Bundle message) {
        Log.d(TAG, "sendFile");
        // With a null client the job only logs, and the callback is never called.
        if(mGoogleApiClient == null) {
            Log.d(TAG, "mGoogleApiClient is null");
        }else{
            Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetLocalNodeResult>() {
                        @Override
                        public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                            if(!getLocalNodeResult.getStatus().isSuccess()) {
                                Log.d(TAG, "getLocalNodId fail");
                                mMessageResultCallback.onSendFailure(
                                        message, getLocalNodeResult.getStatus().getStatusCode());
                            }
                            else{
                                String localNodeId = getLocalNodeResult.getNode().getId();
                                Log.d(TAG, "getLocalNodId :" + localNodeId);
                                putData(localNodeId, message);
                            }
                        }
                    }
            );
        }
    }

    private void putData(String nodeId, final Bundle message) {
        PutDataMapRequest putDataMapRequest = toPutDataMapRequest(message, nodeId);

        if(putDataMapRequest == null) {

            mMessageResultCallback.onSendFailure(message, 0);
            Log.e(TAG, "cannot make  putDataMapRequest");
        } else {
            // The put result only signals failure; success is not reported by this job.
            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest())
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                           @Override
                                           public void onResult(DataApi.DataItemResult dataItemResult) {
                                               Log.d(TAG, "putData dataItemResult:" + dataItemResult.getStatus());
                                               if(!dataItemResult.getStatus().isSuccess()) {
                                                   mMessageResultCallback.onSendFailure(
                                                           message, dataItemResult.getStatus().getStatusCode());
                                               }
                                           }
                                       }
                    );
        }
    }

    public PutDataMapRequest toPutDataMapRequest(Bundle message, String nodeId) {
        // The bundle must hold KEY_FILE_URI and KEY_FILE_DESTINATION; FileReceiverJob later joins
        // the destination string onto external storage.
        Uri uri = Uri.parse(message.getString("com.lge.watch.KEY_FILE_URI"));
        String destination = message.getString("com.lge.watch.KEY_FILE_DESTINATION");
        String file_name = uri.getPathSegments().get(uri.getPathSegments().size()-1);
        Log.d(TAG, "uri :" + uri.toString());
        Log.d(TAG, "destination :" + destination);
        Log.d(TAG, "nodeId :" + nodeId);
        Log.d(TAG, "file_name :" + file_name);
        Asset profileAsset = Asset.createFromUri(uri);
        // Example: local node id abc and sId 7 give /file/abc/7/; FileReceiverJob writes its
        // result back to this same path.
        String mFilePath = "/file/" + nodeId + "/" + sId.getAndIncrement() + "/";
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(mFilePath);
        DataMap data = putDataMapRequest.getDataMap();
        data.putString(KEY_FILE_STATUS, KEY_FILE_STATUS_PUT);
        data.putAsset(KEY_FILE_ASSET, profileAsset);
        data.putString(KEY_FILE_NODE_ID, nodeId);
        data.putString("com.lge.watch.KEY_FILE_DESTINATION", destination);
        data.putString(KEY_FILE_NAME, file_name);
        // The whole request bundle, including the source URI, travels with the file, so
        // FileReceiverJob can rebuild it before adding the local file URI.
        data.putByteArray(KEY_FILE_BUNDLE, PeerForAndroidWear.toByteArrayFromBundle(message));
        return putDataMapRequest;
    }
}
