/*
 * Answers a request asking whether a named package is installed on the device. onHandleIntent
 * takes the "message" bundle from the intent and looks the package up through the PackageManager.
 * makeResultMessage packs installed and enabled flags, version data and the echoed request details
 * into a reply bundle, which goes out through the inherited sendMessage. A request that lacks
 * either the package name or the caller id gets no reply at all.
 */
package com.lge.wmanClients.supplyOnRequest.commands;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lge.wmanClients.supplyOnRequest.SorIntentService;

/**
 * Check application status.
 */
public class CheckApplicationInstalled extends SorIntentService {

    public CheckApplicationInstalled() {
        super(CheckApplicationInstalled.class.getName());
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // retrieve data from intent
        Bundle reqMessage = intent.getBundleExtra("message");
        // The service itself serves as the Context for the package lookups.
        checkApplicationInstalled(this, reqMessage);
    }

    /**
     * Check supplied package exists.
     */
    private void checkApplicationInstalled(Context context, Bundle reqMessage) {

        // retrieve data from bundle
        String packageName = reqMessage.getString("package", null);
        String caller_application_id = reqMessage.getString("caller_application_id", null);

        // Both keys must be present; if either is missing the method returns without sending
        // anything, so the requester receives no answer.
        if (packageName != null && caller_application_id != null) {

            // getLong returns 0 when "id" is absent, so a request without an id is answered with
            // id 0.
            long id = reqMessage.getLong("id");
            // These defaults are what gets reported for an unknown package: installed false,
            // enabled false, versionCode -1 and an empty versionName.
            String versionName="";
            PackageInfo packageInfo = null;
            ApplicationInfo applicationInfo=null;
            int versionCode=-1;
            boolean installed = false;
            boolean enabled = false;

            try {
                // Both lookups pass flag 0, asking for no extra data; for an unknown package
                // getPackageInfo throws NameNotFoundException before any result field is assigned,
                // so the defaults above survive.
                packageInfo = context.getPackageManager().getPackageInfo(
                        packageName, 0);
                applicationInfo = context.getPackageManager()
                        .getApplicationInfo(packageName, 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                // An installed but disabled package is reported as installed true, enabled false.
                enabled = applicationInfo.enabled;
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }

            // create message
            Bundle message = makeResultMessage(id, caller_application_id,
                    installed, enabled, versionName, versionCode, packageName);

            // send message
            sendMessage(message);
        }
    }

    /**
     * Create the message to return to the application that originated the
     * request.
     *
     * @param id
     *            the id of the request
     * @param caller
     *            the application sending the response
     * @return the bundle containing the data
     */
    public Bundle makeResultMessage(long id, String caller, boolean installed, boolean enabled, String versionName, int versionCode, String packageName) {
        // The caller id goes under the originating-app key and the request id is echoed, so the
        // requester can match this reply to its request.
        Bundle message = new Bundle();
        message.putString("com.lge.wman.KEY_ORIGINATING_APP_ID", caller);
        message.putLong("id", id);
        message.putBoolean("installed", installed);
        message.putBoolean("enabled", enabled);
        message.putInt("version_code", versionCode);
        message.putString("version_name", versionName);
        message.putString("package", packageName);
        return message;
    }
}
