/*
 * Receives peer messages carrying file names and relays them as a broadcast that only the
 * com.lge.qmemoplus package can receive, provided the message holds exactly two names.
 * onReceiveMessage checks the "file_names" array and hands it to sendVoiceMemoCopiedBroadcast.
 */
package com.lge.voicememocast;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerListenerService;

public class WatchListenerService extends PeerListenerService {
    private static final String ACTION_BROADCAST_VOICE_MEMO_COPPIED = "com.lge.qmemoplus.action.VOICE_MEMO_COPIED";
    private static final String MESSAGE_EXTRA_FILE_NAMES = "file_names";
    private static final String TAG = WatchListenerService.class.getSimpleName();

    public void onReceiveMessage(Bundle message) {
        Log.d(TAG, "[onReceiveMessage] received message : " + message.toString());
        String[] arr = message.getStringArray("file_names");
        if (arr == null) {
            Log.e(TAG, "[onReceiveMessage] StringArray in message is null");
            return;
        }
        int length = arr.length;
        // Only a two-element array is forwarded; any other length, including zero, is logged as an
        // error and dropped.
        if (length == 2) {
            Log.d(TAG, "[onReceiveMessage] file_names : " + length);
            sendVoiceMemoCopiedBroadcast(arr);
            return;
        }
        Log.e(TAG, "[onReceiveMessage] invalid array of file names : " + length);
    }

    private void sendVoiceMemoCopiedBroadcast(String[] arr) {
        Intent intent = new Intent(ACTION_BROADCAST_VOICE_MEMO_COPPIED);
        intent.putExtra("file_names", arr);
        // Setting the package limits delivery to that one app, and the extra reuses the
        // "file_names" key the array was read with.
        intent.setPackage("com.lge.qmemoplus");
        sendBroadcast(intent);
    }

    public void onConnected() {
        super.onConnected();
    }

    public void onDisconnected() {
        super.onDisconnected();
        // The superclass handler runs first, then the service stops itself once the peer link is
        // gone.
        stopSelf();
    }

    public void onPropertyChange(boolean isLocalProperty, String key) {
        super.onPropertyChange(isLocalProperty, key);
    }
}
