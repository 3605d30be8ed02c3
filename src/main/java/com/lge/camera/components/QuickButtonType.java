/*
 * Holds the fixed build values that QuickButton.init reads. Only the id and enable flag are public
 * and changeable; the rest are set once here.
 */
package com.lge.camera.components;

import android.graphics.drawable.Drawable;

/**
 * How a quick button is built: its id, setting key, states (one description, drawable and click
 * message per index) and start state.
 */
public class QuickButtonType {
    public int mId;
    public boolean mEnable;
    final String mKey;
    final int mWidth;
    final int mHeight;
    final boolean mClickable;
    final boolean mFocusable;
    final int[] mDescriptionIds;
    /**
     * Its length is the number of states. The description and click-message arrays are indexed by
     * the same state.
     */
    final int[] mDrawableIds;
    final int[] mClickMessages;
    final int mIndex;
    final Drawable mBackground;
    final int mVisibility;
    final int mSelectedDrawableId;

    public QuickButtonType(int id, String key, int width, int height, boolean clickable, boolean focusable, int[] descriptionIds,
            boolean enable, int[] drawableIds, int[] clickMessages, int index, Drawable background, int visibility) {
        // Passes 0 as the selected drawable, which QuickButton treats as none.
        this(id, key, width, height, clickable, focusable, descriptionIds, enable, drawableIds, clickMessages, index, background, visibility, 0);
    }

    public QuickButtonType(int id, String key, int width, int height, boolean clickable, boolean focusable, int[] descriptionIds,
            boolean enable, int[] drawableIds, int[] clickMessages, int index, Drawable background, int visibility, int selectedDrawableId) {
        mId = id;
        mKey = key;
        mWidth = width;
        mHeight = height;
        mClickable = clickable;
        mFocusable = focusable;
        // Arrays are stored as given, not copied, so the button and any other holder share them.
        mDescriptionIds = descriptionIds;
        mEnable = enable;
        mDrawableIds = drawableIds;
        mClickMessages = clickMessages;
        // QuickButton.setIndex turns an out-of-range start index into 0.
        mIndex = index;
        mBackground = background;
        mVisibility = visibility;
        mSelectedDrawableId = selectedDrawableId;
    }
}
