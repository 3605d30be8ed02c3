/*
 * Runs a sign-in or token-update flow for the app named in the launching intent. onCreate reads
 * the action, app id and optional service code, checks the app, and then has a worker thread build
 * the sign-in URL and open SignInChromeTab. A broadcast receiver registered at that point waits
 * for the redirect. Unless the broadcast is a cancel, completeSignIn calls AccountManager on a
 * worker thread and finishWithResult closes the activity on the main thread. Action and app id are
 * also kept in preferences while the page is open so the receiver can restore them, and they are
 * cleared once the result is known.
 */
package com.lge.wlgaccount.signin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.AppUtil;
import com.lge.lib.util.PrefUtil;
import com.lge.lib.util.ProgressUtil;
import com.lge.lib.util.PropertyUtil;
import com.lge.lib.util.ThreadPool;
import com.lge.wlgaccount.R;
import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.AuthAppsRecord;
import com.lge.wlgaccount.database.db.WatchAppsRecord;
import com.lge.wlgaccount.entities.ServiceApp;
import com.lge.wlgaccount.service.AccountManager;
import com.lge.wlgaccount.utils.ParamBuilder;
import com.lge.wman.Manifest;

import java.util.Collection;

public class SignInTab extends Activity {
    private ThreadPool threadPool = null;
    private ProgressUtil progress = null;
    private String action = null;
    private String appId = null;
    private String serviceCode = null;
    private BroadcastReceiver redirectReceiver = null;
    /**
     * Starts as true and is overwritten by the chrometab extra of the redirect broadcast; when it
     * is false, a successful sign-in also opens the account info screen.
     */
    private boolean isChromeTab = true;

    public static class ActionConstants {
        public static final String ADD_ACCOUNT_ACTION = "ACTION_ADD_ACCOUNT";
        public static final String UPDATE_TOKEN_ACTION = "ACTION_UPDATE_TOKEN";
    }

