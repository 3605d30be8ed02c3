/*
 * Starts the CloudPeerListener service after the device finishes booting, but only when the
 * notification-to-phone switch is on, the cloud link checkbox is on, and a session key is stored.
 * The two switches come from one preferences file and the session key from another; they are
 * checked in that order, stopping at the first that fails. Each stop is logged, and a failed
 * service start also shows a long toast.
 */
package com.lge.cloudlink;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

public class CloudBootReceiver extends BroadcastReceiver {
	private static final String TAG = "CloudPeerListener";
	// Pref name of CMS Service
	private static final String PREF_NAME_CLOUDMGRSERVICE = "CMSPairingInfo";
	// Pref Key of CloudLink Option in Watch Manager Application
	private static final String PREF_KEY_CLOUDLINK_ENABLED = "notification_cloud_checkbox";
	// Pref Key of check box (setting) and pref name of Watch Manager
	// application
	private static final String PREF_KEY_NOTI_TO_PHONE = "notification_action_switch";
	private static final String PREF_NAME_WATCHMANAGER = "notification_pref";
	// Pref Key of Session Key in CMSPairingInfo
	private static final String PREF_KEY_REQUESTER_SESSION = "sessionKey";

	private static final String BOOT_ACTION_NAME = "android.intent.action.BOOT_COMPLETED";

	/**
	 * Default returned when no session key is stored; any other stored string counts as an
	 * existing session.
	 */
	private static final String NO_VALUE = "no_value";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any other action delivered to this receiver is ignored.
		if (BOOT_ACTION_NAME.equals(intent.getAction())) {
			SharedPreferences cloudlinkActivationPref = context.getSharedPreferences(
					PREF_NAME_WATCHMANAGER, Context.MODE_MULTI_PROCESS);

			// Defaults to false, so a device that never saved this switch does not start the
			// service.
			boolean checkedNotiToPhone = cloudlinkActivationPref.getBoolean(
					PREF_KEY_NOTI_TO_PHONE, false);

			if (checkedNotiToPhone) {
				// Defaults to true, unlike the switch above: a missing checkbox value counts as
				// enabled.
				boolean checkedCloudLink = cloudlinkActivationPref.getBoolean(
						PREF_KEY_CLOUDLINK_ENABLED, true);
				if (checkedCloudLink) {
					SharedPreferences prefs = context.getSharedPreferences(
							PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE);
					String session = prefs.getString(
							PREF_KEY_REQUESTER_SESSION, NO_VALUE);
					if (!session.equals(NO_VALUE)) {
						// Explicit component in this app's own package, so the intent targets
						// CloudPeerListener directly.
						ComponentName cn = new ComponentName(
								context.getPackageName(),
								CloudPeerListener.class.getName());
						ComponentName svcName = context.startService(new Intent()
								.setComponent(cn));
						// startService returns null when the service component cannot be found.
						if (svcName == null) {
							Log.e(TAG,
									"[CPL] CloudBootReceiver - Could not start service : "
											+ cn.toString());

							Toast.makeText(
									context,
									"[CPL] CloudBootReceiver - Could not start service : "
											+ cn.toString(), Toast.LENGTH_LONG)
									.show();

						}
					} else {
						Log.i(TAG,
								"[CPL] CloudBootReceiver - Session doesn't exist");
					}
				} else {
					Log.i(TAG,
							"[CPL] CloudBootReceiver - CloudLink option is not checked");
				}

			} else {
				Log.i(TAG,
						"[CPL] CloudBootReceiver - Send Noti to Phone is not enabled");
			}

		}
	}
}
