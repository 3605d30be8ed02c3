/*
 * Central constants and shared process-wide state: string keys and intent action names, mutable
 * static flags and addresses, backup directory paths, a UI state enum, and a helper that formats a
 * Bundle as text. Callers read and write the static fields directly, so every class that touches
 * them sees the same values without any call order.
 */
package com.lge.service.backup.util;

import android.os.Bundle;

public class Constants {
	
	/**
	 * Several key values differ from their field names (KEY_BACKUP_DONE holds
	 * "key_backup_had_done", KEY_POPUP_ON holds "isNotiChecked"), so code matching stored or sent
	 * keys must use these fields rather than strings built from the names.
	 */
	public static final String KEY_BACKUP_COMPLETE = "key_backup_complete";
	public static final String KEY_RESTORE_APP_COMPLETE = "key_restore_app_complete";
	public static final String KEY_WMAN_RESTORE_START = "com.lge.wman.action_restore_watch";
	public static final String KEY_WMAN_RESTORE_END = "RESTORE_END";
	
	public static final String KEY_BACKUP_APP_LIST = "key_backup_app_list";
	public static final String KEY_BACKUP_DONE = "key_backup_had_done";

	/*For checking restore fail*/
	public static final String KEY_PREVIOUS_RESTORE_DATA_FAIL = "key_previous_restore_data_result";
	public static final String KEY_PREVIOUS_RESTORE_FAIL = "key_previous_restore_result";
	
	public static final String KEY_BACKUP_STORAGE_INFO = "key_backup_storage_info";
	public static final String KEY_BACKUP_STORAGE_SIZE = "key_backup_storage_size";
	public static final String KEY_BACKUP_STORAGE_PATH = "key_backup_storage_path";
	
	public static final String KEY_RESTORE_STORAGE_INFO = "key_restore_storage_info";
	public static final String KEY_RESTORE_STORAGE_SIZE = "key_restore_storage_size";
	public static final String KEY_RESTORE_STORAGE_PATH = "key_restore_storage_path";
	
	public static final String KEY_RESTORE_DATA_FAIL = "key_restore_data_fail";
	public static final String KEY_RESTORE_APP_FAIL = "key_restore_app_fail";
	public static final String KEY_RESTORE_APP_FAIL_LIST = "key_restore_app_fail_list";
	public static final String KEY_FAIL_APP_RESTORE_LIST = "key_failed_app_list";
	
	// for restore situation -> progress, complete, fail
	public static final String KEY_RESTORE_DATA_COMPLETE = "key_restore_data_complete";
    public static final String KEY_RESTORE_START = "key_restore_start";
    public static final String KEY_RESTORE_READY = "key_restore_ready";
	
	// This key for display count of complete app 
    public static final String KEY_COMPLETE_APP_RESTORE_COUNT = "key_restore_app_complete_count";
    
    public static final String KEY_BACKUP_FILEPATH = "KEY_BACKUP_FILEPATH";
    
    public static final String KEY_POPUP_ON = "isNotiChecked";
	
	public static final String BACKUP_APP_LIST_TO_SMARTWORLD = "BACKUP_APP_LIST";
	public static final String BACKUP_APP_LIST_FOR_SMARTWORLD = "app_list_for_smartworld";

    public static final String ACTION_REQUEST_APP_RESTORE = "com.lge.service.backup.intent.action.REQUEST_APP_RESTORE";
    public static final String ACTION_COMPLETE_APP_RESTORE = "com.lge.service.backup.intent.action.COMPLETED_APP_RESTORE";
    
	/**
	 * These non-final statics start as null, 0 or false and are shared by the whole process;
	 * nothing in this class resets them, so a value stays until other code assigns it again.
	 */
	public static String old_btAddress = null;
	public static String btAddress = null;
	public static int battery_charger_connected = 0;
    
    public static boolean isAppRestore = false;
	public static boolean isConnected = false;
	public static boolean isResetWatch = false;
	public static boolean isNewWatch = false;
	public static boolean isPcConneted = false;
	public static boolean isRestoreFail = false;
	public static boolean isRestoreDataFail = false;

	public static boolean isReceiver = false;	
	
	public static final String WEBOS_TRANSFER_DIRECTORY = "/WebOS/WatchBackup";
	public static final String ANDROID_SAVED_DIRECTORY = "/WatchBackup";
	
	public static final String BT_ADDRESS_OLD = "BT_Address_Old";
	
	// ui type
    public enum Type { 
        DEFAULT , 
        SENDING , 
        RESTORING , 
        COMPLETED , 
        INCOMPLETED , 
        RETRY
    }
	
	/**
	 * Builds "[key:value, ...]" by appending each key with its value from b.get and a trailing ",
	 * " separator, then trimming the last separator; key order follows the Bundle's keySet.
	 */
	public static String bundleToString(Bundle b) {
        String out = null;
        // Returning early matters: with no keys, out would be just "[", and substring(0, -1) would
        // throw.
        if (b == null || b.isEmpty()) return "[]";
        out = "[";
        for (String key : b.keySet()) {
            out += key +":"+ b.get(key) +", ";
        }
        // Example: keys a=1 and b=x build "[a:1, b:x, ", and dropping the last two characters
        // gives "[a:1, b:x]".
        out = out.substring(0, out.length() - 2) + "]";
        return out;
    }
}
