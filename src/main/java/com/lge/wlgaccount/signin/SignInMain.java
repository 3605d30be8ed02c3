/*
 * Runs the web sign-in for the two ActionConstants actions, add account and update token. onCreate
 * stores the action, app id and service code, records any access point and verifies the app.
 * buildAndLoadPage then assembles the sign-in URL in the background and passes it to startLoading.
 * When the page redirects to AccountManager's callback URL, handleRedirect calls addAccount or
 * updateToken by action in the background. finishWithResult then toasts success or failure and
 * closes with that intent. Cancelling the page cancels the pending request.
 */
package com.lge.wlgaccount.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.AppUtil;
import com.lge.lib.util.PropertyUtil;
import com.lge.wlgaccount.R;
import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.config.UrlConfig;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.AuthAppsRecord;
import com.lge.wlgaccount.database.db.WatchAppsRecord;
import com.lge.wlgaccount.entities.ServiceApp;
import com.lge.wlgaccount.service.AccountManager;
import com.lge.wlgaccount.utils.BaseSignInActivity;
import com.lge.wlgaccount.utils.CollectionUtil;
import com.lge.wlgaccount.utils.ParamBuilder;

import java.util.Collection;

/**
 * Control WebView for add account.
 */
public class SignInMain extends BaseSignInActivity {
    /*
    Fields:
     */

    // activity parameters
    private String action = null;
    /**
     * Set once in onCreate and read later by background tasks; an action equal to neither
     * ActionConstants value yields no result intent.
     */
    private String appId = null;
    private String serviceCode = null;


    /*
    Methods:
     */

