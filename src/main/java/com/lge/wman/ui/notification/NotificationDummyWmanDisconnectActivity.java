/*
 * An activity with no UI that, once created, posts PeerServiceEvent.QPairOffByUser on EventBus and
 * finishes at once. It also finishes on pause, so it never stays in the back stack.
 */
package com.lge.wman.ui.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

public class NotificationDummyWmanDisconnectActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logging.d();
        super.onCreate(savedInstanceState);

        EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
