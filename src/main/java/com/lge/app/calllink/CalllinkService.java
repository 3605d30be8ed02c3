/*
 * Ties the call listener to the watch connection and carries out answer or decline commands sent
 * from the watch. Connecting registers the shared CalllinkPhoneStateListener for call-state
 * events. Disconnecting unregisters it, drops the singleton and stops the service. Each incoming
 * message bundle carries an action string that selects the call command.
 */
package com.lge.app.calllink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import stubs.telephony.ITelephony;
import com.lge.watch.r1.PeerListenerService;

import java.lang.reflect.Method;

public class CalllinkService extends PeerListenerService{

	private static final String LOG_TAG = "Calllink_PeerListener";
	private static final String ANSWER = "answer";
	private static final String DECLINE = "decline";

	/**
	 * Static, so the null check in onConnected stops repeated connections from registering the
	 * listener twice until onDisconnected clears it.
	 */
	private static TelephonyManager sTelephonyManager = null;
	private static CalllinkPhoneStateListener sCalllinkPhoneStateListener;

	@Override
	public void onConnected() {
		super.onConnected();
		Log.d(LOG_TAG, "Connected()...");
		sCalllinkPhoneStateListener = CalllinkPhoneStateListener.getInstance(getApplicationContext());
		if(sTelephonyManager == null){
			sTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			sTelephonyManager.listen(sCalllinkPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(LOG_TAG, "Disconnected()...");
		if(sTelephonyManager != null){
			sTelephonyManager.listen(sCalllinkPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			sTelephonyManager = null;
			CalllinkPhoneStateListener.RecycleListener();
		}
		super.onDisconnected();
		stopSelf();
	}

	@Override
	public void onReceiveMessage(Bundle bundle) {
		super.onReceiveMessage(bundle);
		Log.d(LOG_TAG, "onReceive : " + bundle);
		// Unknown or missing actions are ignored. Comparing from the constant side avoids a
		// NullPointerException when the bundle has no action.
		if(ANSWER.equals(bundle.getString("action"))){
			answerCall();
		}else if (DECLINE.equals(bundle.getString("action"))){
			declineCall();
		}
	}

	/**
	 * Sends a headset-hook key event as an ordered media-button broadcast, delivered only to
	 * receivers that hold CALL_PRIVILEGED.
	 */
	private void sendMediaButtonClick(Context context, int action) {
		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);

		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
	}

	/**
	 * Tries two routes: a headset-hook down and up press, then the hidden getITelephony method
	 * reached by reflection on the manager's runtime class. Reflection failures are printed and
	 * swallowed, so the key presses still stand on their own.
	 */
	private void answerCall(){
		Log.d(LOG_TAG, "Answer Call()...");
		sendMediaButtonClick(getApplicationContext(), KeyEvent.ACTION_DOWN);
		sendMediaButtonClick(getApplicationContext(), KeyEvent.ACTION_UP);

		try {
			sTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = Class.forName(sTelephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephony = (ITelephony) m.invoke(sTelephonyManager);
			telephony.answerRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same reflection route as answerCall but calls endCall, with no key-event step.
	 */
	private void declineCall(){
		Log.d(LOG_TAG, "End Call()...");
		try {
			sTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = Class.forName(sTelephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephony = (ITelephony) m.invoke(sTelephonyManager);
			telephony.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
