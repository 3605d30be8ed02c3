/*
 * Started service that sends one find-my-watch command to the watch for each start. It activates a
 * peer link, and once activation completes it sends the message and then deactivates the link.
 */
package com.lge.wmanClients.findMyWatch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

public class FmwService extends Service {

    private static final String T = "FmwService";

    /**
     * Reassigned on each start; the onActivated callback reads this field, not a local copy.
     */
    private PeerForWatchManagerClient mWatchManager;

    public FmwService() {

    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        String action = intent.getAction();
        Log.i(T, "onStartCommand() : action = " + action);

        // Only S_PLAY, compared case-insensitively, gives PLAY; any other action, null included,
        // gives STOP.
        final int command = (FmwContants.ACTION_S_PLAY.equalsIgnoreCase(action) ? FmwContants.PLAY : FmwContants.STOP);

        mWatchManager = Watch.Link.activateForWebOs(this, FmwContants.APP_ID, new PeerLink.ActivationListener() {

            @Override
            public void onActivationFailed() {
            }

            @Override
            public void onDeactivated() {
            }

            @Override
            public void onActivated() {
                Log.i(T, "onActivated() : send an action to watch...");

                // The message is sent only after activation, and the link is released right after;
                // if activation fails or the link is deactivated first, nothing is sent.
                mWatchManager.App.sendMessage(FmwMessage.getInstance().makeFmwMessage(command));
                mWatchManager.Link.deactivate();
            }
        });

        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
