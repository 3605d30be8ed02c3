/*
 * Shows the terms-update web page for one app and reports whether the user agreed. onCreate checks
 * the request, and load runs as a base-activity task that builds the URL and session header and
 * starts loading. When the page redirects to the callback URL, its errorCode query value becomes a
 * result code. finishWithResult then either sends a message for watch requests or broadcasts the
 * result and invokes the app's services, and then finishes.
 */
package com.lge.wlgaccount.terms;

import android.net.Uri;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.StringUtil;
import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.config.UrlConfig;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.AuthAppsRecord;
import com.lge.wlgaccount.database.db.SignInRecord;
import com.lge.wlgaccount.entities.ServiceApp;
import com.lge.wlgaccount.service.AccountManager;
import com.lge.wlgaccount.service.LGAccountNotify;
import com.lge.wlgaccount.utils.BaseSignInActivity;
import com.lge.wlgaccount.utils.ParamBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TermsUpdate extends BaseSignInActivity {
    /**
     * Redirects that start with this prefix are caught in onRedirectPage and are not loaded.
     */
    private static final String CALLBACK_URL = "callback://lgaccount_callback";
    private static final String ERROR_CODE_PARAM = "errorCode";
    /**
     * These codes are the errorCode values that finishWithResult can describe; only 0 and 200
     * count as agreed.
     */
    private static final int RESULT_ALREADY_AGREED = 200;
    private static final int RESULT_INVALID_APP_ID = 2;
    private static final int RESULT_INVALID_REQUEST = 100;
    private static final int RESULT_SIGN_IN_REQUIRED = 1;
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_TOKEN_EXPIRED = 4;
    private static final int RESULT_UNKNOWN_ERROR = 300;
    private String appId = null;
    private String serviceCode = null;
    private String requestId = null;

    private void postResult(final int i) {
        super.runTask(new Runnable() {
            @Override
            public void run() {
                TermsUpdate.this.finishWithResult(i);
            }
        });
    }

    private void postCallback(final Uri uri) {
        super.runTask(new Runnable() {
            @Override
            public void run() {
                TermsUpdate.this.handleCallback(uri);
            }
        });
    }

    /**
     * Maps the code to a description. For example, 200 gives "Already agreed" and agreed is true.
     * A code outside the switch, such as 3, leaves the description null and agreed false.
     */
    private void finishWithResult(int i) {
        boolean agreed = false;
        String str = null;
        switch (i) {
            case 0:
                str = "Success";
                break;
            case RESULT_SIGN_IN_REQUIRED /*1*/:
                str = "Sign-in required";
                break;
            case RESULT_INVALID_APP_ID /*2*/:
                str = "Invalid APP ID";
                break;
            case RESULT_TOKEN_EXPIRED /*4*/:
                str = "Token expired";
                break;
            case RESULT_INVALID_REQUEST /*100*/:
                str = "Invalid request";
                break;
            case RESULT_ALREADY_AGREED /*200*/:
                str = "Already agreed";
                break;
            case RESULT_UNKNOWN_ERROR /*300*/:
                str = "Unknwon error";
                break;
        }
        if (i == 0 || i == RESULT_ALREADY_AGREED) {
            agreed = true;
        }
        // A watch request with a service code is answered by message with its request id; any
        // other request is broadcast for its single app id and also becomes the activity result.
        if ("LGA.WATCH".equals(this.appId) && this.serviceCode != null) {
            Logger.I("description= " + str);
            LGAccountNotify.TOS_UPDATED.sendMessage(this, agreed, this.requestId, null);
        } else {
            setResult(-1, LGAccountNotify.TOS_UPDATED.broadcast(this, agreed, str, Arrays.asList(new String[]{this.appId})));
            LGAccountNotify.TOS_UPDATED.invokeServices(this, Arrays.asList(new String[]{this.appId}));
        }
        finish();
    }

    private void handleCallback(Uri uri) {
        AppSettings.DebugLogger.showAndLogVerbose(this, "Callback: " + uri);
        postResult(StringUtil.toInteger(uri != null ? uri.getQueryParameter(ERROR_CODE_PARAM) : null, RESULT_UNKNOWN_ERROR));
    }

    private void requestLoad() {
        super.runTask(new Runnable() {
            @Override
            public void run() {
                TermsUpdate.this.load();
            }
        });
    }

    private void load() {
        try {
            // An expired token skips the page and reports code 4.
            if (AccountManager.getInstance(this).isTokenExpired()) {
                super.showProgress(false);
                postResult(RESULT_TOKEN_EXPIRED);
                return;
            }
            super.startLoading(buildTermsUrl(), buildHeaders(), AppSettings.DebugTimeout.getTimeoutMillis(this));
        } catch (Exception e) {
            Logger.E(e);
            // Any failure while building the URL or header, such as an app with no ServiceApp
            // entry, falls through to a load with a null URL.
            super.startLoading(null, 0L);
        }
    }

    private String buildTermsUrl() throws Exception {
        String str;
        AccountRecord read = AccountRecord.read();
        // A watch request uses the service code from the intent; any other app must have a
        // ServiceApp entry, or an exception ends in the catch in load.
        if ("LGA.WATCH".equals(this.appId) && this.serviceCode != null) {
            AppSettings.DebugLogger.showAndLogVerbose(this, "serviceCode=" + this.serviceCode);
            str = this.serviceCode;
        } else {
            ServiceApp findByAppId = ServiceApp.findByAppId(this, this.appId);
            if (findByAppId != null) {
                AppSettings.DebugLogger.showAndLogVerbose(this, "displayName=" + findByAppId.displayName);
                AppSettings.DebugLogger.showAndLogVerbose(this, "serviceCode=" + findByAppId.serviceCode);
                str = findByAppId.serviceCode;
            } else {
                throw new Exception("Invalid cloud app");
            }
        }
        ParamBuilder paramBuilder = new ParamBuilder();
        // The country comes from the stored account, not from the current selection, and it also
        // picks the base URL below.
        paramBuilder.put("country", read.countryCode);
        paramBuilder.put("language", AppSettings.LanguageSetting.getSelectedLanguage(this));
        paramBuilder.put("debuggable", AppSettings.DebugLogger.getDebugFlag(this));
        paramBuilder.put("show_select_country", null);
        paramBuilder.put("show_add_services", null);
        paramBuilder.put("show_3rd_party_login", null);
        paramBuilder.put("svcCode", str);
        paramBuilder.put("callbackUrl", CALLBACK_URL);
        paramBuilder.put("oauthTokenExpiredFlag", null);
        paramBuilder.put("is_startup", null);
        paramBuilder.put("fromApp", null);
        paramBuilder.put("user_id", read.userId);
        paramBuilder.put("user_id_type", read.userType);
        paramBuilder.put("user_display_name", read.displayName);
        paramBuilder.put("user_credential", null);
        paramBuilder.put("thirdPartyId", null);
        paramBuilder.put("thirdParty", null);
        paramBuilder.put("set_userid", null);
        paramBuilder.put("thirdPartyToken", null);
        return paramBuilder.toUrl(UrlConfig.create(this, read.countryCode).termsUpdateUrl);
    }

    private Map buildHeaders() throws Exception {
        Map hashMap = new HashMap();
        // The session token goes in a request header, not in the URL parameters.
        hashMap.put("X-emp_session", AccountManager.getInstance(this).getEmpSessionToken());
        return hashMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.showProgress(true);
        this.appId = getIntent().getStringExtra("com.lge.wlgaccount.extra.app_id");
        this.serviceCode = getIntent().getStringExtra("com.lge.wlgaccount.extra.SERVICE_CODE");
        this.requestId = getIntent().getStringExtra("com.lge.wlgaccount.extra.request_id");
        Logger.I("appId=" + this.appId);
        Logger.I("srvCode= " + this.serviceCode);
        // A watch request with a service code skips the sign-in, app and authorization checks.
        // Every other request must pass all three in order, and the first one that fails decides
        // the result code.
        if ("LGA.WATCH".equals(this.appId) && this.serviceCode != null) {
            requestLoad();
        } else if (!SignInRecord.isSignedIn(this.appId)) {
            postResult(RESULT_SIGN_IN_REQUIRED);
        } else if (ServiceApp.findByAppId(this, this.appId) == null) {
            postResult(RESULT_INVALID_APP_ID);
        } else if (!AuthAppsRecord.isAuthorized(this.appId)) {
            postResult(RESULT_INVALID_APP_ID);
        } else {
            requestLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public boolean onRedirectPage(String str) {
        // Any other redirect is handled by the base activity; the callback is posted for handling,
        // and false is returned instead of the base result.
        if (str == null || !str.startsWith(CALLBACK_URL)) {
            return super.onRedirectPage(str);
        }
        postCallback(str != null ? Uri.parse(str) : null);
        return false;
    }
}
