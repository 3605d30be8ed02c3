/*
 * Receives broadcasts and handles only the Luna callback result action: it copies that intent's
 * extras into a fresh Bundle and hands it to the registered ICbWatchReceiver. Other actions are
 * only logged. If no listener has been set with setICbWatchReceiver, the copied bundle is dropped.
 */
package com.lge.wman.api.r1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CallbackReceiver extends BroadcastReceiver {
	//---------------Constant Definition-----------------------//
	private static final String T = CallbackReceiver.class.getSimpleName();

	//---------------Variable Declaration-----------------------//
	private ICbWatchReceiver mICbWatchReceiver = null;

	public interface ICbWatchReceiver {

		public void onServiceCallback(Bundle extra);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(T, "onReceive : ");

		String action = intent.getAction();

		Log.i(T, "action : " + action);

		if (LunaCallDefinitions.WATCH_RESULT_LUNA_CALLBACK_ACTION.equals(action)) {

			Bundle data = new Bundle();

			// An intent without extras leaves data empty, but the listener is still called with
			// that empty bundle.
			PeerIntentBundle.makeBundleFromIntent(data, intent);

			// This intent is used to handle callbacks
			if (mICbWatchReceiver != null)
				mICbWatchReceiver.onServiceCallback(data);

		}

	}

	public void setICbWatchReceiver(ICbWatchReceiver receiver) {
		this.mICbWatchReceiver = receiver;
	}

}
