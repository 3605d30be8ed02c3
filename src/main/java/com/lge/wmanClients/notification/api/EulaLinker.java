/*
 * Caches whether the user agreement has been accepted and reports acceptance through one shared
 * instance. initLinkerAndEulaAgreement stores the context and queries the settings service, whose
 * successful responses set the flag that getEulaAgreement returns. startEulaApplication registers
 * a broadcast receiver wired to the caller's callback, then launches the agreement screen. The
 * context must be set first, and finish unregisters the receiver and drops the context.
 */
package com.lge.wmanClients.notification.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class EulaLinker implements Eula {
	private static final String T = "EulaLinker: ";

	private static final String EULA_ACCEPTED = "com.lge.action.EULA_ACCEPTED";
	private static final String EULA_STATUS_CHANGE = "com.lge.action.EULA_STATUS_CHANGE";

	private static EulaLinker sEulaLinker = new EulaLinker();
	/**
	 * Counts registration attempts so only the first call to registerReceiver registers; finish
	 * resets it to zero.
	 */
	private static AtomicInteger sReceiverCount = new AtomicInteger();

	private BroadcastReceiver mBr;
	private Context mContext;

	private boolean mEulaAgreementAccepted = false;

	public static EulaLinker getInstance() {
		return sEulaLinker;
	}

	@Override
	public void initLinkerAndEulaAgreement(Context context) {
		mContext = context;

		initEulaAgreementByLunaCall();
	}

	public void registerReceiver(final EulaCallback result) {
		// Any later call returns without registering until finish resets the count, so the
		// callback passed to that later call is never used.
		if (sReceiverCount.incrementAndGet() > 1) {
			Log.i("notification", " registerReceiver() : " + "already registered!!!");
			return;
		}

		IntentFilter euraFilter = new IntentFilter();
		euraFilter.addAction(EULA_STATUS_CHANGE);
		euraFilter.addAction(EULA_ACCEPTED);

		mBr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d("notification", " onReceive() :  >>> " + action);

				// An explicit acceptance action triggers the callback directly; a status change
				// triggers it only when its eulaAccepted extra is true, which defaults to false
				// when absent.
				if (EULA_ACCEPTED.equals(action)) {
					result.eulaAgreementAccepted();
				} else {
					boolean eulaAccepted = intent.getBooleanExtra("eulaAccepted", false);
					Log.e("notification", " onReceive() : eulaAccepted >>> " + eulaAccepted);

					if (eulaAccepted) {
						result.eulaAgreementAccepted();
					}
				}
			}
		};

		mContext.registerReceiver(mBr, euraFilter);
	}

	@Override
	public void finish() {
		if (mBr != null) {
			sReceiverCount.set(0);
			mContext.unregisterReceiver(mBr);
			mBr = null;
		}

		mContext = null;
	}

	@Override
	public void startEulaApplication(EulaCallback eulaResult) {
		Log.i("notification", "EulaLinker: start EulaSettings Application");

		registerReceiver(eulaResult);

		Intent intent = new Intent("com.lge.swp.mashup.action.LAUNCH");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("appId", "com.lge.app.eula");
		intent.putExtra("entryPoint", "setting");
		try {
			// A launch failure is printed and ignored, and the receiver stays registered.
			mContext.startActivity(intent);
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		}
	}

	public void initEulaAgreementByLunaCall() {
		// The request subscribes, so the callback may fire again on later setting changes, and
		// each successful response overwrites the cached flag.
		com.lge.wman.api.r1.Watch.PalmServiceBridge.call(mContext, "palm://com.webos.settingsservice/getSystemSettings",
				"{\"keys\":[\"eulaAccepted\"], \"category\":\"option\",\"subscribe\":true}", new ServiceCallback() {
					@Override
					public void onServiceCallback(boolean success, String data,
							int errorCode, String errorText) {
						Log.i("notification", "EulaLinker: returnValue : "+ success);
						Log.i("notification", "EulaLinker: response : "+ data);
						if (success) {
							getJsonFromResponse(data);
						}					
					}
					
				});
	}

	@Override
	public boolean getEulaAgreement() {
		return mEulaAgreementAccepted;
	}

	private void getJsonFromResponse(String response) {
		try {
			JSONObject rootJson = new JSONObject(response);
			JSONObject settingsJson = rootJson.getJSONObject("settings");
			// Expects a settings object holding a boolean eulaAccepted; a missing key or malformed
			// response leaves the previous value unchanged.
			mEulaAgreementAccepted = settingsJson.getBoolean("eulaAccepted");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
