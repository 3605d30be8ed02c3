/*
 * Hosts a WebAppContainerFragment in the container view and forwards activity results and back
 * presses to it.
 */
package com.lge.swp.mashup.container.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lge.swp.mashup.container.R;

public class WebAppContainerActivity extends Activity {

	/**
	 * Null until onCreate and again after onDestroy; both forwarding methods check it.
	 */
	WebAppContainerFragment mWebAppContainerFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_app_container);
		
		// Embed WebAppContainerFragment.
		if(savedInstanceState == null) {
			mWebAppContainerFragment = new WebAppContainerFragment();
			getFragmentManager().beginTransaction().add(R.id.container, mWebAppContainerFragment).commit();
		} else {
			// On recreation the fragment manager restores the fragment, so it is looked up instead
			// of being added a second time.
			mWebAppContainerFragment = (WebAppContainerFragment) getFragmentManager().findFragmentById(R.id.container);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forward results to the fragment when it exists.
		if(mWebAppContainerFragment!=null) {
			mWebAppContainerFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Let the fragment handle back navigation first.
		if(mWebAppContainerFragment == null || !(mWebAppContainerFragment.onBackPressed()))
			super.onBackPressed();
		
	}
    
	@Override
	protected void onDestroy() {
		// The reference is cleared before the activity is destroyed.
		mWebAppContainerFragment = null;
		super.onDestroy();
	}
    
}
