/*
 * Relays a session id from incoming broadcasts to UPlusMusicService. A response broadcast is used
 * only when its extra_result flag is true, while a change broadcast is always forwarded. Both
 * paths go through setMusicProperty, which starts the service with the id in its sessionId extra.
 */
package com.lge.app.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UPlusMusicBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID")){
			boolean result = intent.getBooleanExtra("extra_result", false);
			if(result){
				Log.d("UPlusMusicService", "Receive session_id");
				String sessionId = intent.getStringExtra("extra_session_id");
				setMusicProperty(context, sessionId);
			}
			
		}
		else if(intent.getAction().equals("lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED")){
			Log.d("UPlusMusicService", "Receive changed session_id");
			String sessionId = intent.getStringExtra("extra_session_id");
			setMusicProperty(context, sessionId);
		}
	}
	
	private void setMusicProperty(Context context, String sessionId){
		// A null or empty id starts nothing, so the service is never asked to store a blank value.
		if(sessionId != null && !sessionId.isEmpty()){
			Intent intent = new Intent(context, UPlusMusicService.class);
			intent.putExtra("sessionId", sessionId);
			context.startService(intent);
		}
	}


}
