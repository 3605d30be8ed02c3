/*
 * Forwards the sign-in redirect to SignInChromeTab. It reads the pending action and app id from
 * preferences, and only when both are set does it start SignInChromeTab with them and the redirect
 * URI as extras. It finishes itself in either case.
 */
package com.lge.wlgaccount.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lge.lib.log.Logger;
import com.lge.lib.util.PrefUtil;

public class RedirectUriReceiverAcitivity extends Activity {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.V("Start RedirectUriReceiverAcitivity Activity!!!");
		Logger.V("Intent data : " + getIntent().getData());
		
		String action = PrefUtil.get(this, "action", null);
		String appId = PrefUtil.get(this, "app_id", null);
		
		// Without either stored value no redirect is forwarded and the activity just closes.
		if((action != null) && (appId != null)){
			Uri redirect_uri = getIntent().getData();
			Intent thisIntent = new Intent(this, SignInChromeTab.class);
			
			// 스택의 최상위에 Activity를 생성하고 다른 Activity를 삭제함(존재하면 존재하는 것을 최상위로 띄움)
			thisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			thisIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			thisIntent.setAction(action);
			thisIntent.putExtra("com.lge.wlgaccount.extra.app_id", appId);
			if(redirect_uri != null)
				thisIntent.putExtra("com.lge.wlgaccount.extra.redirect_uri", redirect_uri.toString());
			startActivity(thisIntent);
			finish();
		}else{
			finish();
		}
	}
}
