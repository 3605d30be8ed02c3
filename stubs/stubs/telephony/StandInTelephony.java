/*
 * Stand-in for the phone's telephony, a device: one call that rings, is answered or ends. It takes
 * the call controls of ITelephony and, as the phone app does, a headset key press that answers a
 * ringing call. Each change of the call's state goes to the host, which tells the app's listeners.
 */
package stubs.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class StandInTelephony implements InvocationHandler {

	/** Where the call's state goes: the host hands it to the app's call-state listeners. */
	public interface StateListener {
		void onCallState(int state, String number);
	}

	private final StateListener mListener;
	private int mState = TelephonyManager.CALL_STATE_IDLE;
	private String mNumber;

	public StandInTelephony(Context context, StateListener listener) {
		mListener = listener;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// the host gives this receiver's queued ordered broadcasts one result: finish it once
				PendingResult result = goAsync();
				if (result != null) {
					result.finish();
				}
				KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && key.getAction() == KeyEvent.ACTION_UP) {
					answerRingingCall();
				}
			}
		}, new IntentFilter(Intent.ACTION_MEDIA_BUTTON), "android.permission.CALL_PRIVILEGED", null);
	}

	public ITelephony asInterface() {
		return (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(), new Class<?>[] { ITelephony.class }, this);
	}

	public int getState() {
		return mState;
	}

	/** A call comes in from the number. */
	public void ring(String number) {
		setState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	public void answerRingingCall() {
		if (mState == TelephonyManager.CALL_STATE_RINGING) {
			setState(TelephonyManager.CALL_STATE_OFFHOOK, mNumber);
		}
	}

	/** Ends the call, ringing or answered; false when there is none. */
	public boolean endCall() {
		if (mState == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		setState(TelephonyManager.CALL_STATE_IDLE, null);
		return true;
	}

	private void setState(int state, String number) {
		mState = state;
		mNumber = number;
		mListener.onCallState(state, number);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "answerRingingCall":
				answerRingingCall();
				return null;
			case "endCall":
				return endCall();
			case "toString":
				return "StandInTelephony";
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				throw new UnsupportedOperationException(method.getName() + " is not in the stand-in telephony");
		}
	}
}
