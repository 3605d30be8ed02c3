/*
 * Contract for passing report bundles to a cloud-side notifier callback.
 */
package com.lge.wmanClients.notification.api;

import android.os.Bundle;

public interface Cloud {

	public interface Notifier {
		public void post(Bundle report);
	}

	public void setCloudNotifier(Notifier notifier);
}
