/*
 * Asks a platform storage service for the UMS partition sizes and, on each reply, may stop the
 * host activity with a blocking dialog. checkFreeSpace sends the request with subscribe set, so
 * onServiceCallback can run more than once. Each reply is parsed into mFreeSize and mTotalSize,
 * and checkForResult then decides. Sizes still at -1 are treated as a USB connection, and less
 * than ten percent free as full storage; either dialog finishes the activity when OK is pressed.
 */
package com.lge.wmanClients.sendMediaFile.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;
import com.lge.wmanClients.sendMediaFile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmsStorage implements ServiceCallback, DialogInterface.OnClickListener {
    private static final String TAG = "UmsStorage";

    private static final String ELEMENT_RETURN_VALUE = "returnValue";
    private static final String ELEMENT_PARTITIONS = "partitions";
    private static final String ELEMENT_PARTITION = "partition";
    private static final String ELEMENT_TOTAL_SPACE = "totalSpace";
    private static final String ELEMENT_FREE_SPACE = "freeSpace";

    private static final String PARTITION_NAME_UMS = "UMS";

    private static final int TEN_PERCENT = 10;
    private static final int STORAGE_NOT_AVAILABLE = -1;

    private Activity mActivity;
    /**
     * Both stay at -1 until a reply holds both sizes for the UMS partition. Values from an earlier
     * reply persist across later callbacks.
     */
    private int mFreeSize = STORAGE_NOT_AVAILABLE;
    private int mTotalSize = STORAGE_NOT_AVAILABLE;

    public UmsStorage(Activity context) {
        mActivity = context;
    }

    @Override
    public void onServiceCallback(boolean returnValue, String response, int errorCode,
            String errorText) {
        Log.d(TAG, "receive storage full check luna call:");
        Log.d(TAG, "onServiceCallback() : returnValue=" + returnValue + "& response = " + response
                + " & errorCode = " + errorCode + " & errorText = " + errorText);

        // A null response returns before the try, so unlike the other early exits it skips
        // checkForResult.
        if (response == null) {
            Log.d(TAG, "response value is null");
            return;
        }

        try {
            JSONObject obj = new JSONObject(response);
            boolean ret = obj.getBoolean(ELEMENT_RETURN_VALUE);
            // This return and the ones below still pass through the finally block, so
            // checkForResult runs; if the sizes were never filled, it shows the USB dialog.
            if(!ret) {
                Log.d(TAG, "returnValue is false");
                return;
            }
            
            if(!obj.has(ELEMENT_PARTITIONS)){
                Log.d(TAG, "partitions element does not exist");
                return;
            }
            JSONArray partitions = obj.getJSONArray(ELEMENT_PARTITIONS);

            // Every partition is scanned and each UMS match overwrites the sizes, so the last UMS
            // entry wins.
            for (int index = 0; index < partitions.length() ; index++ ) {
                JSONObject partition = partitions.getJSONObject(index);
                String name = partition.getString(ELEMENT_PARTITION);
                if (PARTITION_NAME_UMS.equals(name)) {
                    // A UMS entry lacking either size leaves both fields untouched rather than
                    // setting one of them.
                    if(!partition.has(ELEMENT_FREE_SPACE) || !partition.has(ELEMENT_TOTAL_SPACE)) {
                        Log.d(TAG, "Device is in MSM (cannot send files)");
                        return;
                    }
                    int freeSize = partition.getInt(ELEMENT_FREE_SPACE);
                    int totalSize = partition.getInt(ELEMENT_TOTAL_SPACE);
                    Log.d(TAG, "UMS free space (total) =" + freeSize + "(" + totalSize + ")");
                    mFreeSize = freeSize;
                    mTotalSize = totalSize;
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException = " + e.getMessage());
        }
        finally {
            checkForResult();
        }
    }

    private void checkForResult() {
        if (isUsbConnected()) {
            showDialog(R.string.smf_usb_connection_error_title, R.string.smf_usb_connection_error_body);
            return;
        }
        
        if (isStorageFull()) {
            showDialog(R.string.smf_storage_full_error_title, R.string.smf_storage_full_error_body);
            return;
        }
    }

    private void showDialog(int titleId, int bodyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // The dialog is not cancelable, so back cannot dismiss it. The only way out is OK, which
        // calls onClick (this object is the listener) and finishes the activity.
        builder.setTitle(titleId).setMessage(bodyId).setPositiveButton(android.R.string.ok, this)
                .setCancelable(false).create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mActivity == null) {
            Log.d(TAG, "mActivity is null");
            return;
        }
        mActivity.finish();
    }

    public void checkFreeSpace() {
        if (mActivity == null) {
            Log.d(TAG, "context is null");
            return;
        }

        String uri = "palm://com.palm.filenotifyd/storage";
        // Requests both the system and UMS partitions, but only the UMS entry is read.
        String parm = "{\"partition\":[\"system\", \"UMS\"], \"subscribe\":true}";
        Log.d(TAG, "send storage full check luna call");
        Watch.PalmServiceBridge.call(mActivity, uri, parm, this);
    }
    
    private boolean isUsbConnected() {
        if ((mFreeSize == STORAGE_NOT_AVAILABLE) || (mTotalSize == STORAGE_NOT_AVAILABLE)) {
            Log.d(TAG, "USB is connected.");
            return true;
        }
        return false;
    }
    
    private boolean isStorageFull() {
        // isUsbConnected is checked first, so the -1 placeholders never reach the division.
        if(isUsbConnected()) {
            return false;
        }
        // The percentage uses integer division and rounds down. Free 199 of total 2000 gives
        // 19900/2000 = 9, which counts as full; free 200 gives 10, which does not.
        int per = (mFreeSize * 100 / mTotalSize);
        Log.d(TAG, "storage free percent = " + per + "%");
        if (per < TEN_PERCENT) {
            Log.d(TAG, "storage is full (free is 10% below).");
            return true;
        }
        return false;
    }
}
