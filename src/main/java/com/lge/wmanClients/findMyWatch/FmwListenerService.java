/*
 * Receives find-my-watch command bundles from the peer link and turns each one into a local
 * action. Play starts the ring activity. Stop reaches that activity only when
 * FmwUtils.isForeground returns true. Dismiss goes out as a broadcast limited to this package. The
 * service stops itself when the link disconnects.
 */
package com.lge.wmanClients.findMyWatch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerListenerService;
import com.lge.wmanClients.findMyWatch.utils.FmwUtils;

public class FmwListenerService extends PeerListenerService {

    private static final String T = "FmwListenerService";

    @Override
    public void onReceiveMessage(Bundle message) {
        if (message == null) {
            Log.e(T, "message is null!!!");
            return;
        }

        // Reads the plain "command" key, one of the two keys under which FmwMessage stores the
        // command.
        String command = message.getString("command", null);
        Intent listenerIntent = new Intent();

        // A null command is only logged here; it then fails every equals test below and ends in
        // the final else branch.
        if (command == null) {
            Log.e(T, "command is null !!!");
        }

        Log.i(T, "command :: " + command);
        if (FmwContants.FMW_CMD_PLAY.equals(command)) {
            listenerIntent.setAction(FmwContants.FMW_ACTION_PLAY);
            listenerIntent.setFlags(getFlags(command));
            startActivity(listenerIntent);
        } else if (FmwContants.FMW_CMD_STOP.equals(command)) {
            // When isForeground returns false the stop command is dropped and no activity is
            // started.
            if (FmwUtils.isForeground(FmwListenerService.this)) {
                listenerIntent.setAction(FmwContants.FMW_ACTION_STOP);
                listenerIntent.setFlags(getFlags(command));
                startActivity(listenerIntent);
            }
        } else if (FmwContants.FMW_CMD_DISMISS.equals(command)) {
            Intent fmwIntent = new Intent(FmwContants.ACTION_R_DISMISS);
            // setPackage limits delivery to receivers in this app's own package.
            fmwIntent.setPackage(getPackageName());
            sendBroadcast(fmwIntent);
        } else {
            Log.e(T, "SKIP :: out of command...");
        }
    }

    private int getFlags(String command) {

        // Play adds NO_HISTORY and REORDER_TO_FRONT to SINGLE_TOP and NEW_TASK. NEW_TASK is
        // required in both cases because startActivity is called from a Service, not from an
        // Activity context.
        return (FmwContants.FMW_CMD_PLAY.equals(command)
            ? (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) :
            (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onDisconnected() {
        Log.e(T, "onDisconnect()");
        super.onDisconnected();
        // Ends the service after every disconnect.
        stopSelf();
    }

}
