/*
 * Receives messages from the watch, reads their "command" string and starts the matching
 * CommandType service, passing the whole Bundle as the "message" extra. Null messages, missing
 * commands and unknown names are logged and ignored. The service stops itself once the peer
 * disconnects.
 */
package com.lge.wmanClients.supplyOnRequest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerListenerService;

public class SorPeerListenerService extends PeerListenerService {
    private static final String T = "SorPeerListenerService";

    @Override
    public void onReceiveMessage(Bundle message) {
        if (message == null) {
            Log.e(T, "message is null!!!");
            return;
        }
        String command = message.getString("command", null);
        Log.i(T, "receive command : " + command);
        if (command == null) {
            Log.e(T, "command is null!!!");
            return;
        }
        
        Class<?> cls = null;
        
        try {
            // valueOf throws IllegalArgumentException for a name that is not a CommandType
            // constant, which is caught below; a null class from getClazz is skipped without a log
            // here.
            cls = CommandType.valueOf(command).getClazz();
            
            if (cls != null) {
                // start intent service
                Intent commandIntent = new Intent();
                commandIntent.setClass(this, cls);
                commandIntent.putExtra("message", message);
                startService(commandIntent);
            }
        } catch (IllegalArgumentException e) {
            Log.e(T, "ERROR!!!, not my command.");
        }

    }
    
    @Override
    public void onDisconnected() {
        Log.e(T, "onDisconnect()");
        super.onDisconnected();
        
        stopSelf();
    }

}