    /**
     * Post sign-in result
     */
    private void postResult(final Intent intent) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult(intent);
            }
        });
    }

    private void processRedirectAsync(final Uri uri) {
        // handleRedirect goes through runInBackground, and its result comes back through
        // runOnMainThread in postResult, so the toast and close happen in finishWithResult.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                handleRedirect(uri);
            }
        });
    }

    /**
     * Check redirect uri.
     * @return  true if redirect is allowed.
     */
    private boolean isRedirectAllowed(String url) {
        // A URL found in the list built from the selected country's configUrl is rejected, so the
        // page cannot move there.
        if (CollectionUtil.toList(2, UrlConfig.create(this, AppSettings.CountrySetting.getSelectedCountry(this)).configUrl).contains(url)) {
            Logger.W("Not allowed to redirect to [%s]", url);
            return false;
        }
        Logger.V("Redirect to [%s]", url);
        return true;
    }

    /**
     * Answer a comma-delimited service code list which supported by given application.
     */
    private String buildServiceCodes(String appId) {
        StringBuffer str = new StringBuffer();
        // Example: "LGA.WATCH" with service code "X" gives just "X". "LGA.SETTING" gives the watch
        // apps' joined codes (or the fixed pair), then every known service app's code. Any other
        // app id gives only codes of service apps with a matching appId, possibly an empty string.
        if ("LGA.WATCH".equals(appId) && serviceCode != null) { // provide service
            str.append(serviceCode);
        } else { // default
            if ("LGA.SETTING".equals(appId) || "LGA.WATCH".equals(appId)) { // add supported service code
                WatchAppsRecord watchAppsRecord = WatchAppsRecord.read();
                if (watchAppsRecord.getCount() > 0) {
                    str.append(watchAppsRecord.joinApps());
                } else {
                    Logger.E("TODO REMOVE! -  Add SVC712,SVC408 Service !!");
                    str.append("SVC712,SVC408");
                }
            }
            // need service code if user do sign-in at local apps
            for (ServiceApp serviceApp : (Collection<ServiceApp>) ServiceApp.getAppsById(this).values()) {
                if ("LGA.SETTING".equals(appId)
                        || "LGA.WATCH".equals(appId)
                        || serviceApp.appId.equals(appId)) {
                    // A comma is added only after existing text, so the list never starts with
                    // one.
                    str.append((str.length() > 0 ? "," : "") + serviceApp.serviceCode);
                }
            }
        }
        return str.toString();
    }

    /**
     * Notify sign-in result.
     */
    private void finishWithResult(Intent intent) {
        // A null intent, as when the action matched neither constant, counts as failure. RESULT_OK
        // is still used, and the caller reads the result extra from the intent.
        boolean ok = intent != null ? intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false) : false;
        String msg;
        if (ok) {
            msg = getString(R.string.lgaccount_signin_completed);
        } else {
            msg = getString(R.string.lgaccount_signin_failure);
        }
        AppUtil.showToast(this, msg);
        AppUtil.closeActivity(this, RESULT_OK, intent);
    }

    /*
    Methods about WebView:
     */

    private void handleRedirect(Uri uri) {
        Intent intent = null;
        if (ActionConstants.ADD_ACCOUNT_ACTION.equals(action)) {
            intent = AccountManager.getInstance(this).addAccount(uri, appId);
        }
        if (ActionConstants.UPDATE_TOKEN_ACTION.equals(action)) {
            intent = AccountManager.getInstance(this).updateToken(uri, appId);
        }
        postResult(intent);
    }

    private void loadPage() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                buildAndLoadPage();
            }
        });
    }

    private void cancelSignIn() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance(SignInMain.this).cancelRequest();
            }
        });
    }

    /**
     * Add parameters to add-service page and request redirect.
     */
    private void buildAndLoadPage() {
        ParamBuilder param = new ParamBuilder();
        AccountRecord accountRecord = AccountRecord.read();

        // note: app use existing country code and language code
        param.put("country", AppSettings.CountrySetting.getSelectedCountry(this));
        param.put("language", AppSettings.LanguageSetting.getSelectedLanguage(this));
        param.put("debuggable", AppSettings.DebugLogger.getDebugFlag(this));
        // The country picker appears only without a SIM setting, and add-services only for the two
        // system app ids. Third-party login is hidden when the target country property is "CN".
        param.put("show_select_country", AppSettings.SimSetting.isSimEnabled(this) ? "N" : "Y");
        param.put("show_add_services", ("LGA.SETTING".equals(appId) || "LGA.WATCH".equals(appId)) ? "Y" : "N");
        param.put("show_3rd_party_login", "CN".equals(PropertyUtil.getTargetCountry()) ? "N" : "Y");// not shown for China
        param.put("svcCode", buildServiceCodes(appId));
        // Token renewal prefills the stored user's identity; set_userid carries the display name,
        // not the user id.
        if (ActionConstants.UPDATE_TOKEN_ACTION.equals(action)) {
            param.put("oauthTokenExpiredFlag", "Y");
            param.put("user_id", accountRecord.userId);
            param.put("user_id_type", accountRecord.userType);
            param.put("user_display_name", accountRecord.displayName);
            param.put("set_userid", accountRecord.displayName);
        }

        // server request
        String url = param.buildUrl(AccountManager.getInstance(this).getSignInUrl(param.get("country")));
        // The base URL comes from AccountManager for the chosen country, and the timeout from the
        // debug settings.
        startLoading(url, AppSettings.DebugTimeout.getTimeoutMillis(this));
    }

    /*
    Overridden implementations:
     */

    @Override
    public void onCancelPage() {
        super.onCancelPage();

        cancelSignIn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showProgress(true);

        // initialize
        action = getIntent().getAction();
        appId = getIntent().getStringExtra("com.lge.wlgaccount.extra.app_id");
        serviceCode = getIntent().getStringExtra("com.lge.wlgaccount.extra.SERVICE_CODE");
        Logger.I("action=" + action);
        Logger.I("appId=" + appId);
        Logger.I("srvCode=" + serviceCode);
        // -1 means the extra is absent, in which case the stored access point is kept.
        if (getIntent().getIntExtra("com.lge.wlgaccount.extra.access_point", -1) != -1) {
            AppSettings.AccessPointSetting.setAccessPoint(this, getIntent().getIntExtra("com.lge.wlgaccount.extra.access_point", -1));
        }
        if (AppSettings.AccessPointSetting.getAccessPoint(this) == 1) { // QA
            AppSettings.DebugLogger.showAndLogVerbose(this, "Access point set to QA.");
        }

        // Either check throws for an unknown or disallowed app id; that cancels and closes before
        // any page is requested.
        try {
            // verify
            ServiceApp.checkServiceExists(this, appId);
            AuthAppsRecord.checkAppAllowed(appId);
            loadPage();
        } catch (Exception e) {
            AppUtil.closeActivity(this, RESULT_CANCELED, null);
            Logger.E(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public boolean onRedirectPage(String url) {
        // Blocked URLs are rejected before the callback test. A callback URL is consumed here and
        // processed in the background; other URLs go to the base class.
        if (!isRedirectAllowed(url)) // IMPORTANT!!
            return false;

        if (url != null && url.startsWith(AccountManager.getInstance(this).getCallbackUrl())) {
            processRedirectAsync(url != null ? Uri.parse(url) : null);
            return false;
        }
        return super.onRedirectPage(url);
    }

    /*
    Nested types:
     */

    /**
     * Constants which used as action of intent parameters
     */
    public static class ActionConstants {
        /**
         * These match the actions SignIn sets on the intents it sends to SignInTab.
         */
        public static final String ADD_ACCOUNT_ACTION = "ACTION_ADD_ACCOUNT";
        public static final String UPDATE_TOKEN_ACTION = "ACTION_UPDATE_TOKEN";
    }
}