    // Comma-separated service codes requested for the given app id
    private String getServiceCodes(String str) {
        // Builds a comma-separated code list. For example, if app A has code C1, app B has code C2
        // and str is "B", only B matches and the result is "C2". For LGA.SETTING, the watch apps
        // come first and then the code of every ServiceApp.
        StringBuffer stringBuffer = new StringBuffer();
        // A watch request that carries its own service code uses only that code and skips the
        // lookups below.
        if ("LGA.WATCH".equals(str) && this.serviceCode != null) {
            stringBuffer.append(this.serviceCode);
        } else {
            if ("LGA.SETTING".equals(str) || "LGA.WATCH".equals(str)) {
                WatchAppsRecord read = WatchAppsRecord.read();
                // When no watch apps are recorded, a fixed two-code list is used instead.
                if (read.getCount() > 0) {
                    stringBuffer.append(read.joinApps());
                } else {
                    Logger.E("TODO REMOVE! -  Add SVC712,SVC408 Service !!");
                    stringBuffer.append("SVC712,SVC408");
                }
            }
            for (ServiceApp serviceApp : (Collection<ServiceApp>) ServiceApp.getAppsById(this).values()) {
                if ("LGA.SETTING".equals(str) || "LGA.WATCH".equals(str) || serviceApp.appId.equals(str)) {
                    // A comma is added only when the buffer already holds something, so the result
                    // never starts with a comma.
                    stringBuffer.append((stringBuffer.length() > 0 ? "," : "") + serviceApp.serviceCode);
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * launchSignInPage reads records and settings, so it runs on a worker thread instead of in
     * onCreate.
     */
    private void requestSignIn() {
        this.threadPool.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SignInTab.this.launchSignInPage();
            }
        });
    }

    /**
     * finishWithResult shows a toast and starts or closes activities, so it is moved back to the
     * main thread.
     */
    private void postResult(final Intent intent) {
        this.threadPool.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SignInTab.this.finishWithResult(intent);
            }
        });
    }

    private void handleRedirect(final Uri uri) {
        this.threadPool.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SignInTab.this.completeSignIn(uri);
            }
        });
    }

    private void cancelInBackground() {
        this.threadPool.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance(SignInTab.this).cancelRequest();
            }
        });
    }

    /**
     * Success comes from the result extra of the AccountManager intent. A null intent counts as
     * failure. The activity is closed with result -1 and the intent whether or not it succeeded.
     */
    private void finishWithResult(Intent intent) {
        boolean succeeded = false;
        if (intent != null) {
            succeeded = intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false);
        }
        AppUtil.showToast(this, succeeded ? getString(R.string.sp_cha_signinComplete_NORMAL) : getString(R.string.sp_lgacc_errorSignin_NORMAL), new Object[0]);
        if (succeeded && !this.isChromeTab) {
            Logger.V("succeeded == true && mIsChromeTab == false");
            Intent intent2 = new Intent("com.lge.wlgaccount.action.SHOW_ACCOUNT_INFO");
            Logger.V("setPackage : " + getPackageName());
            intent2.setPackage(getPackageName());
            startActivity(intent2);
        }
        AppUtil.closeActivity(this, -1, intent);
    }

    private void completeSignIn(Uri uri) {
        Intent addAccount;
        // An action that matches neither constant leaves the result null, which finishWithResult
        // reports as a sign-in error.
        if (ActionConstants.ADD_ACCOUNT_ACTION.equals(this.action)) {
            addAccount = AccountManager.getInstance(this).addAccount(uri, this.appId);
        } else if (ActionConstants.UPDATE_TOKEN_ACTION.equals(this.action)) {
            addAccount = AccountManager.getInstance(this).updateToken(uri, this.appId);
        } else {
            addAccount = null;
        }
        // Clears the saved values so that a later redirect cannot restore this request's action
        // and app id.
        PrefUtil.set(this, "action", null);
        PrefUtil.set(this, "app_id", null);
        postResult(addAccount);
    }

    private void launchSignInPage() {
        ParamBuilder paramBuilder = new ParamBuilder();
        AccountRecord read = AccountRecord.read();
        paramBuilder.put("country", AppSettings.CountrySetting.getSelectedCountry(this));
        paramBuilder.put("language", AppSettings.LanguageSetting.getSelectedLanguage(this));
        paramBuilder.put("debuggable", AppSettings.DebugLogger.getDebugFlag(this));
        paramBuilder.put("onyx_feature", "N");
        // Target country HK always shows the country picker; elsewhere it is shown only when no
        // SIM is enabled.
        if ("HK".equals(PropertyUtil.getTargetCountry())) {
            paramBuilder.put("show_select_country", "Y");
        } else {
            paramBuilder.put("show_select_country", AppSettings.SimSetting.isSimEnabled(this) ? "N" : "Y");
        }
        paramBuilder.put("show_add_services", ("LGA.SETTING".equals(this.appId) || "LGA.WATCH".equals(this.appId)) ? "Y" : "N");
        paramBuilder.put("show_3rd_party_login", "CN".equals(PropertyUtil.getTargetCountry()) ? "N" : "Y");
        paramBuilder.put("svcCode", getServiceCodes(this.appId));
        // When a token is being refreshed, the stored account's identity is filled in so the page
        // opens for the same user.
        if ("ACTION_UPDATE_TOKEN".equals(this.action)) {
            paramBuilder.put("oauthTokenExpiredFlag", "Y");
            paramBuilder.put("user_id", read.userId);
            paramBuilder.put("user_id_type", read.userType);
            paramBuilder.put("user_display_name", read.displayName);
            paramBuilder.put("set_userid", read.displayName);
        }
        String country = paramBuilder.get("country");
        AccountManager instance = AccountManager.getInstance(this);
        // The auth URL depends on the country that was just put into the parameters.
        String requestAuthUrl = instance.requestAuthUrl(country);
        // Saved before the page opens so the receiver can recover these values if the fields are
        // null when the redirect arrives.
        PrefUtil.set(this, "action", this.action);
        PrefUtil.set(this, "app_id", this.appId);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.wlgaccount.REDRIRECT_BROADCAST");
        this.redirectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.D("BroadcastReceiver :  ");
                if (SignInTab.this.action == null || SignInTab.this.appId == null) {
                    SignInTab.this.action = PrefUtil.get(SignInTab.this, "action", null);
                    SignInTab.this.appId = PrefUtil.get(SignInTab.this, "app_id", null);
                    Logger.V("action :  " + SignInTab.this.action);
                    Logger.V("appId :  " + SignInTab.this.appId);
                }
                String stringExtra = intent.getStringExtra("com.lge.wlgaccount.extra.redirect_uri");
                // Cancel defaults to true, so a broadcast without that extra closes the activity
                // with result 0.
                boolean booleanExtra = intent.getBooleanExtra("com.lge.wlgaccount.extra.cancel", true);
                SignInTab.this.isChromeTab = intent.getBooleanExtra("com.lge.wlgaccount.extra.chrometab", true);
                Logger.D("uri received :  " + (stringExtra != null));
                if (booleanExtra) {
                    AppUtil.closeActivity(SignInTab.this, 0, null);
                } else {
                    // Progress is shown again because it was destroyed in onPause while the tab
                    // was in front.
                    SignInTab.this.progress.show(30000);
                    if (stringExtra != null) {
                        SignInTab.this.handleRedirect(Uri.parse(stringExtra));
                    } else {
                        // A missing redirect URI is still passed on, and AccountManager receives
                        // null.
                        SignInTab.this.handleRedirect((Uri) null);
                    }
                }
            }
        };
        // On API 33 and later the receiver is not exported. On older versions, senders must hold
        // the BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.redirectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.redirectReceiver, intentFilter, Manifest.permission.BROADCAST, null);
        }
        Intent intent = new Intent(this, SignInChromeTab.class);
        intent.putExtra("com.lge.wlgaccount.extra.uri", paramBuilder.toUrl(requestAuthUrl));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two-thread pool used by every worker and main-thread post in this activity; it is
        // destroyed in onDestroy.
        this.threadPool = ThreadPool.create("SIGNIN", 2);
        this.progress = ProgressUtil.create(this, getString(R.string.sp_lgacc_loading_NORMAL), false, null);
        this.action = getIntent().getAction();
        this.appId = getIntent().getStringExtra("com.lge.wlgaccount.extra.app_id");
        this.serviceCode = getIntent().getStringExtra("com.lge.wlgaccount.extra.SERVICE_CODE");
        Logger.I("action=" + this.action);
        Logger.I("appId=" + this.appId);
        Logger.I("srvCode=" + this.serviceCode);
        // -1 marks the extra as absent, so the stored access point is changed only when a value is
        // given.
        if (getIntent().getIntExtra("com.lge.wlgaccount.extra.access_point", -1) != -1) {
            AppSettings.AccessPointSetting.setAccessPoint(this, getIntent().getIntExtra("com.lge.wlgaccount.extra.access_point", -1));
        }
        if (AppSettings.AccessPointSetting.getAccessPoint(this) == 1) {
            AppSettings.DebugLogger.showAndLogVerbose(this, "Access point set to QA.");
        }
        // Without an action or an app id there is nothing to sign in to, so the activity closes
        // with result 0.
        if (this.action == null || this.appId == null) {
            AppUtil.closeActivity(this, 0, null);
            return;
        }
        this.progress.show(30000);
        // If either check throws, the sign-in is never requested: the activity closes with result
        // 0 and the exception is logged.
        try {
            ServiceApp.checkServiceExists(this, this.appId);
            AuthAppsRecord.checkAppAllowed(this.appId);
            requestSignIn();
        } catch (Exception e) {
            AppUtil.closeActivity(this, 0, null);
            Logger.E(e);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.V("onDestroy ");
        // The receiver exists only once launchSignInPage has run, so it is unregistered only in
        // that case.
        if (this.redirectReceiver != null) {
            unregisterReceiver(this.redirectReceiver);
            this.redirectReceiver = null;
        }
        this.threadPool.destroy();
        super.onDestroy();
        // Ends the whole process after cleanup.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        Logger.V("onPause ");
        // Runs each time the tab activity comes to the front; the receiver shows progress again
        // when the result arrives.
        this.progress.destroy();
        super.onPause();
    }
}
