/*
 * Stand-in for the LG Health service (package com.lge.bioitplatform.sdservice.service), another
 * program that the health bridge starts and feeds by broadcasts (sync on or off with the watch's
 * options, the watch's other messages): when it starts it tells the bridge that it is ready.
 */
package stubs.health;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SDService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		sendBroadcast(new Intent("com.lge.bioitplatform.sdservice.SERVICE_READY"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
