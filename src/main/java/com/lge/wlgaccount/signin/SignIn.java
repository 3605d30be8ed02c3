/*
 * Entry point for outside sign-in requests: onCreate passes the launching intent to routeIntent,
 * which requires an app id extra, shows a no-network dialog when offline and otherwise dispatches
 * by action. addAccount opens SignInTab when no account record exists, and SignInSimple when one
 * does (except for the setting and watch app ids). updateToken opens SignInTab. Each route passes
 * FLAG_ACTIVITY_FORWARD_RESULT, which in Android hands the next screen's result to this activity's
 * caller. A missing app id or unknown action calls closeActivity with RESULT_CANCELED.
 */
package com.lge.wlgaccount.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.lge.lib.log.Logger;
import com.lge.lib.util.AppUtil;
import com.lge.lib.util.InetUtil;
import com.lge.wlgaccount.R;
import com.lge.wlgaccount.database.db.AccountRecord;

/**
 * LG account sign-in
 */
public class SignIn extends Activity {
    /**
     * Parse intent to route the calling action
     */
    private boolean routeIntent(Intent intent) {
        // default
        if (intent == null) { // to avoid call method on null object
            intent = new Intent();
        }

        // initialize
        Bundle bundle;
        // getExtras returns null for an intent without extras, so an empty Bundle stands in. A
        // null or extra-less intent thus ends in the invalid-app-id branch instead of failing on a
        // null lookup.
        if (intent.getExtras() != null) {
            bundle = intent.getExtras();
        } else {
            bundle = new Bundle();
        }

        // parse and validate
        if (bundle.getString("com.lge.wlgaccount.extra.app_id") == null) {
            Logger.E("Invalid application Info");
        } else {
            String action = intent.getAction();
            Logger.I("execute [%s]", action);

            // check network
            if(InetUtil.isNetworkConnected(this) == false) {
                // ok
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.closeActivity(SignIn.this, Activity.RESULT_CANCELED, null);
                        System.exit(0);
                    }
                };

                // wi-fi settings
                final DialogInterface.OnClickListener wifiListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent wifiIntent = new Intent() ;

                        // The settings screen is started before this activity closes, so the user
                        // is left in Wi-Fi settings.
                        wifiIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(wifiIntent);
                        AppUtil.closeActivity(SignIn.this, Activity.RESULT_CANCELED, null);
                        System.exit(0);
                    }
                };

                // back button
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppUtil.closeActivity(SignIn.this, Activity.RESULT_CANCELED, null);
                        System.exit(0);
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.lgaccount_note);
                builder.setMessage(R.string.sp_lgacc_notConnectMsg_NORMAL);
                builder.setPositiveButton(R.string.sp_cha_buttonOK_NORMAL,okListener);
                builder.setNegativeButton(R.string.sp_lgacc_wifiSettings_NORMAL, wifiListener);
                builder.setOnCancelListener(cancelListener);
                builder.create().show();
                // Returns without dispatching: the request ends when the user answers the dialog,
                // and onCreate ignores this value.
                return true;
            }

            // check action
            if ("com.lge.wlgaccount.action.ADD_ACCOUNT".equals(action)) { // sign in
                return addAccount(bundle);
            } else if ("com.lge.wlgaccount.action.UPDATE_TOKEN".equals(action)) { // update token
                return updateToken(bundle);
            } else {
                // A null or unrecognised action falls through to the cancel-and-close below.
                Logger.E("Invalid action");
            }
        }

        // close
        return AppUtil.closeActivity(this, RESULT_CANCELED, null);
    }

    /**
     * Add account. Open sign-in page.
     */
    private boolean addAccount(Bundle bundle) {
        boolean ok;
        // No stored account means a full sign-in in SignInTab; otherwise the existing account
        // session is reused through SignInSimple.
        if (AccountRecord.hasData() == false) { // no account yet
            Logger.V("## add account ##");

            // get app parameters
            String appId = bundle.getString("com.lge.wlgaccount.extra.app_id");
            String serviceCode = bundle.getString("com.lge.wlgaccount.extra.SERVICE_CODE");

            // route by application
            Intent intent = new Intent(this, SignInTab.class);
            intent.setAction("ACTION_ADD_ACCOUNT");
            // On this path the service code is forwarded only for the "LGA.WATCH" app id; other
            // apps' codes are dropped.
            intent.putExtra("com.lge.wlgaccount.extra.app_id", appId);

            // service code support
            if ("LGA.WATCH".equals(appId) && serviceCode != null) {
                intent.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
            }

            //access point support
            int access_point = bundle.getInt("com.lge.wlgaccount.extra.access_point", -1);
            // -1 marks an absent extra, so only a supplied access point is forwarded.
            if (access_point != -1) {
                intent.putExtra("com.lge.wlgaccount.extra.access_point", access_point);
            }

            // open
            ok = AppUtil.openActivity(this, intent, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        } else { // add service
            String appId = bundle.getString("com.lge.wlgaccount.extra.app_id");
            String serviceCode = bundle.getString("com.lge.wlgaccount.extra.SERVICE_CODE");

            // check by app
            if ("LGA.WATCH".equals(appId) && serviceCode != null) {
                // With an account present, "LGA.WATCH" plus a service code is let through to add a
                // service. The same id without a code, or "LGA.SETTING", is refused with a toast.
                Logger.V("## Watch : add  service ## : " + serviceCode);
            } else if ("LGA.SETTING".equals(appId)
                    || "LGA.WATCH".equals(appId)) { // setting app does not allow multiple accounts
                Logger.V("## Already has Account ##");
                AppUtil.showToast(this, R.string.lgaccount_already_exist_account);
                return AppUtil.closeActivity(this, Activity.RESULT_CANCELED, null);
            }
            // Any other app id also reaches here and passes its service code on when one was
            // given.
            Logger.V("## add account simply ##");

            // route by application
            Intent intent = new Intent(this, SignInSimple.class);
            intent.putExtra("com.lge.wlgaccount.extra.app_id", appId);
            if (serviceCode != null) {
                intent.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
            }

            // open
            ok = AppUtil.openActivity(this, intent, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        return ok;
    }

    /**
     * Update access token. Open sign-in page.
     */
    private boolean updateToken(Bundle bundle) {
        Logger.V("## update token ##");

        // open
        Intent intent = new Intent(this, SignInTab.class);
        // Unlike addAccount, no account check is made and no service code or access point is
        // forwarded.
        intent.setAction("ACTION_UPDATE_TOKEN");
        intent.putExtra("com.lge.wlgaccount.extra.app_id", bundle.getString("com.lge.wlgaccount.extra.app_id"));
        return AppUtil.openActivity(this, intent, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    }

    /*
    Overridden implementations:
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView is never called: each launch shows only a dialog or starts the next
        // screen.
        super.onCreate(savedInstanceState);
        
        // handle incoming intent
        routeIntent(getIntent());
    }
}
