/*
 * Keeps one PreferenceGroup and one CameraSettingMenu per camera and routes every read and write
 * to the pair of the camera in use, chosen by the stored camera id, where 0 means rear. Calls must
 * come in order: inflateSetting builds the groups, createSetting wraps them in menus,
 * refreshPictureSize adds the picture size, and buildSettingMenu remakes the menu items so they
 * include it. setSetting changes a value and notifies the menu's observers, while backupSetting
 * and restoreBackupSetting override a value for a while and put it back. Subclasses supply the
 * item order.
 */
package com.lge.camera.settings;

import android.content.Context;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings of the rear and the front camera, each in its own preference file ("rear",
 * "front"), and their menus. The camera in use is the one SharedPreferenceUtil names.
 */
public abstract class SettingManager {
    /**
     * Returned by getSettingValue for a key the current group lacks, so callers get a string
     * rather than null.
     */
    private static final String TYPE_PREFERENCE_NOT_FOUND = "not found";
    protected SettingInterface mGet;
    protected CameraSettingMenu mRearSettingMenu = null;
    protected CameraSettingMenu mFrontSettingMenu = null;
    protected PreferenceGroup mRearSetting = null;
    protected PreferenceGroup mFrontSetting = null;
    protected ArrayList<String> mOrderBackCamera = new ArrayList<>();
    protected ArrayList<String> mOrderFrontCamera = new ArrayList<>();
    protected ArrayList<String> mOrderCurrentSetting = new ArrayList<>();
    /**
     * The value in use before the first override of each key, kept until restoreBackupSetting
     * removes it.
     */
    private final HashMap<String, String> mBackupValues = new HashMap<>();

    public SettingManager(SettingInterface setting) {
        mGet = setting;
    }

    protected abstract void makeSettingItemOrder();

    protected boolean isRearCamera() {
        // Read on every call, so changing the stored id switches every lookup below to the other
        // camera's group and menu.
        return SharedPreferenceUtil.getCameraId(mGet.getAppContext()) == 0;
    }

    /**
     * Builds both cameras' settings once; the picture size comes later, from the opened camera.
     */
    public void inflateSetting() {
        // Building only when null means a second call keeps the existing groups and any values
        // already loaded.
        if (mRearSetting == null) {
            mRearSetting = makePreferenceGroup("rear", true);
        }
        if (mFrontSetting == null) {
            mFrontSetting = makePreferenceGroup("front", false);
        }
    }

    private PreferenceGroup makePreferenceGroup(String name, boolean rear) {
        Context context = mGet.getAppContext();
        PreferenceGroup group = new PreferenceGroup(name);
        // Only the rear group gets flash-mode, and only the front group gets key_save_direction.
        if (rear) {
            group.putListPreference(makePreference(context, name, "flash-mode", "off",
                    new String[]{context.getString(R.string.flash_off), context.getString(R.string.flash_on), context.getString(R.string.flash_auto)},
                    new String[]{"off", "on", "auto"}));
        }
        group.putListPreference(makePreference(context, name, "key_camera_timer", "0",
                new String[]{context.getString(R.string.timer_off), context.getString(R.string.timer_3), context.getString(R.string.timer_10)},
                new String[]{"0", "3", "10"}));
        // With no entries given, makePreference uses the values themselves as the shown names.
        group.putListPreference(makePreference(context, name, "key_tag_location", "off", null, new String[]{"on", "off"}));
        if (!rear) {
            group.putListPreference(makePreference(context, name, "key_save_direction", "on", null, new String[]{"on", "off"}));
        }
        return group;
    }

    private static ListPreference makePreference(Context context, String prefName, String key, String defaultValue, String[] entries, String[] values) {
        ListPreference pref = new ListPreference(context, prefName);
        pref.setKey(key);
        // The title is the key itself, which CameraSettingMenu uses as the item name.
        pref.setTitle(key);
        pref.setEntries(entries != null ? entries : values);
        pref.setEntryValues(values);
        pref.setDefaultValue(defaultValue);
        pref.setPersist(true);
        return pref;
    }

    public void createSetting() {
        if (mRearSettingMenu == null) {
            // Must follow inflateSetting, because each menu builds its items from its group when
            // constructed.
            mRearSettingMenu = new CameraSettingMenu(mGet, mRearSetting);
        }
        if (mFrontSettingMenu == null) {
            mFrontSettingMenu = new CameraSettingMenu(mGet, mFrontSetting);
        }
    }

    /**
     * Puts the picture sizes of the camera in use into its settings.
     */
    public void refreshPictureSize() {
        PreferenceGroup group = getPrefGroup();
        Context context = mGet.getAppContext();
        ListPreference pref = isRearCamera() ? SizePrefMaker.makeRearPictureSizePreference(context, group)
                : SizePrefMaker.makeFrontPictureSizePreference(context, group);
        // A null from SizePrefMaker leaves the group as it was.
        if (pref == null) {
            return;
        }
        // The menu does not show the new preference until buildSettingMenu runs.
        group.putListPreference(pref);
    }

    public void buildSettingMenu() {
        CameraSettingMenu menu = getCameraSettingMenu();
        if (menu != null) {
            menu.build();
        }
    }

