package com.lge.camera.settings;

import java.util.ArrayList;

/**
 * A setting in the menu, or one of its choices; each has a shown name and a value and can be
 * turned off.
 */
public class SettingMenuItem {
    private final String mName;
    private final String mValue;
    private boolean mEnable = true;
    private final ArrayList<SettingMenuItem> mChildren = new ArrayList<>();

    public SettingMenuItem(String name, String value) {
        mName = name;
        mValue = value;
    }

    public void addChild(SettingMenuItem child) {
        mChildren.add(child);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public SettingMenuItem getChild(int index) {
        return mChildren.get(index);
    }

    /**
     * The index of the choice with this value, or -1.
     */
    public int getChildIndex(String value) {
        for (int i = 0; i < mChildren.size(); i++) {
            if (mChildren.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
