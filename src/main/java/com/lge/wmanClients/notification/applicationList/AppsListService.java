/*
 * One-shot service that initialises the stored preferences when started, then stops itself and
 * asks not to be restarted; binding is not supported.
 */
package com.lge.wmanClients.notification.applicationList;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.wmanClients.notification.utils.Utils;

public class AppsListService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.PREFERENCE.initializePreference(this);
		stopSelf();
		return Service.START_NOT_STICKY;
	}
}
