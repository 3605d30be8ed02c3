/*
 * Builds the bundle sent to the peer for a find-my-watch command, through one shared instance that
 * is created eagerly.
 */
package com.lge.wmanClients.findMyWatch;

import android.os.Bundle;
import android.util.Log;

public class FmwMessage {

    private static FmwMessage sFmwMessage = new FmwMessage();

    public static FmwMessage getInstance() {
        return sFmwMessage;
    }

    public FmwMessage() {

    }

    public Bundle makeFmwMessage(int command) {
        String cmd = null;
        Bundle message = new Bundle();

        // PLAY and STOP map to their own command strings; every other int, not only DISMISS,
        // yields FMW_CMD_DISMISS.
        if (command == FmwContants.PLAY) {
            cmd = FmwContants.FMW_CMD_PLAY;
        } else if (command == FmwContants.STOP) {
            cmd = FmwContants.FMW_CMD_STOP;
        } else {
            cmd = FmwContants.FMW_CMD_DISMISS;
        }

        Log.i("FmwMessage", "command : " + cmd);
        // The command is written under two keys; FmwListenerService reads the plain "command" one.
        message.putString("com.lge.wman.KEY_ORIGINATING_APP_ID", FmwContants.APP_ID);
        message.putString("com.lge.wman.fmw.command", cmd);
        message.putString("command", cmd);

        return message;
    }
}
