/*
 * Opens the sign-in page from the uri extra and reports the outcome by a broadcast limited to this
 * package. A Custom Tab is used when the customTabsAction service resolves in chromePackage;
 * otherwise a plain ACTION_VIEW intent is used. A later intent carrying redirect_uri, through
 * onNewIntent or a fresh onCreate without uri, broadcasts that URI as success. Coming back to this
 * activity otherwise, detected in onResume, broadcasts a cancel. Each reporting path finishes the
 * activity.
 */
package com.lge.wlgaccount.signin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.widget.Toast;

import com.lge.lib.log.Logger;
import com.lge.wlgaccount.R;

import java.util.List;

public class SignInChromeTab extends Activity {

    private static final String customTabsAction = "android.support.customtabs.action.CustomTabsService";
    private static final String chromePackage = "com.android.chrome";
    
    String uri,redirectUri;
    /**
     * Set by the first onResume, so any later resume means the user returned from the browser.
     */
    boolean wasResumed;

    public SignInChromeTab(){
        uri = null;
        redirectUri = null;
        wasResumed = false;
    }
    
	private void sendRedirectBroadcast(boolean cancel, String redirectUri){
		Intent intent = new Intent("com.lge.wlgaccount.REDRIRECT_BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("com.lge.wlgaccount.extra.cancel", cancel);
		intent.putExtra("com.lge.wlgaccount.extra.redirect_uri", redirectUri);
		// Receivers learn whether Custom Tabs were available, queried again at send time.
		intent.putExtra("com.lge.wlgaccount.extra.chrometab", isCustomTabsAvailable());

		sendBroadcast(intent);
	}

    private boolean isCustomTabsAvailable(){
        Intent serviceIntent = new Intent(customTabsAction);
        serviceIntent.setPackage(chromePackage);
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentServices(serviceIntent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.D("Start SignInChromeTab Activity!!!");

        uri = getIntent().getStringExtra("com.lge.wlgaccount.extra.uri");
        redirectUri = getIntent().getStringExtra("com.lge.wlgaccount.extra.redirect_uri");
        Logger.V("uri : " + uri);
        Logger.V("redirectUri : " +  redirectUri);

        if(uri != null){
            if(isCustomTabsAvailable() == true){
                Logger.V("Using Chrome Custom tabs !!!");
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(this, Uri.parse(uri));
            }else{
                Logger.V("Using Browser !!!");
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }catch(ActivityNotFoundException e){
                    Logger.E("Cannot open browser.");
                    Toast.makeText(this, R.string.sp_lgacc_errorLoadingBrowser_NORMAL, Toast.LENGTH_SHORT).show();
                    // With no browser at all the flow is reported as cancelled at once instead of
                    // waiting for onResume.
                    sendRedirectBroadcast(true, null);
                    finish();
                }
            }
        }else{
            if(redirectUri != null){
                sendRedirectBroadcast(false, redirectUri);
                finish();
            }else{
                Logger.E("Unacceptable Access !!! ");
                finish();
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.V("onNewIntent : " + intent);

        redirectUri = intent.getStringExtra("com.lge.wlgaccount.extra.redirect_uri");
        Logger.V("redirectUri : " +  redirectUri);

        // The activity finishes even when the new intent lacks redirect_uri; then nothing is
        // broadcast.
        if(redirectUri != null) {
            sendRedirectBroadcast(false, redirectUri);
        }
        super.onNewIntent(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows the browser launch in onCreate. A later one broadcasts a cancel
        // and closes, e.g. when the user backs out of the browser tab.
        if(wasResumed == true){
            sendRedirectBroadcast(true, null);
            finish();
        }
        wasResumed = true;
    }
}
