/*
 * Handles the dismiss action by writing false to the shared ringing flag in default preferences.
 * It then re-sends the same action through LocalBroadcastManager, so an attached FmwButton can
 * cancel its auto-stop and redraw.
 */
package com.lge.wman.ui.fmw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lge.p2p.utils.Logging;

public class FmwButtonReceiver extends BroadcastReceiver {

    public static final String ACTION_R_DISMISS = "com.lge.wman.r.fmw.dismiss";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        Logging.i( "onReceive() : action = " + action );

		if ( ACTION_R_DISMISS.equals( action ) ) {
	        Context appContext = context.getApplicationContext();

	        boolean isRinging = false;
	        
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( appContext );
	        // The flag is committed before the local broadcast goes out, so the button already
	        // reads false when it redraws.
	        SharedPreferences.Editor editor = sp.edit().putBoolean( FmwButton.BUTTON_STATUS, isRinging );
	        editor.commit();

	        LocalBroadcastManager.getInstance(context).sendBroadcast( new Intent( ACTION_R_DISMISS ) );
		} 
	}
}
