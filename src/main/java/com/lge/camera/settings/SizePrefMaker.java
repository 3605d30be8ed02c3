/*
 * Builds the persisted "picture-size" list preference for the rear or front camera from
 * configuration arrays of menu labels, picture sizes, preview sizes and on-screen preview sizes.
 * Both public builders call one private helper with the same key and title, differing only in
 * which camera's arrays they pass.
 */
package com.lge.camera.settings;

import android.content.Context;
import android.content.res.Resources;

import com.lge.app.remoteshutter.R;
import com.lge.camera.constants.ConfigurationUtil;

public class SizePrefMaker {
    public static ListPreference makeRearPictureSizePreference(Context context, PreferenceGroup group) {
        return makeSizePreference(context, group, "picture-size", R.string.image_size_rs, ConfigurationUtil.sCAMERA_MENUSTRING_REAR_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PREVIEWSIZE_REAR_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PREVIEWSIZEONSCREEN_REAR_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PICTURESIZE_REAR_DEFAULT_ITEMS);
    }

    public static ListPreference makeFrontPictureSizePreference(Context context, PreferenceGroup group) {
        return makeSizePreference(context, group, "picture-size", R.string.image_size_rs, ConfigurationUtil.sCAMERA_MENUSTRING_FRONT_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PREVIEWSIZE_FRONT_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PREVIEWSIZEONSCREEN_FRONT_SUPPORTED_ITEMS, ConfigurationUtil.sCAMERA_PICTURESIZE_FRONT_DEFAULT_ITEMS);
    }

    /**
     * Returns null when the context, group, title, labels, values or defaults are missing.
     * previewSizes and screenSizes are not checked, so either may be null.
     */
    private static ListPreference makeSizePreference(Context context, PreferenceGroup group, String settingkey, int titleId, String[] entries, String[] supportedValue, String[] previewSizes, String[] screenSizes, String[] defaults) {
        if (context == null || group == null) {
            return null;
        }
        Resources r = context.getResources();
        String title = r.getString(titleId);
        if (title == null || entries == null || supportedValue == null || defaults == null) {
            return null;
        }
        // The preference is bound to the group's shared-preference name, so its persisted value
        // lives alongside the group's other settings.
        ListPreference pref = new ListPreference(context, group.getSharedPreferenceName());
        pref.setKey(settingkey);
        pref.setTitle(title);
        pref.setMenuIconResources(null);
        pref.setSettingMenuIconResources(null);
        pref.setEntries(entries);
        pref.setEntryValues(supportedValue);
        pref.setExtraInfos(previewSizes);
        pref.setExtraInfos2(screenSizes);
        pref.setIndicatorIconResources(null);
        // Only the first defaults element is used; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        pref.setDefaultValue(defaults[0]);
        pref.setPersist(true);
        return pref;
    }
}
