/*
 * Reads and writes flags in the local and peer preference files; each helper opens its file
 * through from, and each edit is saved with apply, which updates memory at once and writes to disk
 * in the background. Each denied permission is kept under its own boolean key.
 */
package com.lge.p2p.properties;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Properties of this side (local) and of the peer, one SharedPreferences file per side and app id,
 * named "&lt;local|peer&gt;_&lt;appId&gt;_pref". The link's own properties use the app id "qpair".
 */
public final class Properties {
    public static final String QPAIR_APP_ID = "qpair";
    public static final String NOTI_CLIENT_APP_ID = "wm";

    public static final String SETUP_COMPLETE = "setup_complete";
    public static final String REVOKE = "revoke";
    public static final String IS_CONNECTED = "is_connected";
    public static final String QPAIR_ON = "qpair_on";
    public static final String DEVICE_NAME = "device_name";
    public static final String BLUETOOTH_ADDRESS = "bluetooth_address";
    private static final String FIRST_CHECK_NOTI_ACCESS = "first_check_noti_access";
    private static final String FIRST_CALL_BACKUP_CLIENT = "first_call_backup_client";
    private static final String DENY_FIXED_PREFIX = "deny_fixed/";

    private Properties() {
    }

    /**
     * MODE_MULTI_PROCESS makes each call reload the file if another process has changed it; e.g.
     * isLocal false with appId "wm" opens "peer_wm_pref".
     */
    public static SharedPreferences from(Context context, boolean isLocal, String appId) {
        return context.getSharedPreferences((isLocal ? "local_" : "peer_") + appId + "_pref",
                Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences fromLocal(Context context) {
        return from(context, true, QPAIR_APP_ID);
    }

    public static SharedPreferences fromPeer(Context context) {
        return from(context, false, QPAIR_APP_ID);
    }

    /**
     * The notification client's local file, "local_wm_pref".
     */
    public static SharedPreferences fromLocalNotiClient(Context context) {
        return from(context, true, NOTI_CLIENT_APP_ID);
    }

    /**
     * False until something writes SETUP_COMPLETE, because an absent key reads as the default
     * false.
     */
    public static boolean isInitialSetupComplete(Context context) {
        return fromLocal(context).getBoolean(SETUP_COMPLETE, false);
    }

    /**
     * Removes the key instead of writing false, so a later getBoolean sees its default.
     */
    public static void removeRevokePermission(Context context) {
        fromLocal(context).edit().remove(REVOKE).apply();
    }

    /**
     * Returns defaultName when the peer file holds no DEVICE_NAME.
     */
    public static String getPeerName(Context context, String defaultName) {
        return fromPeer(context).getString(DEVICE_NAME, defaultName);
    }

    /**
     * False until setFirstCheckNotiAccess runs; nothing in this class clears it.
     */
    public static boolean getFirstCheckNotiAccess(Context context) {
        return fromLocal(context).getBoolean(FIRST_CHECK_NOTI_ACCESS, false);
    }

    public static void setFirstCheckNotiAccess(Context context) {
        fromLocal(context).edit().putBoolean(FIRST_CHECK_NOTI_ACCESS, true).apply();
    }

    public static boolean getFirstCallBackupClient(Context context) {
        return fromLocal(context).getBoolean(FIRST_CALL_BACKUP_CLIENT, false);
    }

    public static void setFirstCallBackupClient(Context context) {
        fromLocal(context).edit().putBoolean(FIRST_CALL_BACKUP_CLIENT, true).apply();
    }

    /**
     * Whether the user has the link turned on.
     */
    public static boolean isQPairOn(Context context) {
        // This class only reads QPAIR_ON and never writes it.
        return fromLocal(context).getBoolean(QPAIR_ON, false);
    }

    /**
     * Builds the whole list just to take its size, so it counts the same way as
     * getUserDenyFixedPermissions.
     */
    public static int getUserDenyFixedPermissionSize(Context context, String[] permissions) {
        return getUserDenyFixedPermissions(context, permissions).size();
    }

    /**
     * The permissions the user denied with "don't ask again", in the order given.
     */
    public static ArrayList<String> getUserDenyFixedPermissions(Context context, String[] permissions) {
        // Each permission has its own key, DENY_FIXED_PREFIX plus its name; e.g.
        // android.permission.CAMERA is stored under "deny_fixed/android.permission.CAMERA".
        SharedPreferences local = fromLocal(context);
        ArrayList<String> result = new ArrayList<String>();
        // A permission listed twice in the input appears twice in the result.
        for (String permission : permissions) {
            if (local.getBoolean(DENY_FIXED_PREFIX + permission, false)) {
                result.add(permission);
            }
        }
        return result;
    }

    public static void setUserDenyFixedPermission(Context context, String permission) {
        fromLocal(context).edit().putBoolean(DENY_FIXED_PREFIX + permission, true).apply();
    }

    /**
     * Removing the key leaves it unset, which reads as not denied.
     */
    public static void resetUserDenyFixedPermission(Context context, String permission) {
        fromLocal(context).edit().remove(DENY_FIXED_PREFIX + permission).apply();
    }
}
