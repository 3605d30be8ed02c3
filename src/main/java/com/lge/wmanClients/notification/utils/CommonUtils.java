/*
 * Gathers small device and package checks behind one eagerly created shared instance. It reads a
 * secure setting to see whether the notification listener service is enabled, compares the
 * platform API level against thresholds, and queries the package manager for version name, version
 * code or presence. Each package lookup catches the not-found exception and returns a fixed
 * fallback instead of throwing.
 */
package com.lge.wmanClients.notification.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class CommonUtils {

    /**
     * Created at class load, so getInstance and Utils.COMMON always hand back this same object.
     */
    private static CommonUtils sCommonUtils = new CommonUtils();

    public static CommonUtils getInstance() {
        return sCommonUtils;
    }

    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * The setting holds the enabled listener components as one string, so a plain substring test
     * is enough; a null setting, such as when no listener was ever enabled, yields false.
     */
    public boolean isNotificationListenerOn(Context context) {
        // this setting lists the enabled notification listener services
        String str = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (str != null && str.contains("com.lge.wman/com.lge.wmanClients.notification.service.NotificationService"))
            return true;
        return false;
    }

    public boolean isLollipopAndOver() {
        // lollipop version is API 21 : Android 5.0
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isKitkatWatchAndOver() {
        // kitkat watch version is API 20: Android 4.4W
        return Build.VERSION.SDK_INT >= 20;
    }

    public String getPackageVersionName(Context context, String packageName) {
        // Returned unchanged when the package is not installed.
        String versionName = "NameNotFound";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public int getPackageVersionCode(Context context, String packageName) {
        // The fallback equals the threshold that PreferenceUtils.isServerMissedCallDevice compares
        // against, so a missing package there counts as meeting it.
        int versionCode = 46000000;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Presence is judged by whether getApplicationInfo throws NameNotFoundException; the returned
     * info itself is discarded.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            // Check against the list of all installed packages.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }
}
