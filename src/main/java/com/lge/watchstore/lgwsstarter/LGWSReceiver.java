/*
 * On package-added or package-replaced broadcasts, takes the package name from the data URI. When
 * it equals SMARTWORLD_PACKAGE_NAME, it sends the action that AppInstallService handles as
 * REMOVE_DOWNLOAD_FILE.
 */
package com.lge.watchstore.lgwsstarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.watchstore.lib.util.WsLogs;

public class LGWSReceiver extends BroadcastReceiver {

	private static final String TAG = LGWSReceiver.class.getSimpleName();

	private static final String SMARTWORLD_PACKAGE_NAME = "com.lge.lgworld";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		WsLogs.i(TAG, action);

		if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

			Uri uri = intent.getData();

			if (uri == null) {
				return;
			}

			// Strips the scheme, e.g. "package:com.example.app" becomes "com.example.app".
			String packageName = uri.toString().replace("package:", "");
			WsLogs.i(TAG, "InstallerReceiver Install ACTION_PACKAGE_ADDED! packageName : " + packageName);

			if (TextUtils.equals(SMARTWORLD_PACKAGE_NAME, packageName)) {
				// This literal must stay equal to AppInstallService.REMOVE_DOWNLOAD_FILE, or the
				// service never receives it.
				Intent sendMsg = new Intent("com.lge.watchstore.remove_download_file");
				context.sendBroadcast(sendMsg);
			}

		}
	}
}
