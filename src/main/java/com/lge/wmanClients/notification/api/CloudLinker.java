/*
 * Single shared relay that forwards each posted report bundle to whichever notifier was last
 * registered; reports posted before any registration are logged and dropped.
 */
package com.lge.wmanClients.notification.api;

import android.os.Bundle;
import android.util.Log;

public class CloudLinker implements Cloud, Cloud.Notifier {
	private static final String T = "CloudLinker: ";

	private static CloudLinker sCloudLinker = new CloudLinker();

	private Notifier mCloudNotifier = null;

	public static CloudLinker getInstance() {
		return sCloudLinker;
	}

	@Override
	public void setCloudNotifier(Notifier notifier) {
		Log.i("notification", T + "Notifier is set by CLOUD.");

		mCloudNotifier = notifier;
	}

	@Override
	public void post(Bundle report) {
		// Drops the report rather than failing when no notifier is set.
		if (mCloudNotifier == null) {
			Log.e("notification", T + "mCloudNotifier is null !!!");
			return;
		}

		mCloudNotifier.post(report);
	}
}
