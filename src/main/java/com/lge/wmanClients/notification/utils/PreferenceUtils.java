/*
 * Keeps the notification settings in one shared-preferences file opened in multi-process mode, and
 * mirrors a few phone-side switches through a content provider addressed by key. Each app package
 * name is used directly as a boolean key meaning notifications are enabled for that app.
 * initializePreference seeds those keys from launcher activities plus the AppsList tables, marks
 * the file initialized and writes default provider values. Device facts read through reflection at
 * class load decide whether missed calls are counted as coming from the telecom package.
 */
package com.lge.wmanClients.notification.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.wmanClients.notification.applicationList.AppsList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferenceUtils {
    //preference
    public static final String NOTIFICATION_PREFERENCES = "notification_pref";
    public static final String NOTIFICATION_SWITCH = "notification_action_switch";
    public static final String CLOUD_LINK = "notification_cloud_checkbox";
    public static final String NOTIFICATION_PHONE_USE = "notification_limit_checkbox";
	public static final String NOTIFICATION_INFO = "notification_information";
	public static final String NOTIFICATION_CAT_MAIN = "notification_category_main";
    public static final String NOTIFICATION_CAT_OTHERS = "notification_category_others";
    /**
     * Key for the incoming-call switch inside the preference file; INCOMING_CALL_KEY is the
     * matching provider key.
     */
    public static final String INCOMING_CALL = "com.lge.app.calllink";
    public static final String PEER_PREFERENCES = "peer_qpair_pref";
    // one number service preference
    public static final String NOTIFICATION_ONE_NUMBER = "notification_one_number";
    public static final String NOTIFICATION_ONE_NUMBER_USED = "notification_one_number_used";
    public static final String CHECK_ONE_NUMBER_COUNT = "check_one_number_count";
    // get the property from system server
    public static final String CONTENT_PROPERTY = "content://com.lge.wman.property/local/";
    public static final String CLOUD_LINK_KEY = "wm/notification_cloud_checkbox";
    public static final String INCOMING_CALL_KEY = "wm/com.lge.app.calllink";
    public static final String NOTIFICATION_SWITCH_KEY = "wm/notification_action_switch";
    public static final String SERVER_MISSED_CALL_DEVICE = "server_missed_call_device";

    private static PreferenceUtils sPreferenceUtils = new PreferenceUtils();

    /**
     * Multi-process mode is passed to every getSharedPreferences call so that each process reads
     * the same file.
     */
    private static final int MULTI = Context.MODE_MULTI_PROCESS;
    /**
     * Read once at class load; "not_lge" and "NULL" are returned when the system property cannot
     * be read.
     */
    private static String sDeviceManufacture = getFromSystemProperties("ro.product.manufacturer", "not_lge");
    private static String sDeviceModelName = getFromSystemProperties("ro.product.model" , "NULL");
    private static final String[] SERVER_MISSED_CALL_DEVICES_ARR = { "SM-G900" , "Nexus 4" , "Nexus 5" };
    private static boolean sIsServerMissedCallDevice = false;
    private static final String NOTIFICATION_INITIALIZED = "notification_initialized";

    public static PreferenceUtils getInstance() {
        return sPreferenceUtils;
    }

    // preference initialize
    public void initializePreference(Context context) {
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> mApps = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mApps.addAll(packageManager.queryIntentActivities(mainIntent, 0));
        Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(packageManager));
        for (ResolveInfo ri : mApps) {
            // Packages on the exclude list get no key here, although one of them may still be
            // added by the include list below.
            if (!AppsList.sExcludePackageList.contains(ri.activityInfo.packageName)) {
                addInstalledPackage(context, ri.activityInfo.packageName);
            }
        }

        List<String> mPackages = makeIncludeAppsList();
        for (String mPackage : mPackages) {
            addInstalledPackage(context, mPackage);
        }
		
        setNotificationPreferenceInitializedTrue(context);
        // set default for phone setting
		setLocalPreference(context,CLOUD_LINK_KEY, false);	//cloud off
        setLocalPreference(context,INCOMING_CALL_KEY, true);
    }
	
	// collect the package names of the main and other app lists
    private List<String> makeIncludeAppsList() {
        List<String> includePackages = new ArrayList<>();
        int i;
        for(i=0; i < AppsList.sMainPackages.length; i++) {
            includePackages.add(AppsList.sMainPackages[i][0]);
        }
        for(i=0; i < AppsList.sOthersPackages.length; i++) {
            includePackages.add(AppsList.sOthersPackages[i][0]);
        }
        Log.e("notification", ""+includePackages.toString());
        return includePackages;
    }

    // get notification switch from preference
    public boolean getNotificationSwitch(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        // Defaults to on when the key has never been written.
        return p.getBoolean(NOTIFICATION_SWITCH, true);
    }

    // set notification switch in preference
    public void setNotificationSwitch(Context context, boolean check) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit()
                .putBoolean(NOTIFICATION_SWITCH, check)
                .apply();
    }

    // client app set call in preference
    public void setIncomingCallSwitch(Context context, boolean check) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit()
                .putBoolean(INCOMING_CALL, check)
                .apply();
    }

    // get phone use setting from preference
    public boolean getPhoneUse(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        return p.getBoolean(NOTIFICATION_PHONE_USE, true);
    }

    // get cloud link on/off
    public boolean getCloudLink(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        return p.getBoolean(CLOUD_LINK, false);
    }


    // check preference of app list
    public boolean isApplicationChecked(Context context, String applicationPackage) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        // An unknown package reads as disabled, while addInstalledPackage stores new packages as
        // enabled.
        return p.getBoolean(applicationPackage, false);
    }

    // add checkbox for preference
    public void addInstalledPackage(Context context, String applicationPackage) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        if(!p.contains(applicationPackage)) {
            p.edit()
                    .putBoolean(applicationPackage, true)
                    .apply();
        }
    }

    public void removeUninstalledPackage(Context context, String packageName) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit().remove(packageName).apply();
    }

    public void setCheckboxPrefWithPackageName(Context context, String packageName, boolean check) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit()
                .putBoolean(packageName, check)
                .apply();
    }

    private void setNotificationPreferenceInitializedTrue(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit().putBoolean(NOTIFICATION_INITIALIZED, true).apply();
    }

    // for one number service
    // is one number enabled
    public boolean getOneNumberService(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        return p.getBoolean(NOTIFICATION_ONE_NUMBER, false);
    }

    // set the flag to indicate one number service is used
    public void setUseOneNumberServiceFlag (Context context, boolean flag) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit().putBoolean(NOTIFICATION_ONE_NUMBER_USED, flag).apply();
    }

    // to check the one number service has been used
    public boolean getUseOneNumberServiceFlag(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        return p.getBoolean(NOTIFICATION_ONE_NUMBER_USED, false);
    }

    // get the number of retry for checking one number
    public int getAndIncreaseNumberOfTryOneNumberService(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        int count = p.getInt(CHECK_ONE_NUMBER_COUNT, 0);
        p.edit().putInt(CHECK_ONE_NUMBER_COUNT, ++count).apply();
        return count;
    }

    // initialize the number of retry for checking one number
    public void initNumberOfTryOneNumberService(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit().putInt(CHECK_ONE_NUMBER_COUNT, 0).apply();
    }

    // when one number service enable, save the value
    public void setOneNumberService(Context context, boolean enable) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        p.edit().putBoolean(NOTIFICATION_ONE_NUMBER, enable).apply();
    }

    /**
     * On a matching device the generic missed_call key is replaced by a telecom package key, which
     * is enabled only if it was absent; the result is stored either way so
     * getServerMissedCallDevices can read it without recomputing.
     */
    public void setServerMissedCallDevices(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        boolean isServerCall = isServerMissedCallDevice(context);
        if (isServerCall) {
            removeUninstalledPackage(context,"missed_call");
            addInstalledPackage(context,"com.android.server.telecom");
        }
        p.edit().putBoolean(SERVER_MISSED_CALL_DEVICE, isServerCall).apply();
    }

    public boolean getServerMissedCallDevices(Context context) {
        SharedPreferences p = context.getSharedPreferences(NOTIFICATION_PREFERENCES, MULTI);
        return p.getBoolean(SERVER_MISSED_CALL_DEVICE, false);
    }

    /**
     * The key serves both as the URI path and as the ContentValues column name, so
     * setLocalPreference(ctx, CLOUD_LINK_KEY, false) updates CONTENT_PROPERTY plus that key with
     * the column set to false.
     */
    public void setLocalPreference(Context context, String key, Boolean state) {
        Uri update_uri = Uri.parse(CONTENT_PROPERTY + key);
        ContentValues cv = new ContentValues();
        cv.put(key, state);
        context.getContentResolver().update(update_uri, cv, null, null);
    }

    public boolean getLocalPreference(Context context, String key) {
        Uri update_uri = Uri.parse(CONTENT_PROPERTY + key);
        return getProperty(context,update_uri);
    }
    //get the property from system server
    private boolean getProperty(Context context, Uri mUri) {
        Cursor c = context.getContentResolver().query(mUri, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return Boolean.parseBoolean(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
    // reflection to get the hidden system properties
    private static String getFromSystemProperties(String key, String defValue) {
        String ret = defValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            ret = (String) get.invoke(null, key, defValue);
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException |
                IllegalAccessException | IllegalArgumentException | InvocationTargetException |
                ClassCastException e) {
            // the property cannot be read
        }
        return ret;
    }

    /**
     * With the telecom package and the matching manufacturer, the phone package's version code
     * must be at least 46000000; getPackageVersionCode returns exactly that value when the phone
     * package is missing, so that case gives true. With telecom from any other manufacturer, the
     * model name must contain one of the listed model strings. Without telecom the result is
     * false.
     */
    public boolean isServerMissedCallDevice(Context context) {
        boolean result = false;
        // if telecom is on, phone version code should be at least 46000000
        boolean hasTelecom = Utils.COMMON.isAppInstalled(context, "com.android.server.telecom");
        if(hasTelecom && sDeviceManufacture.equalsIgnoreCase("LGE")) {
            int phoneVerCode = Utils.COMMON.getPackageVersionCode(context,"com.android.phone");
            Log.i("Preference util","call version code : "+phoneVerCode);
            result = (phoneVerCode >= 46000000) ? true : false;
        } else  {
            if(hasTelecom) { // other than LGE with telecom
                for( String model : SERVER_MISSED_CALL_DEVICES_ARR) {
                    if(sDeviceModelName.contains(model)) return true;
                }
            }
        }
        return result;
    }
}
