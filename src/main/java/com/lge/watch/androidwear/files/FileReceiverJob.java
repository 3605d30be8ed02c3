/*
 * Receives a file sent as a Data API asset, writes it under external storage, and reports the
 * result both locally and back through the data layer. invoke() checks its inputs and calls
 * loadFileFromAsset, which blocks for the asset's input stream and builds the target directory
 * from the item's destination. makeFileFromStream keeps the path inside external storage, picks a
 * free file name and copies the stream. On success, resultSuccess rebuilds the sender's bundle,
 * adds the file URI and hands it to IMessageReceived and a peer broadcast. A failed path check and
 * every copy outcome also call putResultData, which writes a status and result code onto the
 * item's path.
 */
package com.lge.watch.androidwear.files;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.watch.androidwear.BroadcastToPeerListenerService;
import com.lge.watch.androidwear.IMessageReceived;
import com.lge.watch.androidwear.InvokeJob;
import com.lge.watch.androidwear.protocols.BundleMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileReceiverJob extends BroadcastToPeerListenerService implements FileConstants, InvokeJob {

    private static final String TAG = "FileReceiverJob";
    private Context mContext;
    private DataEvent mDataEvent;
    private GoogleApiClient mGoogleApiClient;
    private IMessageReceived mMessageReceived;

    public FileReceiverJob(Context context, DataEvent dataEvent, GoogleApiClient googleApiClient,
                           IMessageReceived messageReceived) {
        this.mContext = context;
        this.mDataEvent = dataEvent;
        this.mGoogleApiClient = googleApiClient;
        this.mMessageReceived = messageReceived;
    }

    @Override
    public void invoke() {
        // A null context or event only logs; nothing is written back, so this item gets no result.
        if (mContext == null || mDataEvent == null) {
            Log.e(TAG, "mContext or mDataEvent is null");
        } else {
            loadFileFromAsset(mDataEvent);
        }
    }

    /**
     * synchronized only locks this instance, so it does not order work across different
     * FileReceiverJob objects.
     */
    public synchronized void loadFileFromAsset(DataEvent event) {
        Log.d(TAG, "loadFileFromAsset");
        DataMapItem mapDataItem = DataMapItem.fromDataItem(event.getDataItem());
        Asset asset = mapDataItem.getDataMap().getAsset(KEY_FILE_ASSET);

        // A missing asset throws IllegalArgumentException out of invoke(), while a null client
        // only logs; in neither case is a result written back.
        if (asset == null) {
            Log.e(TAG, "asset is null");
            throw new IllegalArgumentException("Asset must be non-null");
        } else if (mGoogleApiClient == null) {
            Log.e(TAG, "mGoogleApiClient is null");
        } else {
            Log.d(TAG, "mGoogleApiClient isConnected: " + mGoogleApiClient.isConnected());

            // await() blocks the calling thread until the descriptor request completes, so
            // invoke() has to run off the main thread.
            InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                    mGoogleApiClient, asset).await().getInputStream();
            byte[] orgBundle = mapDataItem.getDataMap().getByteArray(KEY_FILE_BUNDLE);
            // Example: the destination Download/wear gives <EXTERNAL_STORAGE>/Download/wear/; the
            // trailing slash lets the file name be appended directly.
            String dir_path = EXTERNAL_STORAGE + "/" +
                    mapDataItem.getDataMap().getString("com.lge.watch.KEY_FILE_DESTINATION") + "/";
            makeFileFromStream(mapDataItem, assetInputStream, orgBundle, dir_path);
        }
    }

    private void makeFileFromStream(DataMapItem mapDataItem, InputStream assetInputStream, byte[] orgBundle, String dir_path) {
        String file_path = dir_path + mapDataItem.getDataMap().getString(KEY_FILE_NAME);
        Log.d(TAG, "get file_path : " + file_path);

        // Both checks compare canonical paths, so a destination or file name that resolves outside
        // storage through .. segments or symlinks, or a name that leaves its directory, is
        // rejected with code 101. The stream is closed here because it will not be read.
        if (!isInside(new File(EXTERNAL_STORAGE), new File(dir_path))
                || !isInside(new File(dir_path), new File(file_path))) {
            Log.e(TAG, "file_path is outside of external storage : " + file_path);
            try {
                assetInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            putResultData(mapDataItem, KEY_FILE_STATUS_FAILURE, 101);
            return;
        }

        // getNoDuplicatedFilePath may already create the chosen file; makeFile then finds it
        // existing and reuses it.
        String new_file_path = FileUtils.getNoDuplicatedFilePath(file_path);
        Log.d(TAG, "new file_path : " + new_file_path);

        // makeDirectory creates any missing directories, makeFile creates the empty file, and
        // writeFile copies and closes the stream. writeFile returns -1 on success and 101 or 102
        // on failure.
        int ret = FileUtils.writeFile(FileUtils.makeFile(FileUtils.makeDirectory(dir_path),
                new_file_path), assetInputStream);
        if (-1 == ret) {
            resultSuccess(orgBundle, new_file_path);
            putResultData(mapDataItem, KEY_FILE_STATUS_SUCCESS, ret);
        } else {
            putResultData(mapDataItem, KEY_FILE_STATUS_FAILURE, ret);
            Log.e(TAG, "file result : " + ret);
        }
    }

    /**
     * Canonicalizes both paths and accepts the target if it equals the base or starts with the
     * base plus a separator. The added separator stops /sdcard2 from counting as inside /sdcard.
     * Any IOException counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath)
                    || targetPath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the outcome to the same path as the received item, so that item's data is replaced by
     * just the status string and the result code; the put result is only logged.
     */
    private void putResultData(final DataMapItem mapDataItem, String result, final int result_code) {
        PutDataMapRequest putDataMapRequest =
                toPutDataMapRequest(mapDataItem, result, result_code);

        if (putDataMapRequest == null) {
            Log.e(TAG, "can not make PutDataMapRequest");
        } else {
            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest()).
                    setResultCallback(
                            new ResultCallback<DataApi.DataItemResult>() {
                                @Override
                                public void onResult(DataApi.DataItemResult dataItemResult) {
                                    Log.d(TAG, "putResultData :" + dataItemResult.getStatus());
                                    if (!dataItemResult.getStatus().isSuccess()) {
                                        Log.e(TAG, "fail put");
                                    }
                                }
                            }
                    );
        }
    }

    public PutDataMapRequest toPutDataMapRequest(DataMapItem mapDataItem, String result, int result_code) {
        String path = mapDataItem.getUri().getPath();
        Log.d(TAG, "toPutDataMapRequest path :" + path);

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        DataMap data = putDataMapRequest.getDataMap();
        data.putString(KEY_FILE_STATUS, result);
        data.putInt(KEY_FILE_RESULT_CODE, result_code);
        return putDataMapRequest;
    }

    /**
     * The sender's bundle is restored from its serialized bytes. If parsing fails, the trace is
     * printed and delivery still happens, with the bundle holding at least the file URI.
     */
    private void resultSuccess(byte[] orgBundle, String file_path) {
        Log.d(TAG, "resultSuccess");
        Bundle message = new Bundle();
        try {
            BundleMessage.fromByteArray(message, orgBundle);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        message.putString("com.lge.watch.KEY_FILE_URI", Uri.fromFile(new File(file_path)).toString());
        mMessageReceived.onMessageReceived(message);
        // send broadcast to Peer
        sendBroadcastToPeerListenerService(mContext, "com.lge.wman.KEY_ACTION_BR_FILE_RESULT", message, 0);
    }
}
