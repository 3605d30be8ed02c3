/*
 * Relays account requests from the watch to the account screens. The listener service starts this
 * activity with one of the WM actions, and the activity turns it into the matching account action,
 * copying the app id and any service code. Add, token-update and TOS-update requests finish the
 * activity at once. Remove-account is started for a result; when that result arrives the activity
 * finishes, and its destroy step ends the whole process.
 */
package com.lge.wlgaccount.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.lib.log.Logger;

/**
 * Receive Message for WearManager
 */
public class WMActivity extends Activity {
	public static final String ACTION_ADD_ACCOUNT = "com.lge.wlgaccount.WM.ACTION_ADD_ACCOUNT";
	public static final String ACTION_REMOVE_ACCOUNT = "com.lge.wlgaccount.WM.ACTION_REMOVE_ACCOUNT";
	public static final String ACTION_UPDATE_TOKEN = "com.lge.wlgaccount.WM.ACTION_UPDATE_TOKEN";
	public static final String ACTION_UPDATE_TOS = "com.lge.wlgaccout.WM.ACTION_UPDATE_TOS";
	public static final String ACTION_SHOW_TOS = "com.lge.wlgaccount.WM.ACTION_SHOW_TOS";

	/**
	 * Set only when the remove-account result comes back with request code 256; onDestroy then
	 * calls System.exit(0).
	 */
	private boolean exitOnDestroy = false;
	private boolean handleIntent(Intent intent) {
		String action = (intent != null) ? intent.getAction() : null;
		Logger.D("execute [%s]", action);

		
		// Whichever branch matches fills this one outgoing intent. An action that matches none of
		// the four constants starts nothing and leaves the activity open.
		Intent i = new Intent();
		String appId = intent.getStringExtra("com.lge.wlgaccount.extra.app_id");
		String serviceCode = intent.getStringExtra("com.lge.wlgaccount.extra.SERVICE_CODE");
		if(ACTION_ADD_ACCOUNT.equals(action)){
			i.setAction("com.lge.wlgaccount.action.ADD_ACCOUNT");
			i.putExtra("com.lge.wlgaccount.extra.app_id", appId);
			if(serviceCode != null){
				i.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
			}
			startActivity(i);
			finish();
		}else if(ACTION_REMOVE_ACCOUNT.equals(action)){
			i.setAction("com.lge.wlgaccount.action.REMOVE_ACCOUNT");
			i.putExtra("com.lge.wlgaccount.extra.app_id", appId);
			if(serviceCode != null){
				i.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
			}
			// Unlike the other branches this one does not finish here; the activity waits for
			// onActivityResult, which it matches by request code 256.
			startActivityForResult(i, 256);
		}else if(ACTION_UPDATE_TOKEN.equals(action)){
			i.setAction("com.lge.wlgaccount.action.UPDATE_TOKEN");
			i.putExtra("com.lge.wlgaccount.extra.app_id", appId);
			if(serviceCode != null){
				i.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
			}
			startActivity(i);
			finish();
		}else if(ACTION_UPDATE_TOS.equals(action)){
			// Only the TOS update forwards a request id, read from the incoming intent next to the
			// app id.
			String requestId = intent.getStringExtra("com.lge.wlgaccount.extra.request_id");
			i.setAction("com.lge.wlgaccount.action.UPDATE_TOS");
			i.putExtra("com.lge.wlgaccount.extra.app_id", appId);
			i.putExtra("com.lge.wlgaccount.extra.request_id", requestId);
			if(serviceCode != null){
				i.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
			}
			startActivity(i);
			finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.D("onActivityResult : " + requestCode + ", resultCode : " + resultCode);
		// request code of the remove account request
		if (256 == requestCode) {
			exitOnDestroy = true;
		}
		// Any result finishes the activity; only the remove request also marks the process to
		// exit.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		// Cleared after dispatch. handleIntent never sets the flag, so a new instance starts with
		// no exit pending.
		exitOnDestroy = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (exitOnDestroy) {
			// Ends the whole app process, not only this activity, once the remove flow has
			// returned.
			System.exit(0);
		}
	}

}
