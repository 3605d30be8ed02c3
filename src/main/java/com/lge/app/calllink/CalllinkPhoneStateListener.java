/*
 * Forwards phone call events to a paired watch through Watch.PalmServiceBridge. A ringing call
 * starts an asynchronous chain: it queries the watch's call state, and if the reply shows no state
 * it looks up the caller's contact name and sends a launch request; otherwise it retries after a
 * delay. When the call leaves the ringing state, the listener asks the watch for its foreground
 * app and sends a close request, retrying briefly if the app is not shown yet. One shared instance
 * holds the call states, the watch's own number and the retry count, which bridge callbacks and
 * the handler both read and update.
 */
package com.lge.app.calllink;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;

import java.util.HashMap;

public class CalllinkPhoneStateListener extends PhoneStateListener {

	private static final String LOG_TAG = "Calllink_PhoneStateListener";
	private static final String PACKAGE_NAME = "com.lge.app.calllink";


	private static final String CALL_LINK_STATE = "palm://com.webos.applicationManager/getForegroundAppInfo";
	private static final String CALL_STATE = "palm://com.palm.telephony/callStateQuery";
	private static final String RINGING = "palm://com.palm.applicationManager/launch";
	private static final String WATCH_PHONE_NUMBER = "palm://com.palm.telephony/phoneNumberQuery";
	private static final String STOP = "palm://com.palm.applicationManager/closeByAppId";

	/**
	 * Both values are in milliseconds. SEND_DELAY spaces call-state retries while the phone rings,
	 * and END_DELAY spaces foreground-app checks after the call ends.
	 */
	private static final int SEND_DELAY = 5000;
	private static final int END_DELAY = 300;

	private static final int MAX_RETRY_CNT = 4;

	private static final int SEND_RINGING = 0;
	private static final int END_RING = 1;


	private static final String NOTIFICATION_SWITCH = "notification_action_switch";
	private static final String NOTIFICATION_ONE_NUMBER = "notification_one_number";
	private static final String FMW_PREFERENCE = "notification_pref";

	private static final String[] PROJECTIONS = { 
		ContactsContract.Contacts.DISPLAY_NAME 
	};


	/**
	 * Clearing this through RecycleListener makes the next getInstance build a new instance, which
	 * fetches the watch number again.
	 */
	private static CalllinkPhoneStateListener sCalllinkPhoneStateListener = null;

	/**
	 * Both start at -1, which matches no call state, so the first IDLE or OFFHOOK never triggers
	 * an end-call.
	 */
	private int mPreState = -1;
	private int mCurState = -1;

	private String mIncomingNumber;
	private String mWatchPhoneNumber;

	private boolean isSendRinging =false;
	private Context mContext;
	private int mRetryCnt = 0;

