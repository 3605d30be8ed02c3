/*
 * Stores a session id as a local property on a watch-link peer. The platform runs onCreate before
 * any onStartCommand, so mPeer is set before anything can reach setSessionKey. A start without
 * extras broadcasts a request for a session id. The reply goes to UPlusMusicBroadcastReceiver,
 * which starts this service again with the id in the sessionId extra for setSessionKey to store.
 */
package com.lge.app.music;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

public class UPlusMusicService extends Service implements PeerLink.ActivationListener {
	private PeerForWatchManagerClient mPeer;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
    {
        try {
        	Bundle Extras = null;
        	if(intent != null){
        		Extras = intent.getExtras();	
        	}
            // A null intent also ends up here, because Extras stays null unless an intent exists.
            if(Extras == null) {
                // No session id yet: ask the U+ Box app for one
                Log.d("UPlusMusicService","Starting service");
                Intent aIntent = new Intent("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID");
                aIntent.setPackage("lg.uplusbox");
                aIntent.putExtra("extra_necessary_login", false);
                sendBroadcast(aIntent);
            } else if(intent != null) {
                String  devType = intent.getStringExtra("sessionId");
                if(devType != null) {
                    setSessionKey(devType);
                }
            }
        } catch(NullPointerException exc) {

        }
        
        // If the process is killed, the intent is redelivered, which replays the same sessionId so
        // it is stored again.
        return Service.START_REDELIVER_INTENT;
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() 
    {
		mPeer = Watch.Link.activateForWebOs(this, "com.lge.app.music", this);
    }

	@Override
	public void onDestroy() {
		
	}
	
	@Override
	public void onActivated() {
	}

	@Override
	public void onActivationFailed() {
		
	}

	@Override
	public void onDeactivated() {
		
	}
	
	public void setSessionKey(String sessionId){
		
		try {
            // On failure this logs and returns early, so the success log appears only after a
            // value has been stored.
            mPeer.App.setLocalProperty("sessionid", sessionId);
        } catch (Exception e) {
            Log.e("UPlusMusicService", "Failed to save session id", e);
            return;
        }
		
		Log.d("UPlusMusicService", "Session_id saved");
	}
	
}
