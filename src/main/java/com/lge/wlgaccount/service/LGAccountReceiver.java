/*
 * Forwards the two account broadcasts to LGAccountService, changing only the target, and ignores
 * any other action.
 */
package com.lge.wlgaccount.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.lib.log.Logger;

/**
 * Hands the watch's UPDATE_ACCOUNT and REMOVE_ACCOUNT requests on to LGAccountService.
 */
public class LGAccountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.V("Received [%s]", action);
		if ("com.lge.wlgaccount.action.UPDATE_ACCOUNT".equals(action)
				|| "com.lge.wlgaccount.action.REMOVE_ACCOUNT".equals(action)) {
			// Copying keeps the action and extras, and setClass makes the start explicit.
			Intent service = new Intent(intent);
			service.setClass(context, LGAccountService.class);
			context.startService(service);
		}
	}
}