	private Handler mRingingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_RINGING :
				// Retry forwarding the ringing call while the phone still rings
				if(mCurState == TelephonyManager.CALL_STATE_RINGING)
					checkW2CallState(mIncomingNumber);
				break;
			case END_RING :
				// Each failed foreground check schedules END_RING. Counts 1, 2 and 3 run
				// sendEndCall again, and at MAX_RETRY_CNT of 4 the count resets and the chain
				// stops, which makes four foreground queries in all. A successful close also
				// resets the count to 0.
				mRetryCnt++;
				if(mRetryCnt>=MAX_RETRY_CNT){
					mRetryCnt = 0;
					break;
				}
				sendEndCall();
				break;
			default : 
				break;
			}
		};
	};

	/**
	 * Starts the asynchronous number query. Until its callback runs, mWatchPhoneNumber stays null
	 * and every call is handled as a normal one.
	 */
	private CalllinkPhoneStateListener(Context context){
		mContext = context;
		getWatchPhoneNumber();
	}

	public static CalllinkPhoneStateListener getInstance(Context context){
		if(sCalllinkPhoneStateListener == null)
			sCalllinkPhoneStateListener = new CalllinkPhoneStateListener(context);

		return sCalllinkPhoneStateListener;
	}

	public static void RecycleListener(){
		sCalllinkPhoneStateListener = null;
	}

	private void getWatchPhoneNumber(){
		Log.d(LOG_TAG, "Get Watch Phone Number");
		Watch.PalmServiceBridge.call(mContext, 
				WATCH_PHONE_NUMBER, 
				"{}",
				new ServiceCallback() {
			public void onServiceCallback (boolean returnValue, 
					String message, 
					int errorCode, 
					String errorText)
			{
				Log.d(LOG_TAG, "[Phone Number] Returned." + returnValue + ", " + message + ", " + errorCode + "," +errorText);
				if(returnValue){
					// Parses the reply by position. For a message ending in "number":"5551234"},
					// the text from "number" onward is number":"5551234"}, so indexOf(":")+2 lands
					// on the first digit and the last quote ends it, giving 5551234. An empty
					// result becomes null.
					String number = message.substring(message.indexOf("number"));
					mWatchPhoneNumber = number.substring(number.indexOf(":")+2, number.lastIndexOf("\""));
					if(TextUtils.isEmpty(mWatchPhoneNumber))
						mWatchPhoneNumber = null;
					Log.d(LOG_TAG, "W2 Number : " + mWatchPhoneNumber );

				}
			}
		});
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		mCurState = state;
		mIncomingNumber = incomingNumber; 
		// Calls from the watch's own number are skipped entirely, and mPreState is not updated for
		// them.
		if((incomingNumber == null) || (!incomingNumber.equals(mWatchPhoneNumber))){
			switch(state){
			// IDLE has no break and falls into the OFFHOOK branch, so either state sends the
			// end-call when the previous state was ringing.
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d(LOG_TAG, "IDLE");
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d(LOG_TAG, "OFFHOOK");
				if(mPreState == TelephonyManager.CALL_STATE_RINGING){
					sendEndCall();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d(LOG_TAG, "RINGING");
				checkW2CallState(incomingNumber);
				break;
			}
			mPreState = state;
		} else {
			Log.d(LOG_TAG, "Call From W2. Do nothing");
		}
	}

	/**
	 * Does nothing while a call is ringing, so a pending END_RING chain ends once a new call
	 * rings.
	 */
	private void sendEndCall(){
		if(mCurState != TelephonyManager.CALL_STATE_RINGING){
			Log.d(LOG_TAG, "Send End Call");
			Watch.PalmServiceBridge.call(mContext, 
					CALL_LINK_STATE, 
					"{}",
					new ServiceCallback() {
				public void onServiceCallback (boolean returnValue, 
						String message, 
						int errorCode, 
						String errorText)
				{
					Log.d(LOG_TAG, "[Launched App] Returned." + returnValue + ", " + message + ", " + errorCode + "," +errorText);
					if(returnValue){
						// The close request goes out only when the foreground app info names this
						// package. Any other successful reply schedules another check.
						if(message.contains(PACKAGE_NAME)){
							lunaCall(STOP, null ,null);
							mRetryCnt = 0;
						}else{
							mRingingHandler.sendEmptyMessageDelayed(END_RING, END_DELAY);
						}
					}
				}
			});
		}
	}

	private void checkW2CallState(final String incomingNumber){
		Log.d(LOG_TAG, "W2 Call State Listener.");
		Watch.PalmServiceBridge.call(mContext, 
				CALL_STATE, 
				"{}",
				new ServiceCallback() {
			public void onServiceCallback (boolean returnValue, 
					String message, 
					int errorCode, 
					String errorText)
			{
				Log.d(LOG_TAG, "[CallState] Returned." + returnValue + ", " + message + ", " + errorCode + "," +errorText);
				if(returnValue){
					// A reply without "state" forwards the call, but only if the phone still
					// rings. A reply that contains it schedules SEND_RINGING after SEND_DELAY, and
					// a failed reply ends the chain.
					if(!message.contains("state")){
						if(mCurState == TelephonyManager.CALL_STATE_RINGING)
							sendIncomingToW2(incomingNumber);
					}else{
						mRingingHandler.sendEmptyMessageDelayed(SEND_RINGING, SEND_DELAY);
					}
				}
			}
		});
	}

	/**
	 * A lookup failure or an unknown number leaves the name empty, and the launch request is sent
	 * either way.
	 */
	private void sendIncomingToW2(String incomingNumber){
		HashMap<String, String> queryResult = new HashMap<String, String>();

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
		Cursor c = null;
		String name = "";
		try {
			c = mContext.getContentResolver().query(uri, PROJECTIONS, null, null, null);
			c.moveToFirst();
			if ( c != null ) {
				for (String projection: PROJECTIONS) {
					try {
						String value = c.getString(c.getColumnIndex(projection));
						if (value != null) {
							queryResult.put(projection, value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			c.close();

			name = queryResult.get(PROJECTIONS[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(name == null)
			name = "";
		lunaCall(RINGING, incomingNumber, name);
	}

	/**
	 * For STOP the number and name are null, so escapeJson returns null and string concatenation
	 * writes the text null into both JSON fields.
	 */
	private void lunaCall(String sendTo, final String number, final String name){
		if(!isSupportCalllink()){
			Log.d(LOG_TAG, "CallLink setting is off.");
			// A close request is still sent when a ringing launch went out before
			if(sendTo.equals(STOP) && isSendRinging)
				;
			else{
				Log.d(LOG_TAG, "State : " + sendTo.equals(STOP) + "," + isSendRinging );
				return;
			}
		}

		Log.d(LOG_TAG, "Luna Call Send Start..." +sendTo);
		// Only a RINGING send sets the flag, and any other send, STOP included, clears it. So
		// while the setting is off, at most one close follows each forwarded ring.
		if(sendTo.equals(RINGING))
			isSendRinging = true;
		else
			isSendRinging = false;

		Watch.PalmServiceBridge.call(mContext, 
				sendTo, 
				"{\"id\": \""+ PACKAGE_NAME +"\","
				+ "\"params\": {\"number\": \"" + escapeJson(number) + "\", \"name\": \"" + escapeJson(name) + "\"" + "}}",
				new ServiceCallback() {
			public void onServiceCallback (boolean returnValue, 
					String message, 
					int errorCode, 
					String errorText)
			{
				Log.d(LOG_TAG, "[Luna Call] Returned." + returnValue + ", " + message + ", " + errorCode + "," +errorText);
			}
		});
	}

	// Escapes backslashes and quotes so a value cannot break out of its JSON string
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Both preferences default to true, so support is off only when one of them is stored as
	 * false. MODE_MULTI_PROCESS makes the file be reread when another process has changed it.
	 */
	private boolean isSupportCalllink() {
		boolean isSupport = false;
		SharedPreferences fmwSp = mContext.getSharedPreferences(FMW_PREFERENCE, Context.MODE_MULTI_PROCESS);
		isSupport = (fmwSp.getBoolean(PACKAGE_NAME, true) && fmwSp.getBoolean(NOTIFICATION_SWITCH, true));
		Log.d(LOG_TAG, "isSupportCallLink : " + isSupport);
		return isSupport;
	}
}
