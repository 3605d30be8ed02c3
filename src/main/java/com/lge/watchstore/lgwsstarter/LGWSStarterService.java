/*
 * When PeerListenerService reports a connection, runs the superclass handler, broadcasts
 * WATCH_CONNECTED and stops itself.
 */
package com.lge.watchstore.lgwsstarter;

import android.content.Intent;

import com.lge.watch.r1.PeerListenerService;
import com.lge.watchstore.lib.util.WsLogs;

public class LGWSStarterService extends PeerListenerService {

    private final static String TAG = LGWSStarterService.class.getSimpleName();
    private final static String WATCH_CONNECTED = "com.lge.lgworld.watch_connected";

    @Override
    public void onConnected() {

	super.onConnected();
	WsLogs.e(TAG, "onConnected");

	Intent watchConnected = new Intent(WATCH_CONNECTED);
	sendBroadcast(watchConnected);

	stopSelf();

    }
}
