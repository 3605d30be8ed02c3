/*
 * Builds a JSON map of device properties from an array of key/value objects, keeping only keys
 * that carry the property prefix and are not in the ignore set, and storing them under the key
 * with the prefix removed. A few keys also fill typed fields and derived entries: the OS version
 * is split into numeric parts, the build number gives a model version, and the manufacturing
 * version supplies model name, model version and carrier when those are still unset. Keys are
 * handled in the order they are visited, so which source wins for model name and model version
 * depends on that order. The JSON text is built once in the constructor, so toString shows the
 * state at the end of construction.
 */
package com.lge.swp.mashup.container.internal;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static final String KEY_PREFIX = "com.palm.properties.";
    private static final String TAG = "DeviceInfo";
    private static final int LENGTH_PREFIX = KEY_PREFIX.length();
    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_BUILD_NUMBER = "buildNumber";
    public static final String KEY_MANUFACTURING_VERSION = "webosManufacturingVersion";
    public static final String KEY_OS_VERSION = "OSVersion";
    public static final String KEY_CARRIER_NAME = "carrierName";
    public static final String KEY_MODEL_NAME = "modelName";
    /**
     * Prefixed keys whose values are dropped; both are full raw keys, prefix included.
     */
    private static HashSet<String> sIgnore = new HashSet<String>();
    static {
        sIgnore.add("com.palm.properties.storageFreeSpace");
        sIgnore.add("com.palm.properties.uptime");
    }
    private final JSONObject mDeviceInfo = new JSONObject();
    private final String mDeviceInfoStr;
    private String mDeviceName;
    private String mModelName;
    private String mPlatformVersion;
    private String mBuildNumber;
    private String mModelVersion;
    private String mManufacturingVersion;
    
    /**
     * Every element must be a JSON object, or the JSONException is thrown out of the constructor;
     * a later object's key overwrites an earlier one of the same name.
     */
    public DeviceInfo(JSONArray params) throws JSONException {
        Log.v(TAG, "Create DeviceInfo");
        int l = params.length();
        for(int i = 0; i < l; i++) {
            JSONObject param = params.getJSONObject(i);
            Iterator<String> keys = param.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                put(key, param.getString(key));
            }
        }
        mDeviceInfoStr = mDeviceInfo.toString();
        Log.v(TAG, "DeviceInfo=" + mDeviceInfoStr);
    }
    
    public String getDeviceName() {
        return mDeviceName;
    }
    
    public String getModelName() {
        return mModelName;
    }
    
    public String getPlatformVersion() {
        return mPlatformVersion;
    }
    
    public String getBuildNumber() {
        return mBuildNumber;
    }
    
    public String getModelVersion() {
        return mModelVersion;
    }
    
    public String getManufacturingVersion() {
        return mManufacturingVersion;
    }
    
    /**
     * Looks up the stripped key, such as "deviceName"; a key not present makes the JSON lookup
     * throw.
     */
    public Object get(String key) throws JSONException {
        return mDeviceInfo.get(key);
    }
    
    
    @Override
    public String toString() {
        return mDeviceInfoStr;
    }

    private void put(String rawKey, String value) throws JSONException {
        if(sIgnore.contains(rawKey) ||
           !rawKey.startsWith(KEY_PREFIX)) {
            Log.v(TAG, "Ignore " + rawKey + ": " + value);
            return;
        }
        // "com.palm.properties.deviceName" is stored as "deviceName".
        String key = rawKey.substring(LENGTH_PREFIX);
        Log.v(TAG, "Put " + key + ": " + value);
        mDeviceInfo.put(key, value);
        if(KEY_DEVICE_NAME.equals(key)) {
            setDeviceName(value);
        } else if(KEY_MODEL_NAME.equals(key)) {
            setModelName(value);
        } else if(KEY_OS_VERSION.equals(key)) {
            setPlatformVersion(value);
        } else if(KEY_BUILD_NUMBER.equals(key)) {
            setBuildNumber(value);
        } else if(KEY_MANUFACTURING_VERSION.equals(key)) {
            setManufacturingVersion(value);
        }
    }
    
    private void setDeviceName(String value) {
        mDeviceName = value;
    }
    
    private void setModelName(String value) {
        mModelName = value;
    }
    
    private void setPlatformVersion(String value) throws JSONException {
        mPlatformVersion = value;
        mDeviceInfo.put("platformVersion", value);
        try {
            // "3.1" gives major 3, minor 1 and dot 0. On a parse failure, parts already stored
            // stay, so "3.x" leaves only the major part.
            String[] versions = value.split("\\.");
            if(versions.length > 0) {
                mDeviceInfo.put("platformVersionMajor", Integer.parseInt(versions[0]));
                if(versions.length > 1) {
                    mDeviceInfo.put("platformVersionMinor", Integer.parseInt(versions[1]));
                    if(versions.length > 2) {
                        mDeviceInfo.put("platformVersionDot", Integer.parseInt(versions[2]));
                    } else {
                        mDeviceInfo.put("platformVersionDot", 0);
                    }
                } else {
                    mDeviceInfo.put("platformVersionMinor", 0);
                    mDeviceInfo.put("platformVersionDot", 0);
                }
            }
        } catch(Throwable t) {
            Log.w(TAG, "fail to parse platformVersion " + value);
        }
    }
    
    private void setBuildNumber(String value) {
        mBuildNumber = value;
        // Only the second underscore-separated part is used, upper-cased: "ab_cd_1" gives model
        // version "CD".
        String[] numbers = value.split("_");
        if(numbers.length > 1) {
            mModelVersion = numbers[1].toUpperCase();    
        }
    }
    
    private void setManufacturingVersion(String value) throws JSONException {
        mManufacturingVersion = value;
        
        // Needs at least three dash-separated parts: "aa-bb-cc-dd" gives model name "AA" and model
        // version "CC" if those are unset, and carrier "DD" if no carrier entry exists yet.
        String[] versions = value.split("-");
        if(versions.length > 2) {
            if(mModelName == null) {
                mModelName = versions[0].toUpperCase();
                if(!mDeviceInfo.has(KEY_MODEL_NAME)) {
                    mDeviceInfo.put(KEY_MODEL_NAME, mModelName);
                }
            }
            
            if(mModelVersion == null) {
                mModelVersion = versions[2].toUpperCase();
            }
            if(versions.length > 3 && !mDeviceInfo.has(KEY_CARRIER_NAME)) {
                String carrier = versions[3].toUpperCase();
                mDeviceInfo.put(KEY_CARRIER_NAME, carrier);
            }
        }
    }
}