    protected CameraSettingMenu getCameraSettingMenu() {
        return isRearCamera() ? mRearSettingMenu : mFrontSettingMenu;
    }

    public PreferenceGroup getPrefGroup() {
        return isRearCamera() ? mRearSetting : mFrontSetting;
    }

    public PreferenceGroup getSetting() {
        return getPrefGroup();
    }

    private ListPreference getListPreference(String key) {
        PreferenceGroup group = getPrefGroup();
        return group == null ? null : group.getListPreference(key);
    }

    public void closeSetting() {
        if (mRearSettingMenu != null) {
            mRearSettingMenu.close();
        }
        if (mFrontSettingMenu != null) {
            mFrontSettingMenu.close();
        }
    }

    public void setSetting(String key, String value, boolean saveSetting) {
        ListPreference pref = getListPreference(key);
        if (pref == null) {
            return;
        }
        // Observers are notified even when the value is not saved, so temporary values redraw too.
        pref.setValue(value, saveSetting);
        CameraSettingMenu menu = getCameraSettingMenu();
        if (menu != null) {
            menu.notifyChanged();
        }
    }

    public String getSettingValue(String key) {
        ListPreference pref = getListPreference(key);
        return pref == null ? TYPE_PREFERENCE_NOT_FOUND : pref.getValue();
    }

    public int getSettingIndex(String key) {
        ListPreference pref = getListPreference(key);
        // A value not among the choices, which setForcedSetting can leave, gives -1.
        return pref == null ? -1 : pref.findIndexOfValue(pref.getValue());
    }

    /**
     * Drops values set without saving and takes the saved ones again.
     */
    public void setupSetting() {
        PreferenceGroup group = getPrefGroup();
        for (int i = 0; group != null && i < group.size(); i++) {
            ListPreference pref = group.getListPreference(i);
            // Passing false replaces the in-memory value without writing, so backed-up or forced
            // values are dropped for the saved ones.
            pref.setValue(pref.loadSavedValue(), false);
        }
    }

    private SettingMenuItem getMenuItem(String key) {
        CameraSettingMenu menu = getCameraSettingMenu();
        return menu == null ? null : menu.getMenuItem(key);
    }

    public void setAllSettingMenuEnable(boolean enable) {
        PreferenceGroup group = getPrefGroup();
        for (int i = 0; group != null && i < group.size(); i++) {
            // Each key is looked up in the menu; keys the menu lacks are skipped.
            setSettingMenuEnable(group.getListPreference(i).getKey(), enable);
        }
    }

    public void setSettingMenuEnable(String key, boolean enable) {
        SettingMenuItem item = getMenuItem(key);
        if (item != null) {
            item.setEnable(enable);
            getCameraSettingMenu().notifyChanged();
        }
    }

    /**
     * False for a setting the menu lacks.
     */
    public boolean getSettingMenuEnable(String key) {
        SettingMenuItem item = getMenuItem(key);
        return item != null && item.isEnable();
    }

    /**
     * True for a setting the menu lacks, since nothing keeps it from use.
     */
    public boolean isSettingMenuEnable(String key) {
        SettingMenuItem item = getMenuItem(key);
        return item == null || item.isEnable();
    }

    /**
     * Turns one choice of a setting on or off.
     */
    public void setSettingChildMenuEnable(String key, String childValue, boolean enable) {
        SettingMenuItem item = getMenuItem(key);
        // A missing item or choice leaves everything unchanged and sends no notification.
        int index = item == null ? -1 : item.getChildIndex(childValue);
        if (index >= 0) {
            item.getChild(index).setEnable(enable);
            getCameraSettingMenu().notifyChanged();
        }
    }

    public int getSelectedChildIndex(String key) {
        return getSettingIndex(key);
    }

    public boolean setSelectedChild(String key, int index, boolean saveSetting) {
        ListPreference pref = getListPreference(key);
        // The index must fall within the entry values; otherwise nothing changes and false is
        // returned.
        if (pref == null || index < 0 || index >= pref.getEntryValues().length) {
            return false;
        }
        setSetting(key, pref.getEntryValues()[index].toString(), saveSetting);
        return true;
    }

    /**
     * Keeps the value in use and sets another for now, without saving it.
     */
    public void backupSetting(String key, String value) {
        // Only the first override records a backup, so nested overrides restore the original:
        // flash "off", backed up to "on", then to "auto", restores "off".
        if (!mBackupValues.containsKey(key)) {
            mBackupValues.put(key, getSettingValue(key));
        }
        setSetting(key, value, false);
    }

    public void restoreBackupSetting(String key, boolean saveSetting) {
        // Removing the entry lets a later backupSetting record afresh; with no backup nothing
        // changes.
        String value = mBackupValues.remove(key);
        if (value != null) {
            setSetting(key, value, saveSetting);
        }
    }

    /**
     * Sets a value for now even if it is not a choice; false when there is no such setting.
     */
    public boolean setForcedSetting(String key, String value) {
        ListPreference pref = getListPreference(key);
        if (pref == null) {
            return false;
        }
        // Bypasses setSetting, so the menu's observers are not notified.
        pref.setValue(value, false);
        return true;
    }
}
