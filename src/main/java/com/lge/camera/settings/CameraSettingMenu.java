package com.lge.camera.settings;

/**
 * The camera's menu: an item per preference, named by its title and valued by its key, with a
 * choice per entry.
 */
public class CameraSettingMenu extends SettingMenu {
    public CameraSettingMenu(SettingInterface get, PreferenceGroup group) {
        super(get, group);
        build();
    }

    /**
     * Makes the items anew from the preferences; every item starts enabled.
     */
    public void build() {
        mMenuItems.clear();
        for (int i = 0; i < mPreferenceGroup.size(); i++) {
            ListPreference pref = mPreferenceGroup.getListPreference(i);
            SettingMenuItem item = new SettingMenuItem(pref.getTitle(), pref.getKey());
            CharSequence[] entries = pref.getEntries();
            CharSequence[] values = pref.getEntryValues();
            for (int j = 0; values != null && j < values.length; j++) {
                String name = entries != null && j < entries.length ? entries[j].toString() : values[j].toString();
                item.addChild(new SettingMenuItem(name, values[j].toString()));
            }
            mMenuItems.add(item);
        }
        notifyChanged();
    }
}
