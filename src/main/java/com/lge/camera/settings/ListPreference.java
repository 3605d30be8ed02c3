/*
 * Holds one setting's choices as parallel arrays indexed by position: shown entries, stored entry
 * values, preview sizes and icon ids. The value in use is loaded lazily from the group's
 * SharedPreferences file on first read and then kept in memory; setValue changes it and writes it
 * to the file only when asked and persistent. The extra-info getters find the index of the value
 * in use among the entry values and return the size at that index, so those arrays must stay
 * aligned.
 */
package com.lge.camera.settings;

import android.content.Context;

/**
 * One camera setting: its choices (entries shown, entry values stored), the value in use and,
 * when persistent, the value saved in the preference file of its group.
 */
public class ListPreference {
    private final Context mContext;
    private final String mSharedPreferenceName;
    /**
     * Starts as an empty string so equals calls on the key work before setKey.
     */
    private String mKey = "";
    private String mTitle = "";
    private String mDefaultValue = "";
    /**
     * Null means not read yet; getValue fills it from the preference file.
     */
    private String mValue = null;
    private String[] mEntries = null;
    private String[] mEntryValues = null;
    private String[] mExtraInfos = null;
    private String[] mExtraInfos2 = null;
    private int[] mMenuIcons = null;
    private int[] mSettingMenuIcons = null;
    private int[] mIndicatorIcons = null;
    /**
     * When false, setValue keeps values in memory only, even when asked to save.
     */
    private boolean mPersist = true;

    public ListPreference(Context context, String sharedPreferenceName) {
        mContext = context;
        mSharedPreferenceName = sharedPreferenceName;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String value) {
        mDefaultValue = value;
    }

    public String loadSavedValue() {
        // Reads the file each time and ignores any unsaved value in use; the default applies when
        // the key was never saved.
        return mContext.getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE).getString(mKey, mDefaultValue);
    }

    /**
     * The value in use; the saved one until another is set.
     */
    public String getValue() {
        if (mValue == null) {
            mValue = loadSavedValue();
        }
        return mValue;
    }

    public void setValue(String value, boolean save) {
        mValue = value;
        if (save && mPersist) {
            // apply writes in the background; the value in use has already changed above either
            // way.
            mContext.getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE).edit().putString(mKey, value).apply();
        }
    }

    public int findIndexOfValue(String value) {
        if (mEntryValues != null && value != null) {
            for (int i = 0; i < mEntryValues.length; i++) {
                // Compares exact strings; a null value or no entry values gives -1, and with
                // duplicate values the first match wins.
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntries(String[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(String[] entryValues) {
        mEntryValues = entryValues;
    }

    /**
     * Preview sizes, one per entry value.
     */
    public void setExtraInfos(String[] extraInfos) {
        mExtraInfos = extraInfos;
    }

    /**
     * On-screen preview sizes, one per entry value.
     */
    public void setExtraInfos2(String[] extraInfos) {
        mExtraInfos2 = extraInfos;
    }

    public String getExtraInfo() {
        return extraInfoOf(mExtraInfos);
    }

    public String getExtraInfo2() {
        return extraInfoOf(mExtraInfos2);
    }

    private String extraInfoOf(String[] infos) {
        // Example: entry values {"a","b"}, infos {"x","y"} and value "b" give index 1 and so "y";
        // a value not among the choices, or infos shorter than the values, gives null.
        int index = findIndexOfValue(getValue());
        return infos == null || index < 0 || index >= infos.length ? null : infos[index];
    }

    public void setMenuIconResources(int[] icons) {
        mMenuIcons = icons;
    }

    public void setSettingMenuIconResources(int[] icons) {
        mSettingMenuIcons = icons;
    }

    public int[] getSettingMenuIconResources() {
        return mSettingMenuIcons;
    }

    public void setIndicatorIconResources(int[] icons) {
        mIndicatorIcons = icons;
    }

    public void setPersist(boolean persist) {
        mPersist = persist;
    }
}
