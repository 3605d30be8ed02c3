/*
 * Concrete listener without media control. On create, it initialises WatchLinker, registers the
 * inherited callback receiver for two watch actions (accepting only senders holding the app's
 * BROADCAST permission) and records the missed-call devices. On destroy, it unregisters the
 * receiver.
 */
package com.lge.wmanClients.notification.service;

import android.content.IntentFilter;

import com.lge.wman.Manifest;
import com.lge.wmanClients.notification.api.WatchLinker;
import com.lge.wmanClients.notification.utils.Utils;

public class NotificationServiceNoController extends NotificationService {
	
    @Override
    public void onCreate() {
        super.onCreate();

        WatchLinker.getInstance().init(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.watch.WATCH_COMMON_ACTION");
        filter.addAction("com.lge.watch.WATCH_COMMON_ACTION_BUILT_INcom.lge.app.remotenotification");
        registerReceiver(mNotiListenerReceiver, filter, Manifest.permission.BROADCAST, null);

        Utils.PREFERENCE.setServerMissedCallDevices(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate has to be unregistered here, or the service leaks
        // it.
        super.onDestroy();

        if(mNotiListenerReceiver != null)
            unregisterReceiver(mNotiListenerReceiver);
    }

}
