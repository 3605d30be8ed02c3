/*
 * Runs the account sign-in flow for a single shared instance that wraps LGAccountAPI.
 * requestAuthUrl returns a browser URL. The resulting callback URI goes to addAccount or
 * updateToken, which exchange its verifier for an access token and save it in TokenRecord. Other
 * methods call restoreSession first to load the saved token and endpoint into the API object, then
 * refresh AccountRecord (profile) or SignInRecord (linked apps). Each public operation reports
 * through LGAccountNotify by invoking services, sending a message and returning the broadcast
 * Intent. Operations that make network calls refuse to run on the main thread.
 */
package com.lge.wlgaccount.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.lib.lgaccount.LGAccountAPI;
import com.lge.lib.lgaccount.LGAccountError;
import com.lge.lib.lgaccount.LGAccountResult;
import com.lge.lib.log.Logger;
import com.lge.lib.util.DateTimeUtil;
import com.lge.lib.util.StringUtil;
import com.lge.wlgaccount.config.OAuthConfig;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.SignInRecord;
import com.lge.wlgaccount.database.db.TokenRecord;
import com.lge.wlgaccount.entities.ServiceApp;
import com.lge.wlgaccount.entities.ServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountManager {

    /**
     * Created lazily by getInstance under the class lock; every later caller shares this one
     * object and its API session.
     */
    private static AccountManager instance = null;
    private Context appContext = null;
    private LGAccountAPI api = null;
    /**
     * Written by updateAccount and read by tryUpdateAccount; volatile makes a write on one thread
     * visible to a read on another.
     */
    private volatile boolean lastUpdateSucceeded = false;

    /**
     * Gets instance of this class.
     * 
     * @param context Context object.
     * @return AccountManager object.
     */
    public synchronized static AccountManager getInstance(Context context) {
        // Only the first call's context is used; later calls ignore the argument and return the
        // existing instance.
        instance = (instance == null) ? new AccountManager(context) : instance;
        return instance;
    }

    private AccountManager(Context context) {
        try {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold a shorter-lived context.
            this.appContext = context.getApplicationContext();
            this.api = new LGAccountAPI(context);

            // The app key is set before initialize, and both come from OAuthConfig. Any exception
            // here is only logged, and getInstance still returns the instance.
            OAuthConfig config = OAuthConfig.create(context);
            api.setAppKey(config.clientId);
            api.initialize(config.appCode, config.apiKey, config.oauthHost);

        } catch (Exception e) {
            Logger.E(e);
        }
    }

    /**
     * Exchanges the OAuth verifier for an access token and overwrites the stored token. It throws
     * on null arguments, on a failed exchange or on a failed store, which lets addAccount's catch
     * block reset all records.
     */
    private void saveToken(String oauthVerifier, String lgaccountUserCountry) throws Exception {
        if (oauthVerifier == null || lgaccountUserCountry == null) {
            throw new Exception("Invalid arguments");
        }

        // The endpoint must be set before accessToken so the exchange goes to the endpoint named
        // in the callback.
        api.setApiEndPoint(lgaccountUserCountry);

        LGAccountResult.AccessToken token = api.accessToken(oauthVerifier);
        if (token == null || !token.isSuccessful()) {
            throw new Exception("Invalid accessToken");
        }

        // Reuses the stored record and overwrites its fields. dateOfAdded is in seconds, not
        // milliseconds.
        TokenRecord tokenRecord = TokenRecord.read();
        tokenRecord.token = token.oauth_token;
        tokenRecord.tokenSecret = token.oauth_token_secret;
        tokenRecord.apiEndpoint = lgaccountUserCountry;

        tokenRecord.dateOfAdded = DateTimeUtil.currentTimeSeconds();

        if (!tokenRecord.store()) {
            throw new Exception("Failed to insert object");
        }
    }

    /**
     * Rebuilds SignInRecord from the server's service list. An app from otherAppIdList is kept
     * only if its serviceCode is among the returned codes. Example: the server returns A and B,
     * app X has A and app Y has C, so only X is entered.
     */
    private void saveServices(List<String> otherAppIdList) throws Exception {
        LGAccountResult.Services services = api.getServices();
        List<String> serviceCodeList = new ArrayList<String>();

        if (services == null || !services.isSuccessful()) {
            throw new Exception("Invalid services");
        }

        LGAccountResult.Service accountService = new LGAccountResult.Service();
        accountService.svcCode = ServiceType.LG_ACCOUNT.serviceCode;
        // Appending the account's own service code keeps apps whose serviceCode is LG_ACCOUNT,
        // even when the server list omits that code.
        services.serviceList.add(accountService);

        for (LGAccountResult.Service item : services.serviceList) {
            serviceCodeList.add(item.svcCode);
        }

        SignInRecord signInRecord = SignInRecord.read();
        // Clearing before re-adding drops apps that are no longer linked; updateService relies on
        // this to find removed apps.
        signInRecord.clearAll();

        for (ServiceApp app : (List<ServiceApp>) ServiceApp.findByAppIds(appContext, otherAppIdList)) {
            if (serviceCodeList.contains(app.serviceCode)) {
                signInRecord.putEntry(app.appId, app.displayName);
            }
        }

        if (!signInRecord.store()) {
            throw new Exception("Failed to insert object");
        }
    }

    /**
     * Case-insensitive match of "Y"; null, "N" and any other value give false.
     */
    private boolean isYes(String value) {
        return (value != null) ? value.equalsIgnoreCase("Y") : false;
    }

    /**
     * Loads the stored token, secret and endpoint into the API object. Each authenticated call
     * below must follow this, because the API object starts without a session.
     */
    private void restoreSession() {
        TokenRecord tokenRecord = TokenRecord.read();
        api.setAccessToken(tokenRecord.token, tokenRecord.tokenSecret);
        api.setApiEndPoint(tokenRecord.apiEndpoint);
    }

    /**
     * Fetches the profile and copies it into AccountRecord. Nothing is stored if the fetch fails.
     */
    private void saveProfile() throws Exception {
        String firstName, lastName;
        LGAccountResult.Profile profile = api.getProfile();
        AccountRecord accountRecord = AccountRecord.read();

        if (profile == null || !profile.isSuccessful()) {
            throw new Exception("Invalid profile");
        }

        // Null names become empty so the joined name never contains "null". trim removes the space
        // left when one part is missing, for example first "Ana" with last null gives "Ana".
        firstName = (profile.firstName != null) ? profile.firstName : "";
        lastName = (profile.lastName != null) ? profile.lastName : "";

        accountRecord.userId = profile.userID;
        accountRecord.displayName = profile.displayUserID;
        accountRecord.userNo = profile.userNo;
        accountRecord.userType = profile.userIDType;

        // Korean names are written family name first.
        accountRecord.userName = profile.country.equalsIgnoreCase("KR") ? (lastName + " " +
                firstName).trim() : (firstName + " " + lastName).trim();

        // The raw parts are stored as received and may be null, unlike userName.
        accountRecord.firstName = profile.firstName;
        accountRecord.lastName = profile.lastName;
        accountRecord.countryCode = profile.country;
        accountRecord.countryName = profile.countryName;

        accountRecord.age = profile.age;
        accountRecord.gender = profile.gender;
        accountRecord.dateOfBirth = profile.dateOfBirth;
        accountRecord.address = profile.addr;
        accountRecord.street = profile.roadAddr;
        accountRecord.city = profile.city;
        accountRecord.state = profile.usState;
        accountRecord.zip = profile.postal;
        accountRecord.secondaryEmail = profile.subEmailAddr;
        accountRecord.mobileNumber = profile.mblPhnNo;

        // The profile's Y/N string flags become booleans through isYes.
        accountRecord.isSsoId = isYes(profile.lgAccount);
        accountRecord.isAuthenticated = isYes(profile.authUser);
        accountRecord.isBlackListed = isYes(profile.blacklist); 
        accountRecord.allowReceiveEmail = isYes(profile.isSubscribe);
        accountRecord.allowReceiveSms = isYes(profile.isReceiveSms);
        accountRecord.needToChangePasswd = isYes(profile.changePw);
        accountRecord.needToChangeId = isYes(profile.toEmailId);
        accountRecord.periodicPasswordChange = isYes(profile.periodPw);

        if (!accountRecord.store()) {
            throw new Exception("Failed to insert object");
        }
    }

    /**
     * Gets callback URL for LGAccount.
     * 
     * @return URL.
     */
    public String getCallbackUrl() {
        return LGAccountAPI.getOauthCallbackUrl();
    }

    /**
     * Gets OAuth URL. It should be opened in browser.
     * 
     * @param countryCode Country code.
     * @return URL.
     */
    public String requestAuthUrl(String countryCode) {
        // Requests a "signin" token for the country and returns its authorize_url. Any failure,
        // including a null token, is logged and yields null.
        Logger.V("Request OAuth URL (countryCode=%s)", countryCode);
        String url = null;

        try {
            LGAccountResult.RequestToken token = api.requestToken(countryCode, "signin", 0);

            if (!token.isSuccessful()) {
                throw new Exception("Invalid response");
            }

            url = token.authorize_url;

        } catch (Exception e) {
            Logger.E(e);
        }

        return url;
    }

    /**
     * Gets the sign-in page URL, the OAuth URL of {@link #requestAuthUrl(String)}.
     */
    public String getSignInUrl(String countryCode) {
        return requestAuthUrl(countryCode);
    }

    public void cancelRequest() {
        Logger.V("Request cancel");
        api.cancel();
    }

    /**
     * Adds user account.
     * 
     * @param uri LGAccount response.
     * @param appId Application ID.
     */
    public Intent addAccount(Uri uri, String appId) {
        // The target app list is computed before the try block so the failure broadcast names the
        // same apps as the success path.
        Logger.V("Add account (appId=%s)", appId);
        List<String> otherAppIdList = getServiceIds(appId);
        Intent intent = null;

        try {
            // Thread id 1 is taken as the main thread. The steps below make blocking network
            // calls, so they fail early there and a failure is broadcast.
            if (Thread.currentThread().getId() == 1) {
                throw new Exception("Not allowed to run on main thread");
            }
            if (uri == null) {
                throw new Exception("Invalid URI");
            }

            String verifier = uri.getQueryParameter("oauth_verifier");
            String endpoint = uri.getQueryParameter("oauth_endpoint");
            // Only the host part of oauth_endpoint is used as the API endpoint. A missing
            // parameter gives null, which makes saveToken throw.
            String lgaccountUserCountry = (endpoint != null) ? Uri.parse(endpoint).getHost() : null;

            // The order matters: the new token must be saved, then loaded by restoreSession,
            // before the profile and service calls can authenticate.
            saveToken(verifier, lgaccountUserCountry);
            restoreSession();
            saveProfile();
            saveServices(otherAppIdList);
            // Notification goes out three ways: service invocation, message, then the broadcast
            // whose Intent is returned.
            LGAccountNotify.ACCOUNT_ADDED.invokeServices(appContext, otherAppIdList);
            LGAccountNotify.ACCOUNT_ADDED.sendMessage(appContext, true, null, otherAppIdList);

            intent = LGAccountNotify.ACCOUNT_ADDED.broadcast(appContext, true, "success",
                    otherAppIdList);
        } catch (Exception e) {
            Logger.E(e);

            // Any failure wipes all three records, so a half-finished sign-in leaves no token,
            // profile or app list behind.
            AccountRecord.reset();
            SignInRecord.reset();
            TokenRecord.reset();

            intent = LGAccountNotify.ACCOUNT_ADDED.broadcast(appContext, false, e.getMessage(),
                    otherAppIdList);
        }

        return intent;
    }

    /**
     * Updates access token.
     * 
     * @param uri LGAccount response.
     * @param appId Application ID.
     * @see 'LGAccountNotify.TOKEN_UPDATED'.
     */
    public Intent updateToken(Uri uri, String appId) {
        // Like addAccount, but it targets all available apps and refreshes only the token.
        // Existing records are kept on failure.
        Logger.V("Update token (appId=%s)", appId);
        List<String> otherAppIdList = getAllAccountIds();
        Intent intent = null;

        try {
            if (Thread.currentThread().getId() == 1) {
                throw new Exception("Not allowed to run on main thread");
            }
            if (uri == null) {
                throw new Exception("Invalid URI");
            }

            String verifier = uri.getQueryParameter("oauth_verifier");
            String endpoint = uri.getQueryParameter("oauth_endpoint");
            String lgaccountUserCountry = (endpoint != null) ? Uri.parse(endpoint).getHost() : null;

            saveToken(verifier, lgaccountUserCountry);
            restoreSession();

            LGAccountNotify.TOKEN_UPDATED.invokeServices(appContext, otherAppIdList);
            LGAccountNotify.TOKEN_UPDATED.sendMessage(appContext, true, null, otherAppIdList);

            intent = LGAccountNotify.TOKEN_UPDATED.broadcast(appContext, true, "success",
                    otherAppIdList);
        } catch (Exception e) {
            Logger.E(e);

            intent = LGAccountNotify.TOKEN_UPDATED.broadcast(appContext, false, e.getMessage(),
                    otherAppIdList);
        }

        return intent;
    }

    /**
     * Removes access token.
     */
    public void removeToken() {
        Logger.V("Remove token");
        // The revocation runs on a separate thread so this method does not block on the network.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Logger.V("Revoke token");
                    api.revokeToken();
                } catch (Exception e) {
                    Logger.E(e);
                }
            }
        };

        // restoreSession loads the credentials into the API object before TokenRecord.reset clears
        // storage. This lets the background revoke still send the old token.
        restoreSession();
        TokenRecord.reset();
        thread.start();
    }

    /**
     * Adds service app.
     * 
     * @param appId Application ID.
     * @return Intent.
     */
    public Intent addService(String appId) {
        // Adds one app to SignInRecord without checking the server's service list. An unknown
        // appId fails inside the try block and produces a failure broadcast.
        Logger.V("Add service (appId=%s)", appId);
        List<String> otherAppIdList = getServiceIds(appId);
        Intent intent = null;

        try {
            if (Thread.currentThread().getId() == 1) {
                throw new Exception("Not allowed to run on main thread");
            }

            ServiceApp app = ServiceApp.findByAppId(appContext, appId);
            SignInRecord signInRecord = SignInRecord.read();

            signInRecord.putEntry(app.appId, app.displayName);
            signInRecord.store();

            LGAccountNotify.ACCOUNT_ADDED.invokeServices(appContext, otherAppIdList);
            LGAccountNotify.ACCOUNT_ADDED.sendMessage(appContext, true, null, otherAppIdList);

            intent = LGAccountNotify.ACCOUNT_ADDED.broadcast(appContext, true, "success",
                    otherAppIdList);
        } catch (Exception e) {
            Logger.E(e);

            intent = LGAccountNotify.ACCOUNT_ADDED.broadcast(appContext, false, e.getMessage(),
                    otherAppIdList);
        }

        return intent;
    }

    /**
     * "LGA.SETTING" and "LGA.WATCH" select every app from getAppsById. Any other id selects only
     * apps whose appId matches, so an unknown id gives an empty list.
     */
    public List<String> getServiceIds(String appId) {
        List<String> ids = new ArrayList<String>();

        for (ServiceApp item : (Iterable<ServiceApp>) ServiceApp.getAppsById(appContext).values()) {
            if ("LGA.SETTING".equals(appId) || "LGA.WATCH".equals(appId)
                    || item.appId.equals(appId)) {
                ids.add(item.appId);
            }
        }

        return ids;
    }

    /**
     * Removes service.
     * 
     * @param appId Application ID.
     * @return Intent.
     */
    public Intent removeService(String appId) {
        // Drops one app's entry and notifies only that app. It makes no network call and always
        // reports success.
        Logger.V("Remove service (appId=%s)", appId);

        SignInRecord signInRecord = SignInRecord.read();
        signInRecord.removeEntry(appId);
        signInRecord.store();

        LGAccountNotify.ACCOUNT_REMOVED.invokeServices(appContext, Arrays.asList(appId));

        return LGAccountNotify.ACCOUNT_REMOVED.broadcast(appContext, true, "success",
                Arrays.asList(appId));
    }

    /**
     * Updates account.
     * 
     * @return Intent.
     */
    public Intent updateAccount() {
        // Re-fetches the profile with the stored session. The outcome is recorded in
        // lastUpdateSucceeded for tryUpdateAccount.
        Logger.V("Update account");
        List<String> otherAppIdList = getAllAccountIds();
        Intent intent = null;

        try {
            if (Thread.currentThread().getId() == 1) {
                throw new Exception("Not allowed to run on main thread");
            }

            restoreSession();
            saveProfile();

            LGAccountNotify.USERINFO_CHANGED.invokeServices(appContext, otherAppIdList);
            LGAccountNotify.USERINFO_CHANGED.sendMessage(appContext, true, null, otherAppIdList);

            intent = LGAccountNotify.USERINFO_CHANGED.broadcast(appContext, true, "success",
                    otherAppIdList);
            lastUpdateSucceeded = true;
        } catch (Exception e) {
            Logger.E(e);
            lastUpdateSucceeded = false;

            // On failure the message channel also gets a false result, unlike the other failure
            // paths, which only broadcast.
            LGAccountNotify.USERINFO_CHANGED.sendMessage(appContext, false, null, otherAppIdList);

            intent = LGAccountNotify.USERINFO_CHANGED.broadcast(appContext, false, e.getMessage(),
                    otherAppIdList);
        }

        return intent;
    }

    /**
     * Updates service list.
     * 
     * @return Intent.
     */
    public Intent updateService() {
        Logger.V("Update service");
        // Only removedApps is initialized, so the catch block can broadcast it whether or not any
        // items were collected.
        List<String> oldApps, newApps, removedApps = new ArrayList<String>();
        Intent intent = null;

        try {
            // Takes the app list before saveServices rewrites SignInRecord, so the two snapshots
            // can be compared.
            oldApps = getAllAccountIds();

            Logger.V("Old signed apps:\n" + StringUtil.toString(oldApps, ","));

            restoreSession();
            saveServices(oldApps);
            newApps = getAllAccountIds();

            Logger.V("New signed apps:\n" + StringUtil.toString(newApps, ","));

            // Apps present before but absent after are reported as removed. Example: old [X, Y]
            // and new [X] give [Y]. An empty list is still broadcast.
            for (String item : oldApps) {
                if (!newApps.contains(item)) {
                    removedApps.add(item);
                }
            }

            LGAccountNotify.ACCOUNT_REMOVED.invokeServices(appContext, removedApps);
            LGAccountNotify.ACCOUNT_REMOVED.sendMessage(appContext, true, null, removedApps);

            intent = LGAccountNotify.ACCOUNT_REMOVED.broadcast(appContext, true, "success",
                    removedApps);
        } catch (Exception e) {
            Logger.E(e);

            intent = LGAccountNotify.ACCOUNT_REMOVED.broadcast(appContext, false, e.getMessage(),
                    removedApps);
        }

        return intent;
    }

    /**
     * Removes account. 
     * 
     * @see 'LGAccountNotify.ACCOUNT_REMOVED'.
     */
    public Intent removeAccount() {
        Logger.V("Remove account");
        // App ids are collected before the records are reset so notifications reach the affected
        // apps. TokenRecord is left alone; removeToken handles the token.
        List<String> allAccountIds = getAllAccountIds();

        AccountRecord.reset();
        SignInRecord.reset();

        LGAccountNotify.ACCOUNT_REMOVED.invokeServices(appContext, allAccountIds);
        LGAccountNotify.ACCOUNT_REMOVED.sendMessage(appContext, true, null, allAccountIds);

        return LGAccountNotify.ACCOUNT_REMOVED.broadcast(appContext, true, "success",
                allAccountIds);
    }

    /**
     * Updates TOS.
     * 
     * @param uri LGAccount response.
     * @param appId Application ID.
     */
    public Intent updateTermsOfService(Uri uri, String appId) {
        Logger.V("Update TOS");
        return null;
    }

    /**
     * Checks whether the stored access token has expired.
     */
    public boolean isTokenExpired() {
        // Returns true only when the EMP session reply carries the authentication error name. A
        // null reply or an exception also gives false.
        boolean ret = false;
        try {
            restoreSession();
            LGAccountResult.EmpSession emp = api.getEmpSession(0);

            if (emp == null) {
                throw new Exception("Invalid EMP session");
            }

            ret = LGAccountError.API_AUTHENTICATION_ERROR.getErrorName().equals(
                    emp.lgOAuthErrorCode);

            Logger.V("token expired: " + ret);

        } catch (Exception e) {
            Logger.E(e);
        }

        return ret;
    }

    /**
     * Gets EMP token.
     * 
     * @return EMP token.
     */
    public String getEmpSessionToken() {
        // Returns the EMP session only when status is 1 and there is no authentication error.
        // Every other case is logged and gives null.
        String sessionToken = null;
        LGAccountResult.EmpSession emp = null;

        try {
            restoreSession();
            emp = api.getEmpSession(0);

            if (emp == null) {
                throw new Exception("Invalid EMP session");
            }
            if (emp.status != 1) {
                throw new Exception("Invalid EMP ststus code");
            }
            if (LGAccountError.API_AUTHENTICATION_ERROR.getErrorName().equals(emp.lgOAuthErrorCode)) {
                throw new Exception("Token expired");
            }

            sessionToken = emp.empSession;

        } catch (Exception e) {
            Logger.E(e);
        }

        return sessionToken;
    }

    /**
     * Notifies account added.
     */
    public void notifyAccountAdded() {
        try {
            if (Thread.currentThread().getId() == 1) {
                throw new Exception("Not allowed to run on main thread");
            }

            // Sends the added message with a null app list instead of a computed one.
            LGAccountNotify.ACCOUNT_ADDED.sendMessage(appContext, true, null, null);

        } catch (Exception e) {
            Logger.E(e);
        }

    }

    /**
     * Update account.
     * 
     * @return success or fail.
     */
    public boolean tryUpdateAccount() {
        // updateAccount catches its own failures, so the result comes from the flag it sets. The
        // catch here only covers exceptions raised outside its try block.
        try {
            updateAccount();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return lastUpdateSucceeded;
    }

    /**
     * Collects the appId of every app from getAvailableApps, in that map's iteration order.
     */
    public List<String> getAllAccountIds() {
        List<String> ids = new ArrayList<String>();
        for (ServiceApp item : (Iterable<ServiceApp>) ServiceApp.getAvailableApps(appContext).values()) {
            ids.add(item.appId);
        }
        return ids;
    }

}
