/*
 * Adds a service to the account already on the device, reusing its session instead of asking for
 * credentials. After onCreate verifies the app, checkSessionAndLoad runs in the background. An
 * expired token leads to a session-expired dialog; otherwise a per-service page is loaded with the
 * account's details and an X-emp_session header. The page redirects to CALLBACK_URL with an
 * errorCode query parameter, which handleCallbackUri reads and handleErrorCode acts on after one
 * second. onDestroy exits the process unless the expired-session path cleared shouldExitOnDestroy.
 */
package com.lge.wlgaccount.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.AppUtil;
import com.lge.lib.util.StringUtil;
import com.lge.wlgaccount.R;
import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.config.UrlConfig;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.AuthAppsRecord;
import com.lge.wlgaccount.entities.ServiceApp;
import com.lge.wlgaccount.service.AccountManager;
import com.lge.wlgaccount.utils.BaseSignInActivity;
import com.lge.wlgaccount.utils.ParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Add account with the existing account session.
 */
public class SignInSimple extends BaseSignInActivity {
    /**
     * Sent to the page as callbackUrl and matched by prefix in onRedirectPage, so both uses must
     * stay equal.
     */
    private static final String CALLBACK_URL = "callback://lgaccount_callback";

    // callback result
    private static final String ERROR_CODE_PARAM = "errorCode";
    /**
     * errorCode values: 0 and 1 are both success, 2 is an unsupported country. CODE_UNKNOWN_ERROR
     * doubles as the default given to StringUtil.toInteger when the URI or parameter is missing.
     */
    private static final int CODE_OK = 0;
    private static final int CODE_OK_ALT = 1;
    private static final int CODE_UNSUPPORTED_COUNTRY = 2;
    private static final int CODE_SESSION_EXPIRED = -1;// user must sign in again
    private static final int CODE_UNKNOWN_ERROR = -2;// Unknown error

    /*
    Fields:
     */

    // activity parameters
    private String appId = null;
    private String serviceCode = null;

    // data
    private boolean shouldExitOnDestroy = true;

    /*
    Methods:
     */

    private void handleErrorCode(int errorCode) {
        // An errorCode outside these cases, e.g. 5, matches nothing and leaves the activity open
        // with no result.
        switch (errorCode) {
            case CODE_OK:
            case CODE_OK_ALT:
                // The watch app with a service code only signals the new account. Any other app
                // gets its service registered through addService. That result extra picks the
                // toast, and the intent is returned with RESULT_OK even on failure.
                if ("LGA.WATCH".equals(appId) && serviceCode != null) {
                    AccountManager.getInstance(this).notifyAccountAdded(); // inform account added event
                    AppUtil.showToast(this, getString(R.string.lgaccount_signin_completed));
                    AppUtil.closeActivity(this, RESULT_OK, null);
                } else {
                    // register service of the app
                    Intent addServiceIntent =  AccountManager.getInstance(SignInSimple.this).addService(appId);
                    boolean ok = addServiceIntent != null ? addServiceIntent.getBooleanExtra("com.lge.wlgaccount.extra.result", false) : false;
                    String msg;
                    if (ok) {
                        msg = getString(R.string.lgaccount_signin_completed);
                    } else {
                        msg = getString(R.string.lgaccount_signin_failure);
                    }
                    AppUtil.showToast(SignInSimple.this, msg);
                    AppUtil.closeActivity(this, RESULT_OK, addServiceIntent);
                }
                break;
            case CODE_SESSION_EXPIRED:
                // Keeps the exit in onDestroy from cutting off the dialog and the update-token
                // screen it opens.
                shouldExitOnDestroy = false;
                showSessionExpiredDialog();
                break;
            case CODE_UNSUPPORTED_COUNTRY:
                AppUtil.showToast(this, R.string.lgaccount_unsupported_country);
                AppUtil.closeActivity(this, RESULT_CANCELED, null);
                break;
            case CODE_UNKNOWN_ERROR:
                AppUtil.showToast(this, R.string.lgaccount_unknown_error);
                AppUtil.closeActivity(this, RESULT_CANCELED, null);
                break;
        }
    }

