/*
 * Keeps one camera's ListPreferences in insertion order, looked up by position or by key, with one
 * preference per key when added through putListPreference; the name is the preference file they
 * share.
 */
package com.lge.camera.settings;

import java.util.ArrayList;

/**
 * The settings of one camera, saved in one preference file.
 */
public class PreferenceGroup {
    private final String mSharedPreferenceName;
    private final ArrayList<ListPreference> mPreferences = new ArrayList<>();

    public PreferenceGroup(String sharedPreferenceName) {
        mSharedPreferenceName = sharedPreferenceName;
    }

    public String getSharedPreferenceName() {
        return mSharedPreferenceName;
    }

    public int size() {
        return mPreferences.size();
    }

    public ListPreference getListPreference(int index) {
        return mPreferences.get(index);
    }

    public ListPreference getListPreference(String key) {
        for (ListPreference pref : mPreferences) {
            // Linear search; the first match wins and a missing key gives null.
            if (pref.getKey().equals(key)) {
                return pref;
            }
        }
        return null;
    }

    /**
     * Replaces the preference with the same key, or adds it at the end.
     */
    public void putListPreference(ListPreference pref) {
        ListPreference old = getListPreference(pref.getKey());
        if (old != null) {
            // Replacing in place keeps the position, so a refreshed preference stays where the
            // older one was in the menu order.
            mPreferences.set(mPreferences.indexOf(old), pref);
        } else {
            mPreferences.add(pref);
        }
    }

    public void close() {
        // Only forgets the preferences; values saved in the file stay.
        mPreferences.clear();
    }
}
