package com.lge.swp.mashup.container.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lge.swp.mashup.container.WebOSWebView;
import com.lge.swp.mashup.container.internal.DateTimePicker;
import com.lge.swp.mashup.container.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge __MashUp_LocalSystem: the phone-side services of a web app. The page binds one
 * event handler function by name, and the container then calls it as handler(event, json) for key,
 * size, lifecycle and activity result events. The page can also start activities from intents in
 * IntentUtil's JSON form and show the native date and time picker.
 */
public class LocalSystem {
	private static final String TAG = "LocalSystem";

	private WebOSWebView mWebView;
	private Activity mActivity;
	private String mEventHandler;

	public LocalSystem(Context context, WebOSWebView webView) {
		mWebView = webView;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Binds the page's event handler, the name of a function on window.
	 */
	@JavascriptInterface
	public void setEventHandler(String handler) {
		mEventHandler = handler;
	}

	@JavascriptInterface
	public void unsetEventHandler() {
		mEventHandler = null;
	}

	public boolean isEventBound() {
		return mEventHandler != null;
	}

	/**
	 * Calls the bound handler with the event name and its JSON argument. Returns false when no
	 * handler is bound, so the caller handles the event itself.
	 */
	public boolean sendJsEvent(String event, String json) {
		String handler = mEventHandler;
		WebOSWebView webView = mWebView;
		if (handler == null || webView == null) {
			return false;
		}
		webView.evaluateJavascript("window." + handler + "('" + event + "', " + json + ")", null);
		return true;
	}

	/**
	 * Starts the activity for the intent; a requestCode of 0 or more asks for a result, which comes
	 * back as the onActivityResult event.
	 */
	@JavascriptInterface
	public boolean startActivity(String intentJson, int requestCode) {
		Activity activity = mActivity;
		if (activity == null) {
			Log.w(TAG, "no activity to start " + intentJson);
			return false;
		}
		try {
			Intent intent = IntentUtil.toIntent(new JSONObject(intentJson));
			if (requestCode >= 0) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
			return true;
		} catch (JSONException | RuntimeException e) {
			Log.w(TAG, "fail to start activity " + intentJson, e);
			return false;
		}
	}

	/**
	 * Shows the date or time picker; the result reaches window.__MashUp_LocalSystemSuccessCallback.
	 */
	@JavascriptInterface
	public void dateTimePicker(String data, String callbackId) {
		if (mActivity != null) {
			new DateTimePicker(mActivity, mWebView).execute(data, callbackId);
		} else {
			Log.w(TAG, "no activity to show the picker");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			JSONObject result = new JSONObject();
			result.put("requestCode", requestCode);
			result.put("resultCode", resultCode);
			if (data != null) {
				result.put("data", IntentUtil.toJson(data));
			}
			sendJsEvent("onActivityResult", result.toString());
		} catch (JSONException e) {
			Log.w(TAG, "fail to pass the activity result " + requestCode, e);
		}
	}

	public void onResume() {
		sendJsEvent("onResume", "{}");
	}

	public void onPause() {
		sendJsEvent("onPause", "{}");
	}

	public void onStart() {
		sendJsEvent("onStart", "{}");
	}

	public void onStop() {
		sendJsEvent("onStop", "{}");
	}

	public void clear() {
		mEventHandler = null;
		mActivity = null;
		mWebView = null;
	}
}
