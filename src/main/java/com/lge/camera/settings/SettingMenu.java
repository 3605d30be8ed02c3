package com.lge.camera.settings;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The menu over a preference group; observers, such as the setting list, hear of every change.
 */
public class SettingMenu extends Observable {
    public SettingInterface mGet;
    protected final PreferenceGroup mPreferenceGroup;
    protected final ArrayList<SettingMenuItem> mMenuItems = new ArrayList<>();

    public SettingMenu(SettingInterface get, PreferenceGroup group) {
        mGet = get;
        mPreferenceGroup = group;
    }

    public PreferenceGroup getSetting() {
        return mPreferenceGroup;
    }

    /**
     * The item whose value is key, or null.
     */
    public SettingMenuItem getMenuItem(String key) {
        for (SettingMenuItem item : mMenuItems) {
            if (item.getValue().equals(key)) {
                return item;
            }
        }
        return null;
    }

    public int[] getCurSettingMenuIcons(String key) {
        ListPreference pref = mPreferenceGroup.getListPreference(key);
        return pref == null ? null : pref.getSettingMenuIconResources();
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public void close() {
        deleteObservers();
    }
}
