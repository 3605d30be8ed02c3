/*
 * Sends a list of file paths to the peer on a background thread. doInBackground first calls
 * CommonUtils.waitingFor with the activation condition shared by MainActivity. sendFiles then
 * checks the peer itself and builds one Bundle request, which it passes to mPeer.App.sendFile.
 */
package com.lge.wmanClients.sendMediaFile.main;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wmanClients.sendMediaFile.utils.BooleanCondition;
import com.lge.wmanClients.sendMediaFile.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class SendFileTask extends AsyncTask<Void , Void, Void> {
    private static final String TAG = "SendFileTask";
    public static final String EXTRA_KEY_FILE_URI_LIST = "com.lge.wman.KEY_FILE_URI_LIST";
    public static final String EXTRA_KEY_FILE_REQ_ID = "com.lge.wman.KEY_FILE_REQ_ID";
    public static final String EXTRA_SEND_FILE_NOTI_ENABLE = "com.lge.wman.EXTRA_SEND_FILE_NOTI_ENABLE";
    
    private static final String DESTINATION_FOLDER = "download://";
    
    private PeerForWatchManagerClient mPeer = null;
    private ArrayList<String> mList = null;
    private BooleanCondition mOnActivated= null;
    
    /**
     * A null peer is accepted here; sendFiles then only logs and returns.
     */
    public SendFileTask(PeerForWatchManagerClient peer, ArrayList<String> list, BooleanCondition onActivated) {
        this.mPeer = peer;
        this.mList = list;
        this.mOnActivated = onActivated;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        
        // Whatever this wait yields, sendFiles still checks isActivated, so nothing is sent unless
        // the link reports activated at that moment.
        CommonUtils.waitingFor(TAG, 2, 10, mOnActivated);
        
        sendFiles(mList);

        return null;
    }
    
    private void sendFiles(ArrayList<String> filePathList) {
        Log.d(TAG, "sendFiles() called");
        
        if(mPeer == null){
            Log.d(TAG, "mPeer is null=");
            return;
        }
        
        if(!mPeer.Link.isActivated()){
            Log.d(TAG, "isActivated = false");
            return;
        }

        if (filePathList != null && !filePathList.isEmpty()) {

            String destinationFolder = DESTINATION_FOLDER;
            // Keeps only the last six decimal digits of the clock, giving 0 to 999999; for
            // example, 5,123,456 ms gives 123456.
            int requestId = (int) (System.currentTimeMillis() % 1000000);
            Log.d(TAG, "sendFile request id=" + requestId);
            Log.d(TAG, "sendFile dest folder=" + destinationFolder);
            Log.d(TAG, "sendFile count = " + filePathList.size());

            Bundle param = new Bundle();
            Uri uri = Uri.fromFile(new File(filePathList.get(0)));
            param.putString("com.lge.watch.KEY_FILE_URI", uri.toString());
            param.putString("com.lge.watch.KEY_FILE_DESTINATION", destinationFolder);
            param.putInt(EXTRA_KEY_FILE_REQ_ID, requestId);

            param.putStringArrayList(EXTRA_KEY_FILE_URI_LIST, filePathList);
            param.putBoolean(EXTRA_SEND_FILE_NOTI_ENABLE, true);

            mPeer.App.sendFile(param);
        }
        else {
            Log.d(TAG, "sendFile list is empty");
        }
    }
}
