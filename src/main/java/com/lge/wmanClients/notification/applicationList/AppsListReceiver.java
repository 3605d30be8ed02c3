/*
 * Keeps the stored installed-package list in step with package installs and full removals, taking
 * the package name from the intent data; other actions are only logged.
 */
package com.lge.wmanClients.notification.applicationList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.wmanClients.notification.utils.Utils;

public class AppsListReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// For a package: URI the scheme-specific part is the bare package name.
			String pkgName = intent.getData().getSchemeSpecificPart();
			Utils.PREFERENCE.addInstalledPackage(context, pkgName);
		} else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
			String pkgName = intent.getData().getSchemeSpecificPart();
			Utils.PREFERENCE.removeUninstalledPackage(context, pkgName);
		} else {
			Log.e("AppsListReceiver", "not support action : " + action);
		}
	}
}
