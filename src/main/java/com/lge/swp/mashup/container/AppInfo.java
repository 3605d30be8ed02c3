/*
 * Wraps a parsed app-description JSON object and reads typed fields from it, turning a missing key
 * or an unreadable value into null or a caller-supplied default instead of an exception. The
 * instance getters delegate to static helpers that take the JSON object directly, so code holding
 * a raw JSONObject follows the same rules. getAppPath and getEntryPoint derive an install folder
 * and a launch entry, the latter from a matching additional launch point when one applies.
 */
package com.lge.swp.mashup.container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    /**
     * Prefix used by getAppPath when no folderPath is given; the id is appended directly, so the
     * trailing slash is what separates them.
     */
    public static final String DEFAULT_PATH = "/usr/palm/applications/";

    // appInfo fields
    public static final String KEY_ID = "id";
    public static final String KEY_CONTAINER_JS = "containerJS";
    public static final String KEY_TYPE = "type"; // string
    public static final String KEY_TITLE = "title"; // string
    public static final String KEY_VERSION = "version"; // string
    public static final String KEY_ICON = "icon"; // string
    public static final String KEY_MINI_ICON = "miniicon"; // string
    public static final String KEY_LARGE_ICON = "largeIcon"; // string
    public static final String KEY_MAIN = "main"; // string
    public static final String KEY_FOLDER_PATH = "folderPath"; // string
    public static final String KEY_REMOVABLE = "removable"; // boolean
    public static final String KEY_VISIBLE = "visible"; // boolean
    public static final String KEY_KEYWORD = "keywords"; // string[]
    public static final String KEY_CACHE_HINT = "cacheHint";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_TRUST_LEVEL = "trustLevel"; // string
    public static final String KEY_GARNET_VERSION = "garnetVersion"; // string
    public static final String KEY_SUNSTONE_VERSION = "sunstoneVersion"; // string
    public static final String KEY_ENYO_VERSION = "enyoVersion";
    public static final String KEY_FETCH_VERSION = "fetchVersion";
    public static final String KEY_ADDITIONAL_LAUNCH_POINT = "additionalLaunchPoints";

    public static final String VALUE_TYPE_WEB = "web";
    public static final String VALUE_TRUST_LEVEL_DEFAULT = "default";
    public static final String TITLE_DEFAULT = "default";
    /**
     * Held by reference as passed in; the constructor makes no copy.
     */
    private final JSONObject mAppInfo;

    public AppInfo(JSONObject appInfo) {
        mAppInfo = appInfo;
    }
    
    public String getString(String key) {
        return getString(mAppInfo, key);
    }
    
    public boolean getBoolean(String key, boolean defaulValue) {
        return getBoolean(mAppInfo, key, defaulValue);
    }
    
    public String[] getStrings(String key) {
        return getStrings(mAppInfo, key);
    }
    
    /**
     * An absent key and a value that getString cannot read both give null, so callers cannot tell
     * the two apart.
     */
    public static String getString(JSONObject appInfo, String key) {
        if (appInfo.has(key)) {
            try {
                return appInfo.getString(key);
            } catch (JSONException e) {
            }
        }
        return null;
    }
    
    /**
     * Gives null, never a partial array, if the key is missing, the value is not an array, or any
     * element fails getString; an empty array gives a zero-length result.
     */
    public static String[] getStrings(JSONObject appInfo, String key) {
        if (appInfo.has(key)) {
            try {
                JSONArray array = appInfo.getJSONArray(key);
                int l = array.length();
                String[] ss = new String[l];
                for (int i = 0; i < l; i++) {
                    ss[i] = array.getString(i);
                }
                return ss;
            } catch (JSONException e) {
            }
        }
        return null;
    }
    
    /**
     * The default is returned unchanged when the key is absent or its value cannot be read as a
     * boolean.
     */
    public static boolean getBoolean(JSONObject appInfo, String key, boolean defaultValue) {
        if (appInfo.has(key)) {
            try {
                defaultValue = appInfo.getBoolean(key);
            } catch (JSONException e) {
            }
        }
        return defaultValue;
    }
    
    public static String getAppPath(JSONObject appInfo) {
        // The ternary binds as has ? folderPath : (DEFAULT_PATH + id); for id "a.b" without
        // folderPath the result is DEFAULT_PATH + "a.b", and a missing id appends "null".
        return appInfo.has(KEY_FOLDER_PATH) ? getString(appInfo, KEY_FOLDER_PATH) : DEFAULT_PATH
                + getString(appInfo, KEY_ID);
    }
    
    public static String getFetchVersion(JSONObject appInfo) {
        // Kept when neither key can be read: with no fetchVersion, a missing version throws and is
        // caught; a present but unreadable fetchVersion also keeps this value without trying
        // version.
        String version = "1.0.0";
        try {
            if (appInfo.has(KEY_FETCH_VERSION)) {
                version = appInfo.getString(KEY_FETCH_VERSION);
            } else {
                version = appInfo.getString(KEY_VERSION);
            }
        } catch (JSONException e) {
        }
        return version;
    }
    
    /**
     * Only the first launch point whose title matches extPoint ignoring case is used, and only if
     * it holds the entryPoint key; otherwise the top-level value is returned. A null or "default"
     * extPoint skips the search. Example: extPoint "Games", entryPoint "main", element
     * {title:"games", main:"g.html"} gives "g.html". A JSON error in the array leaves appInfo
     * unchanged.
     */
    public static String getEntryPoint(JSONObject appInfo, String extPoint, String entryPoint) {
        if (extPoint != null && !TITLE_DEFAULT.equals(extPoint) && appInfo.has(KEY_ADDITIONAL_LAUNCH_POINT)) {
            try {
                JSONArray additionalLaunchPoint = appInfo.getJSONArray(KEY_ADDITIONAL_LAUNCH_POINT);
                int l = additionalLaunchPoint.length();
                for (int i = 0; i < l; i++) {
                    JSONObject obj = additionalLaunchPoint.getJSONObject(i);
                    if (obj.has(KEY_TITLE)) {
                        String title = obj.getString(KEY_TITLE);
                        if (extPoint.equalsIgnoreCase(title)) {
                            if (obj.has(entryPoint)) { // if the launch point lacks the entry,
                                                       // fall back to default
                                appInfo = obj;
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return AppInfo.getString(appInfo, entryPoint);
    }
}
