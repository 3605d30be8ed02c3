/*
 * Starts the SD service by its explicit component whenever the package named in
 * SDSERVICE_PACKAGE_NAME is installed or replaced. Broadcasts about any other package are ignored.
 */
package com.lge.bioitplatform.sdservice.sdservicelauncher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LauncherBcastRcvr extends BroadcastReceiver {
	
	private static final boolean D = true;
	/**
	 * The tag joins a fixed prefix with this class's simple name, giving
	 * SDSERVICE::LauncherBcastRcvr::.
	 */
	private static final String T = "SDSERVICE::" + LauncherBcastRcvr.class.getSimpleName() + "::";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Restart the SD service whenever its package is installed or updated
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || 
				intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// The package name is the scheme-specific part of the data URI, for example
			// com.example.app from package:com.example.app.
			String packageName = intent.getData().getSchemeSpecificPart(); 
			if (packageName.equals(Constant.SDSERVICE_PACKAGE_NAME)) {
				if (D) Log.d(T, "[onReceive] added or replaced package: " + packageName);
				ComponentName aComponent = new ComponentName(Constant.SDSERVICE_PACKAGE_NAME, Constant.SDSERVICE_CLASS_NAME);
				Intent i = new Intent();
				i.setComponent(aComponent);
				context.startService(i);
			}
		}
	}

}
