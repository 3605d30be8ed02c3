/*
 * Turns a QuickButtonType into a live button. init copies the type's id, key, size, flags and
 * state arrays, then setIndex picks the state, which sets the drawable and content description.
 * Taps advance through changeToNextIndex, which wraps at the drawable count, and setSelected swaps
 * in the selected drawable when one is given. The getters return the same arrays that the type
 * holds.
 */
package com.lge.camera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A quick button steps through its states on each tap; the index picks the drawable, the
 * description and the click message.
 */
public class QuickButton extends RotateImageButton {
    private String mKey = "";
    private int mIndex = 0;
    private int[] mDescriptionIds = new int[0];
    private int[] mDrawableIds = new int[0];
    private int[] mClickMessages = new int[0];
    private int mSelectedDrawableId = 0;

    public QuickButton(Context context) {
        this(context, null, 0);
    }

    public QuickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context, QuickButtonType type) {
        setId(type.mId);
        mKey = type.mKey;
        setLayoutParams(new ViewGroup.LayoutParams(type.mWidth, type.mHeight));
        setClickable(type.mClickable);
        setFocusable(type.mFocusable);
        mDescriptionIds = type.mDescriptionIds;
        mDrawableIds = type.mDrawableIds;
        mClickMessages = type.mClickMessages;
        mSelectedDrawableId = type.mSelectedDrawableId;
        setEnabled(type.mEnable);
        setBackground(type.mBackground);
        setVisibility(type.mVisibility);
        // Runs last so the image and description come from the arrays just set.
        setIndex(type.mIndex);
    }

    public String getKey() {
        return mKey;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * An index outside the states, such as -1 for a setting not found, shows state 0.
     */
    public void setIndex(int index) {
        // The drawable array sets the range: with 3 states, index 3 becomes 0, and with no states
        // every index becomes 0.
        mIndex = index < 0 || index >= mDrawableIds.length ? 0 : index;
        updateImage();
        if (mDescriptionIds.length > 0) {
            // A shorter description array reuses its last entry, so index 2 with two descriptions
            // reads the second one.
            setContentDescription(getContext().getString(mDescriptionIds[Math.min(mIndex, mDescriptionIds.length - 1)]));
        }
    }

    public void changeToNextIndex() {
        if (mDrawableIds.length > 0) {
            // With 3 states, index 2 wraps to 0; with no states the index is left alone.
            setIndex((mIndex + 1) % mDrawableIds.length);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateImage();
    }

    private void updateImage() {
        // The view constructor may report a state before the fields are set.
        if (mDrawableIds == null) {
            return;
        }
        // 0 means there is no selected drawable, so the state's own image stays.
        if (isSelected() && mSelectedDrawableId != 0) {
            setImageResource(mSelectedDrawableId);
        } else if (mDrawableIds.length > 0) {
            setImageResource(mDrawableIds[mIndex]);
        }
    }

    public int[] getContentDescriptionStringId() {
        return mDescriptionIds;
    }

    public int[] getDrawableIds() {
        return mDrawableIds;
    }

    public int[] getClickEventMessages() {
        return mClickMessages;
    }

    public int getSelectedDrawableId() {
        return mSelectedDrawableId;
    }
}
