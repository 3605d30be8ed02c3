/*
 * Turns peer-link callbacks into local broadcasts that LauncherSender's receiver handles, and
 * keeps LauncherSender running for the lifetime of this listener. Creating the listener starts the
 * sender and destroying it stops the sender. Watch messages become PROCESS_RECEIVED_MESSAGE
 * broadcasts, and connection changes become ON_CONNECTED and ON_DISCONNECTED.
 */
package com.lge.bioitplatform.sdservice.sdservicelauncher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerListenerService;

public class WatchListenerService extends PeerListenerService {
	private static final boolean D = true;
	private static final String T = "SDSERVICE::" + WatchListenerService.class.getSimpleName() + "::";
	
	/**
	 * The same intent is used to start and later stop the sender; the null check starts it at most
	 * once per instance.
	 */
	private Intent mSenderService;
	
	public  WatchListenerService() {	
		if(D) Log.d(T, " WatchListenerService()");
	}
	
	@Override
	public void onCreatePeerListenerService() {
		if(D) Log.d(T, "[onCreatePeerListenerService]");
		if(mSenderService == null) {
			mSenderService = new Intent(getApplicationContext(), LauncherSender.class);
			getApplicationContext().startService(mSenderService);
		}
	}
	
	@Override
	public void onStartCommandPeerListenerService(Intent intent, int flags, int startId ) {
		if(D) Log.d(T, "[onStartCommandPeerListenerService]");
	}
	
	@Override
	public void onDestroyPeerListenerService() {
		if(D) Log.d(T, "[onDestroyPeerListenerService]");
		
		if(mSenderService != null) {
			getApplicationContext().stopService(mSenderService);
			mSenderService = null;
		}
	}
	
	@Override
	public void onReceiveMessage( Bundle bundle ) {
		if(D) Log.d(T, "[onReceiveMessage]");
		
		Intent intent = new Intent("com.lge.bioitplatform.sdservice.intent.PROCESS_RECEIVED_MESSAGE");
		// The watch bundle is stored under the action name as its key, which is exactly where
		// LauncherSender's receiver reads it.
		intent.putExtra("com.lge.bioitplatform.sdservice.intent.PROCESS_RECEIVED_MESSAGE", bundle);   
		getApplicationContext().sendBroadcast(intent);							
	}
	
	@Override
	public void onPropertyChange( boolean isLocal, String changedKey ) {
		if(D) Log.d(T, "[onPropertyChange] isLocal=" + isLocal + ", changedKey=" + changedKey);
	}
	
	@Override
	public void onConnected() {
		if(D) Log.d(T, "[onConnected]");
		super.onConnected();
		
		Intent intent = new Intent("com.lge.bioitplatform.sdservice.intent.ON_CONNECTED");	
		intent.putExtra("com.lge.bioitplatform.sdservice.intent.ON_CONNECTED", 0);	
		// The extra value 0 is not read by the receiver; only the action selects the branch.
		getApplicationContext().sendBroadcast(intent);
	}
	
	@Override
	public void onDisconnected() {
		if(D) Log.d(T, "[onDisconnected]");
		
		Intent intent = new Intent("com.lge.bioitplatform.sdservice.intent.ON_DISCONNECTED");
		intent.putExtra("com.lge.bioitplatform.sdservice.intent.ON_DISCONNECTED", 0);
		getApplicationContext().sendBroadcast(intent);
		// The disconnect broadcast is sent before the superclass runs and before stopSelf ends
		// this service.
		super.onDisconnected();
		stopSelf();
	}
	
}
