/*
 * Finds which runtime permissions are still missing, chooses the list for the running app, turns
 * missing permissions into readable group labels, records refusals the system will not ask about
 * again, opens the permission screen and checks request results. All of these rely on
 * filterOutRequestPermissions.
 */
package com.lge.p2p;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions that the link (and, in the watch manager, its built-in clients) cannot work
 * without.
 */
public final class RuntimePermissionUtil {
    /**
     * Needed when the running app is not the watch manager.
     */
    public static final String[] QPAIR_PERMISSIONS_LIST = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * The watch manager's list adds phone state, contacts and calendar to the link's own two.
     */
    public static final String[] WMAN_PERMISSIONS_LIST = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR,
    };

    /**
     * ComponentName(activity, ...) looks for this class in the caller's own package, so that
     * package must contain the activity.
     */
    private static final String PERMISSION_ACTIVITY = "com.lge.wman.ui.permission.RequestPermissionActivity";

    private RuntimePermissionUtil() {
    }

    public static boolean overMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasAllSelfPermissions(Context context) {
        // Utils.IsWatchManager decides which of the two lists must be fully granted.
        return hasAllSelfPermissions(context, Utils.IsWatchManager(context) ? WMAN_PERMISSIONS_LIST
                : QPAIR_PERMISSIONS_LIST);
    }

    public static boolean hasAllSelfPermissions(Context context, String[] permissions) {
        // True when nothing is missing, which includes an empty list.
        return filterOutRequestPermissions(context, permissions).length == 0;
    }

    /**
     * Opens the permission screen; it answers the activity with request code 0.
     */
    public static void startPermissionActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, PERMISSION_ACTIVITY));
        // The screen receives the current activity's intent in an extra.
        intent.putExtra("previous_activity_intent", activity.getIntent());
        activity.startActivityForResult(intent, 0);
    }

    /**
     * The permissions of the list that are not granted yet.
     */
    public static String[] filterOutRequestPermissions(Context context, String[] permissions) {
        List<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            // Context.checkSelfPermission exists only from API 23, the level overMarshmallow tests
            // for.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * The labels of the groups of the permissions not granted, or of the permissions themselves where
     * they have no group.
     */
    public static Set<String> getNoGrantedPermissionGroups(Context context, String[] permissions) {
        PackageManager pm = context.getPackageManager();
        // LinkedHashSet keeps first-seen order and merges duplicates, so two missing permissions
        // of one group give one label.
        Set<String> labels = new LinkedHashSet<String>();
        for (String permission : filterOutRequestPermissions(context, permissions)) {
            // The raw permission name is used if the lookups find nothing.
            CharSequence label = permission;
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                label = info.loadLabel(pm);
                // If the group lookup fails, the permission's own label from the previous line is
                // kept.
                if (info.group != null) {
                    PermissionGroupInfo group = pm.getPermissionGroupInfo(info.group, 0);
                    label = group.loadLabel(pm);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // keeps what was found so far
            }
            labels.add(label.toString());
        }
        return labels;
    }

    /**
     * Records each refused permission that the system will not ask for again, and tells whether there
     * is one.
     */
    public static boolean hasUserFixedDeny(Activity activity, String[] permissions) {
        boolean fixed = false;
        for (String permission : filterOutRequestPermissions(activity, permissions)) {
            // For a refused permission this returns false once the user has chosen not to be asked
            // again; it also returns false before the first request.
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                Properties.setUserDenyFixedPermission(activity, permission);
                fixed = true;
            }
        }
        return fixed;
    }

    public static boolean verifyRequestGranted(int[] grantResults) {
        // An empty result, as for an interrupted request, counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // One denial is enough to fail the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