    /**
     * Handling is deferred through runDelayed: the callback path waits 1000 ms, the expired-token
     * path 0.
     */
    private void scheduleErrorHandling(final int errorCode, long delayInMillis) {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.V("errorCode=%d", errorCode);
                handleErrorCode(errorCode);
            }
        }, delayInMillis);
    }

    /**
     * Handle callback.
     */
    private void handleRedirectUri(final Uri uri) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                handleCallbackUri(uri);
            }
        });
    }

    /**
     * Handle callback. Register corresponding service automatically.
     */
    private void handleCallbackUri(Uri uri) {
        final int callbackErrorCode = StringUtil.toInteger(uri != null ? uri.getQueryParameter(ERROR_CODE_PARAM) : null, CODE_UNKNOWN_ERROR);
        scheduleErrorHandling(callbackErrorCode, 1000);
    }

    private void beginSignIn() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                checkSessionAndLoad();
            }
        });
    }

    /**
     * Show add-account page.
     */
    private void checkSessionAndLoad() {
        try {
            // Expiry is checked before any page load; the progress indicator is hidden because no
            // page will appear.
            if (AccountManager.getInstance(this).isTokenExpired()) {
                showProgress(false);
                scheduleErrorHandling(CODE_SESSION_EXPIRED, 0);
            } else {
                String url = buildLoginUrl();
                Map headers = buildHeaders();
                startLoading(url, headers, AppSettings.DebugTimeout.getTimeoutMillis(this));
            }
        } catch (Exception e) {
            Logger.E(e);
            // Any failure building the URL or headers, such as an app id without a service app,
            // calls startLoading with a null URL and zero timeout.
            startLoading(null, 0);
        }
    }

    /**
     * Build login page url.
     * @throws Exception
     */
    private String buildLoginUrl() throws Exception {
        // read account
        AccountRecord accountRecord = AccountRecord.read();

        // find target service
        String serviceCode;
        // Same rule as SignIn: the watch app's explicit service code wins; otherwise the code of
        // the service app registered for appId is used.
        if ("LGA.WATCH".equals(appId) && this.serviceCode != null) {
            serviceCode = this.serviceCode;
        } else {
            ServiceApp watchApp = ServiceApp.findByAppId(this, appId);
            if (watchApp == null)
                throw new Exception("Invalid cloud app");
            serviceCode = watchApp.serviceCode;
        }

        // add request parameters
        ParamBuilder param = new ParamBuilder();

        // Unlike SignInMain, the country comes from the stored account, and the request goes to
        // that country's addEachServiceUrl.
        param.put("country", accountRecord.countryCode);
        param.put("language", AppSettings.LanguageSetting.getSelectedLanguage(this));
        param.put("debuggable", AppSettings.DebugLogger.getDebugFlag(this));
        param.put("show_select_country", null);
        param.put("show_add_services", null);
        param.put("show_3rd_party_login", null);
        param.put("svcCode", serviceCode);
        param.put("callbackUrl", CALLBACK_URL);

        param.put("oauthTokenExpiredFlag", null);
        param.put("is_startup", null);
        param.put("fromApp", null);
        param.put("user_id", accountRecord.userId);
        param.put("user_id_type", accountRecord.userType);
        param.put("user_display_name", accountRecord.displayName);
        param.put("user_credential", null);
        param.put("thirdPartyId", null);
        param.put("thirdParty", null);
        param.put("set_userid", accountRecord.displayName);
        param.put("thirdPartyToken", null);

        // server request
        return param.buildUrl(UrlConfig.create(this, accountRecord.countryCode).addEachServiceUrl);
    }

    /**
     * Build request headers.
     * @throws Exception
     */
    private Map buildHeaders() throws Exception {
        Map headers = new HashMap();
        // The existing session reaches the server through this header, not through credentials in
        // the URL.
        headers.put("X-emp_session", AccountManager.getInstance(this).getEmpSessionToken());
        return headers;
    }

    /**
     * Show "session is expired.".
     */
    private void showSessionExpiredDialog() {
        runOnMainThread(new Runnable() {
            // OK and back both send the UPDATE_TOKEN action, which SignIn routes to updateToken,
            // with app id "LGA.SETTING" whatever app started this screen.
            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUpdateToken();
                }
            };

            // back button
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    openUpdateToken();
                }
            };

            private void openUpdateToken() {
                Intent intent = new Intent("com.lge.wlgaccount.action.UPDATE_TOKEN");
                intent.putExtra("com.lge.wlgaccount.extra.app_id", "LGA.SETTING");
                AppUtil.openActivity(SignInSimple.this, intent, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignInSimple.this);
                builder.setTitle(R.string.lgaccount_note);
                builder.setMessage(R.string.lgaccount_session_expired_signin_again);
                builder.setPositiveButton(android.R.string.ok, okListener);
                builder.setOnCancelListener(cancelListener);
                builder.create().show();
            }
        });
    }

    /*
    Overridden implementations:
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showProgress(true);

        // initialize
        appId = getIntent().getStringExtra("com.lge.wlgaccount.extra.app_id");
        serviceCode = getIntent().getStringExtra("com.lge.wlgaccount.extra.SERVICE_CODE");
        Logger.I("appId=" + appId);
        // Reset so that a newly created instance exits on destroy again.
        shouldExitOnDestroy = true;

        try {
            // verify
            ServiceApp.checkServiceExists(this, appId);
            AuthAppsRecord.checkAppAllowed(appId);
            beginSignIn();
        } catch (Exception e) {
            AppUtil.closeActivity(this, RESULT_CANCELED, null);
            Logger.E(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (shouldExitOnDestroy) {
            System.exit(0);
        }
    }

    @Override
    public boolean onRedirectPage(String url) {
        // Only the callback prefix is intercepted; its query is parsed in the background and the
        // page does not follow it.
        if (url != null && url.startsWith(CALLBACK_URL)) {
            handleRedirectUri(url != null ? Uri.parse(url) : null);
            return false;
        } else {
            return super.onRedirectPage(url);
        }
    }
}
