/*
 * Builds and drives the row of quick setting buttons over the camera preview. setQuickButtons
 * picks a list of button descriptors (an image-size button, plus a flash button unless the
 * caller's bit flags rule it out). It turns each descriptor into a live QuickButton that posts a
 * handler message, and lays the buttons out in an outer layout holding a generated inner layout,
 * with spacing derived from the LCD size. The descriptor list and the button list are kept in the
 * same order, and enable state is mirrored into the descriptors so refreshButtonEnable can restore
 * it. The id 100 addresses every button at once, and 101 hides only the inner layout; during a
 * configuration change or a restore the descriptors are rebuilt from the live buttons so their
 * current state survives.
 */
package com.lge.camera.managers;

import android.content.res.Configuration;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.QuickButton;
import com.lge.camera.components.QuickButtonImageSize;
import com.lge.camera.components.QuickButtonType;
import com.lge.camera.components.QuickButtonTypeFlash;
import com.lge.camera.components.QuickButtonTypeImageSize;
import com.lge.camera.util.AnimationUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.ColorUtil;
import com.lge.camera.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class QuickButtonManager extends ManagerInterfaceImpl {
    private static final int QUICK_BUTTON_COUNT_MAX = 5;
    private static final int MIN_GAP_COUNT = 2;
    /**
     * Button descriptors in display order; addButtonList creates one button per entry, so after a
     * build this list and mButtonList line up index by index.
     */
    private ArrayList<QuickButtonType> mTypeList = new ArrayList();
    private ArrayList<QuickButton> mButtonList = new ArrayList();
    /**
     * Holds references to the buttons taken by backup, put back by restore.
     */
    private ArrayList<QuickButton> mButtonListBackup = new ArrayList();
    /**
     * Per-button enable state recorded across a camera switch: 0 means no change was requested
     * since the switch began, 1 enable, -1 disable.
     */
    private SparseIntArray mButtonListInitEnabled = new SparseIntArray();
    /**
     * Layout index last applied by setLayout; only backup reads it.
     */
    private int mPresetTypeCurrent = 0;
    private int mPresetTypeBackup = 0;
    /**
     * Set while an alpha animation from setAlphaAnimation runs; one flag serves every view, so
     * when animations overlap the first one to end clears it.
     */
    private boolean mIsOnAnimation = false;

    public QuickButtonManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    /**
     * Returns the position of the button in mButtonList, or -1 when no button has that id.
     */
    public int getButtonIndex(int quickButtonId) {
        int n = -1;
        for (int i = 0; i < this.mButtonList.size(); i++) {
            if (this.mButtonList.get(i).getId() == quickButtonId) {
                return i;
            }
        }
        return n;
    }

    public QuickButton getButton(int quickButtonId) {
        if (this.mButtonList != null) {
            Iterator it = this.mButtonList.iterator();
            while (it.hasNext()) {
                QuickButton button = (QuickButton) it.next();
                if (button.getId() == quickButtonId) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first descriptor with the id, or null; setEnable and refreshButtonEnable use it
     * to store and read the remembered enabled flag.
     */
    public QuickButtonType getButtonType(int buttonId) {
        QuickButtonType buttonType_child = null;
        Iterator it = this.mTypeList.iterator();
        while (it.hasNext()) {
            QuickButtonType buttonType_parents = (QuickButtonType) it.next();
            if (buttonType_parents.mId == buttonId) {
                buttonType_child = buttonType_parents;
                break;
            }
        }
        return buttonType_child;
    }

    /**
     * Rebuilds the buttons for a layout: hides the whole row, fills the descriptor list for layout
     * 1 (rear) or 2 (front), positions the row, creates and lays out the buttons, then rotates
     * them to the current orientation. Any other layoutIndex leaves the previous descriptors in
     * place. When module check 4 fails, the buttons are built as if not for the main camera.
     */
    public void setQuickButtons(int layoutIndex, int quickButtonPlusButton, boolean isMainCam, boolean showFlashNoSupport) {
        setVisibility(100, 4, false);
        if (!this.mGet.checkModuleValidate(4)) {
            isMainCam = false;
        }
        switch (layoutIndex) {
            case 1:
                setPreviewIncludeBackKeyRearTypeList(isMainCam, quickButtonPlusButton);
                break;
            case 2:
                setPreviewIncludeBackKeyFrontTypeList(isMainCam, quickButtonPlusButton);
                break;
        }
        setLayout(layoutIndex);
        addButtons(false, showFlashNoSupport);
        setButtonDegree(getOrientationDegree(), false);
    }

    /**
     * Resets the row's RelativeLayout params, clears its start, top and bottom margins and adds
     * alignment rules that differ between landscape and portrait; presetType is only stored.
     */
    private void setLayout(int presetType) {
        LinearLayout rl = (LinearLayout) this.mGet.findViewById(R.id.quick_button_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        Utils.resetLayoutParameter(lp);
        lp.setLayoutDirection(0);
        boolean configureLandscape = Utils.isConfigureLandscape(this.mGet.getActivity().getResources());
        lp.setMarginStart(0);
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.addRule(configureLandscape ? 20 : 10);
        lp.addRule(!configureLandscape ? 21 : 10);
        rl.setLayoutParams(lp);
        this.mPresetTypeCurrent = presetType;
    }

    private void setPreviewIncludeBackKeyRearTypeList(boolean isMainCam, int quickButtonPlusButton) {
        // During a configuration change the descriptor list is kept, because addButtons then
        // rebuilds it from the live buttons; otherwise it starts again with the image-size button.
        if (!this.mGet.isConfigChanging()) {
            this.mTypeList.clear();
            this.mTypeList.add(new QuickButtonTypeImageSize(isMainCam));
            addOptionalPresetQuickButtons(isMainCam, quickButtonPlusButton, true);
        }
    }

    private void setPreviewIncludeBackKeyFrontTypeList(boolean isMainCam, int quickButtonPlusButton) {
        if (!this.mGet.isConfigChanging()) {
            this.mTypeList.clear();
            this.mTypeList.add(new QuickButtonTypeImageSize(isMainCam));
            addOptionalPresetQuickButtons(isMainCam, quickButtonPlusButton, false);
        }
    }

    /**
     * The flash descriptor is added only when the value-2 bit of quickButtonPlusButton is clear,
     * since any value passing the mask-7 test also has that bit. Example: 5 (binary 101) gives
     * 5&7=5 and 5&2=0, so flash is added; 6 gives 6&2=2, so it is not.
     */
    private void addOptionalPresetQuickButtons(boolean isMainCam, int quickButtonPlusButton, boolean isRearCamera) {
        if ((quickButtonPlusButton & 7) != 7 && (quickButtonPlusButton & 2) != 2) {
            this.mTypeList.add(new QuickButtonTypeFlash(isMainCam));
        }
    }

    /**
     * On a configuration change or restore the descriptors are first regenerated from the existing
     * buttons; otherwise the old buttons are dropped and the descriptors chosen by setQuickButtons
     * are used.
     */
    private void addButtons(boolean isRestore, boolean showFlashNoSupport) {
        if (this.mGet.isConfigChanging() || isRestore) {
            clearButtonListAndRestore();
        } else if (this.mButtonList != null) {
            this.mButtonList.clear();
        }
        addButtonList();
        makeQuickButtonLayout();
        // A restore keeps whatever visibility the views already have; a normal build shows every
        // button, or, when showFlashNoSupport is false, hides only the inner layout through id
        // 101.
        if (!isRestore) {
            if (showFlashNoSupport) {
                show(false, false, true);
            } else {
                hide(false, false, true);
            }
        }
    }

    /**
     * Replaces every descriptor with a snapshot of the matching live button, so the recreated
     * buttons keep its drawable index, enabled state, visibility and selected drawable;
     * mButtonList is then emptied for addButtonList to refill.
     */
    private void clearButtonListAndRestore() {
        if (this.mTypeList != null && this.mButtonList != null) {
            this.mTypeList.clear();
            for (int i = 0; i < this.mButtonList.size(); i++) {
                QuickButton button = this.mButtonList.get(i);
                // The index is read before updateButtonBySetting, so the snapshot keeps the index
                // the button showed rather than the one the setting now gives.
                int curDrawableIndex = button.getIndex();
                updateButtonBySetting(button);
                this.mTypeList.add(new QuickButtonType(button.getId(), button.getKey(), button.getWidth(), button.getHeight(), button.isClickable(), button.isFocusable(), button.getContentDescriptionStringId(), button.isEnabled(), button.getDrawableIds(), button.getClickEventMessages(), curDrawableIndex, button.getBackground(), button.getVisibility(), button.getSelectedDrawableId()));
            }
            this.mButtonList.clear();
        }
    }

    /**
     * Id 100 refreshes every button from settings and re-applies the orientation; any other id
     * refreshes only that button, and an unknown id does nothing.
     */
    public void updateButton(int buttonId) {
        if (buttonId == 100) {
            for (QuickButton button : this.mButtonList) {
                updateButtonBySetting(button);
            }
            setButtonDegree(getOrientationDegree(), false);
            return;
        }
        QuickButton button2 = getButton(buttonId);
        if (button2 != null) {
            updateButtonBySetting(button2);
        }
    }

    /**
     * Buttons with an empty key are enabled and skip the settings; the picture-size button gets
     * its size label instead of an index, and other keys take their index from the setting.
     * Enabled state then follows the setting's menu entry and goes through setEnable, so the
     * descriptor's flag is updated too.
     */
    private void updateButtonBySetting(QuickButton button) {
        if (button != null) {
            String key = button.getKey();
            if ("".equals(key)) {
                setEnable(button.getId(), true);
                return;
            }
            if (!"picture-size".equals(key)) {
                button.setIndex(this.mGet.getSettingIndex(key));
            } else {
                updateImageSizeButton(button);
            }
            setEnable(button.getId(), this.mGet.getSettingMenuEnable(key));
        }
    }

    /**
     * A null argument looks up the image-size button by id; a non-null button that is not an
     * image-size button is left untouched.
     */
    public void updateImageSizeButton(QuickButton button) {
        QuickButtonImageSize sizeButton = null;
        if (button != null && (button instanceof QuickButtonImageSize)) {
            sizeButton = (QuickButtonImageSize) button;
        } else if (button == null) {
            sizeButton = (QuickButtonImageSize) getButton(R.id.quick_button_image_size);
        }
        if (sizeButton != null) {
            sizeButton.setSizeString(getAppContext(), this.mGet.getCurListPrefEntry("picture-size"));
        }
    }

    /**
     * Creates one button per descriptor in list order, which keeps mButtonList aligned with
     * mTypeList; the image-size id gets the subclass that can show a size label.
     */
    private void addButtonList() {
        for (QuickButtonType buttonType : this.mTypeList) {
            QuickButton button;
            if (buttonType.mId == R.id.quick_button_image_size) {
                button = new QuickButtonImageSize(this.mGet.getAppContext());
            } else {
                button = new QuickButton(this.mGet.getAppContext());
            }
            button.init(this.mGet.getAppContext(), buttonType);
            updateButtonBySetting(button);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    QuickButton quickButton = (QuickButton) v;
                    // Clicks are ignored while the quick view animation runs, and a flash-mode
                    // click also needs the focus-state check to pass.
                    if (quickButton != null && ((!"flash-mode".equals(quickButton.getKey()) || QuickButtonManager.this.mGet.checkFocusStateForChangingSetting()) && !QuickButtonManager.this.mGet.isQuickViewAniStarted())) {
                        if (QuickButtonManager.this.mGet.getHandler() != null) {
                            // The message depends on the button's current index: with messages {A,
                            // B} and index 1, B is sent. Any queued copy is removed first, so
                            // rapid taps leave one pending message.
                            int msg = quickButton.getClickEventMessages()[quickButton.getIndex()];
                            QuickButtonManager.this.mGet.getHandler().removeMessages(msg);
                            QuickButtonManager.this.mGet.getHandler().sendEmptyMessage(msg);
                        }
                        // Only multi-state buttons, with more than one drawable and more than one
                        // description, advance to the next state and show as selected.
                        if (quickButton.getDrawableIds().length > 1 && quickButton.getContentDescriptionStringId().length > 1) {
                            quickButton.changeToNextIndex();
                            quickButton.setSelected(true);
                        }
                    }
                }
            });
            this.mButtonList.add(button);
        }
    }

    /**
     * Rebuilds the view tree: the outer layout holds a new inner layout first. With several
     * buttons the inner layout holds a start margin plus every button but the last, each followed
     * by a gap, while the last button and an end margin sit in the outer layout. Example with
     * three buttons: inner gets margin, b1, gap, b2, gap (five views); outer gets inner, b3, end
     * margin.
     */
    protected void makeQuickButtonLayout() {
        LinearLayout oldInnerLayout = (LinearLayout) this.mGet.findViewById(R.id.quick_button_inner_layout);
        if (oldInnerLayout != null) {
            oldInnerLayout.removeAllViews();
        }
        LinearLayout in_rl = new LinearLayout(getAppContext());
        in_rl.setId(R.id.quick_button_inner_layout);
        LinearLayout rl = (LinearLayout) this.mGet.findViewById(R.id.quick_button_layout);
        if (rl != null) {
            rl.removeAllViews();
            if (this.mButtonList != null && this.mButtonList.size() != 0) {
                RelativeLayout buttonHolder = null;
                LinearLayout.LayoutParams buttonParams = null;
                int in_count = 0;
                // The gap size depends on the current button count, so mButtonList must be filled
                // before this call; the row's thickness comes from the module's setting margin.
                int margin = getQuickButtonMargin();
                int buttonHeight = this.mGet.getSettingMargin();
                View startMarginView = new View(getAppContext());
                LinearLayout.LayoutParams startMarginParams = new LinearLayout.LayoutParams(getQuickButtonStartMargin(), buttonHeight);
                if (this.mButtonList.size() > 1) {
                    in_rl.addView(startMarginView, in_count, startMarginParams);
                    in_count++;
                }
                for (int i = 0; i < this.mButtonList.size(); i++) {
                    buttonHolder = new RelativeLayout(getAppContext());
                    ViewGroup.MarginLayoutParams holderParams = new ViewGroup.MarginLayoutParams(-2, -2);
                    buttonHolder.setGravity(17);
                    buttonHolder.addView(this.mButtonList.get(i), holderParams);
                    // The tag carries the button id so setArrowBackground can find this holder.
                    buttonHolder.setTag(Integer.valueOf(this.mButtonList.get(i).getId()));
                    buttonParams = new LinearLayout.LayoutParams(-2, buttonHeight);
                    if (this.mButtonList.size() > 1) {
                        // All buttons but the last go into the inner layout, each followed by a gap
                        if (i != this.mButtonList.size() - 1) {
                            in_rl.addView(buttonHolder, in_count, buttonParams);
                            in_count++;
                            View gapView = new View(getAppContext());
                            LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(margin, buttonHeight);
                            in_rl.addView(gapView, in_count, gapParams);
                            in_count++;
                        }
                    } else if (this.mButtonList.size() == 1) {
                        // A single button is centered between two weighted spacers
                        View leadingView = new View(getAppContext());
                        LinearLayout.LayoutParams leadingParams = new LinearLayout.LayoutParams(-1, buttonHeight, 1.0f);
                        in_rl.addView(leadingView, in_count, leadingParams);
                        in_count++;
                        in_rl.addView(buttonHolder, in_count, buttonParams);
                        in_count++;
                        View trailingView = new View(getAppContext());
                        LinearLayout.LayoutParams trailingParams = new LinearLayout.LayoutParams(-1, buttonHeight, 1.0f);
                        in_rl.addView(trailingView, in_count, trailingParams);
                        in_count++;
                    }
                }
                // After the loop, buttonHolder and buttonParams still refer to the last button,
                // which is how it reaches the outer layout below.
                int count = 0;
                rl.addView(in_rl, count);
                count++;
                if (this.mButtonList.size() > 1) {
                    // The last button stays in the outer layout
                    rl.addView(buttonHolder, count, buttonParams);
                    count++;
                    View endMarginView = new View(getAppContext());
                    LinearLayout.LayoutParams endMarginParams = new LinearLayout.LayoutParams(margin, buttonHeight);
                    rl.addView(endMarginView, count, endMarginParams);
                }
                CamLog.d("CameraApp", "mButtonList size = " + this.mButtonList.size() + " innerViewCount=" + in_count + " outterViewCount=" + count);
            }
        }
    }

    /**
     * Subtracts five button widths from the LCD's second dimension and returns a sixth of the
     * rest, rounded. Example: 1920 px and 200 px buttons give (1920 - 1000) / 6 = 153.33, so 153.
     */
    protected int getQuickButtonStartMargin() {
        int quickButtonHeight = Utils.getPx(getAppContext(), R.dimen.quick_button_item_width);
        int lcdHeight = Utils.getLCDsize(getAppContext())[1];
        return Math.round(((float) (lcdHeight - (quickButtonHeight * 5))) / 6.0f);
    }

    /**
     * Subtracts the buttons and two start margins from the LCD's second dimension and splits the
     * rest over one gap for two buttons or n - 1 gaps for more. Example: 1920 px, 200 px buttons,
     * start margin 153 and three buttons give (1920 - 600 - 306) / 2 = 507. With zero or one
     * button it returns half of what remains after one button. This uses quick_button_item_size
     * while the start margin uses quick_button_item_width.
     */
    protected int getQuickButtonMargin() {
        int quickButtonHeight = Utils.getPx(getAppContext(), R.dimen.quick_button_item_size);
        int lcdHeight = Utils.getLCDsize(getAppContext())[1];
        int buttonCount = this.mButtonList.size();
        int startMargin = getQuickButtonStartMargin();
        int margin;
        int gapCount = Math.max(buttonCount - 1, 2);
        if (buttonCount > 1) {
            if (buttonCount == 1) {
                gapCount = 2;
            } else if (buttonCount == 2) {
                gapCount = 1;
            }
            margin = Math.round(((float) ((lcdHeight - (quickButtonHeight * buttonCount)) - (startMargin * 2))) / ((float) gapCount));
        } else {
            margin = Math.round(((float) (lcdHeight - quickButtonHeight)) / 2.0f);
        }
        return margin;
    }

    /**
     * While module check 4 fails, which the log ties to a camera switch, the request is only
     * recorded for onCameraSwitchingEnd and no view changes. Otherwise disabled buttons also get
     * the dim color filter. Id 100 changes every button but leaves descriptor flags alone; a
     * single id also stores the flag in its descriptor for refreshButtonEnable.
     */
    public void setEnable(int quickButtonId, boolean isEnable) {
        if (!this.mGet.checkModuleValidate(4)) {
            this.mButtonListInitEnabled.put(quickButtonId, isEnable ? 1 : -1);
            CamLog.d("CameraApp", "Exit enable because camera is switching");
        } else if (quickButtonId == 100) {
            if (this.mButtonList != null) {
                for (QuickButton button : this.mButtonList) {
                    button.setEnabled(isEnable);
                    if (isEnable) {
                        button.clearColorFilter();
                    } else {
                        button.setColorFilter(ColorUtil.getDimColorByAlpha());
                    }
                }
            }
        } else {
            QuickButton button2 = getButton(quickButtonId);
            if (button2 != null) {
                button2.setEnabled(isEnable);
                if (isEnable) {
                    button2.clearColorFilter();
                } else {
                    button2.setColorFilter(ColorUtil.getDimColorByAlpha());
                }
            }
            QuickButtonType buttonType = getButtonType(quickButtonId);
            if (buttonType != null) {
                buttonType.mEnable = isEnable;
            }
        }
    }

    /**
     * Id 100 applies the pressed state to every button; other ids affect one button and are
     * ignored if absent.
     */
    public void setPressed(int quickButtonId, boolean isPressed) {
        if (quickButtonId == 100) {
            for (QuickButton button : this.mButtonList) {
                button.setPressed(isPressed);
            }
            return;
        }
        QuickButton button2 = getButton(quickButtonId);
        if (button2 != null) {
            button2.setPressed(isPressed);
        }
    }

    /**
     * Id 100 applies the selected state to every button; other ids affect one button and are
     * ignored if absent.
     */
    public void setSelected(int quickButtonId, boolean isSelected) {
        if (quickButtonId == 100) {
            for (QuickButton button : this.mButtonList) {
                button.setSelected(isSelected);
            }
            return;
        }
        QuickButton button2 = getButton(quickButtonId);
        if (button2 != null) {
            button2.setSelected(isSelected);
        }
    }

    /**
     * Passing false disables and dims buttons without touching the remembered descriptor flags;
     * passing true restores each button to its remembered flag. For id 100 the loop pairs
     * mTypeList and mButtonList by index, so it relies on both lists having the same order and
     * length, as addButtonList leaves them.
     */
    public void refreshButtonEnable(int quickButtonId, boolean isEnable) {
        if (quickButtonId == 100) {
            if (this.mButtonList.size() != 0) {
                for (int i = 0; i < this.mTypeList.size(); i++) {
                    QuickButtonType buttonType = this.mTypeList.get(i);
                    QuickButton button = this.mButtonList.get(i);
                    if (buttonType != null && button != null) {
                        boolean enable;
                        if (isEnable) {
                            enable = buttonType.mEnable;
                        } else {
                            enable = false;
                        }
                        button.setEnabled(enable);
                        if (enable) {
                            button.clearColorFilter();
                        } else {
                            button.setColorFilter(ColorUtil.getDimColorByAlpha());
                        }
                    }
                }
                return;
            }
            return;
        }
        QuickButton button2 = getButton(quickButtonId);
        QuickButtonType buttonType2 = getButtonType(quickButtonId);
        if (button2 != null && buttonType2 != null) {
            boolean enable2;
            if (isEnable) {
                enable2 = buttonType2.mEnable;
            } else {
                enable2 = false;
            }
            button2.setEnabled(enable2);
            if (enable2) {
                button2.clearColorFilter();
            } else {
                button2.setColorFilter(ColorUtil.getDimColorByAlpha());
            }
        }
    }

    /**
     * Id 100 sets the same index on every button; other ids affect one button and are ignored if
     * absent.
     */
    public void setButtonIndex(int quickButtonId, int index) {
        if (quickButtonId == 100) {
            for (QuickButton button : this.mButtonList) {
                button.setIndex(index);
            }
            return;
        }
        QuickButton button2 = getButton(quickButtonId);
        if (button2 != null) {
            button2.setIndex(index);
        }
    }

    public boolean isOnAnimation() {
        return this.mIsOnAnimation;
    }

    /**
     * The view is made invisible before the animation starts; when it ends, a fade-in from alpha 0
     * leaves it visible and any other start alpha leaves it gone.
     */
    private void setAlphaAnimation(final View v, final float startAlpha, final float endAlpha, long startOffset) {
        if (v != null) {
            v.setVisibility(4);
            AnimationUtil.startAlphaAnimation(v, startAlpha, endAlpha, startOffset, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    QuickButtonManager.this.mIsOnAnimation = true;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (v != null) {
                        v.clearAnimation();
                        v.setVisibility(Float.compare(startAlpha, 0.0f) == 0 ? 0 : 8);
                        QuickButtonManager.this.mIsOnAnimation = false;
                    }
                }
            });
        }
    }

    /**
     * Ids 100 and 101 target the whole outer layout, other ids one button; if the controls layout,
     * the row or the button is missing, nothing changes.
     */
    public void setVisibility(int quickButtonId, int visibility, boolean needAnimation) {
        View layout = this.mGet.findViewById(R.id.camera_controls);
        View view = null;
        if (layout != null) {
            View quickButtonLayout = layout.findViewById(R.id.quick_button_layout);
            if (quickButtonLayout != null) {
                if (quickButtonId == 100 || quickButtonId == 101) {
                    view = quickButtonLayout;
                } else {
                    view = getButton(quickButtonId);
                }
                if (view == null) {
                    CamLog.d("CameraApp", "cannot find view");
                    return;
                }
                view.clearAnimation();
                // Showing id 100 also makes every button visible; for other ids the row is made
                // visible first so the target can appear. The fade-in runs only when the target is
                // not already visible.
                if (visibility == 0) {
                    if (quickButtonId == 100) {
                        for (QuickButton button : this.mButtonList) {
                            button.setVisibility(visibility);
                        }
                    } else if (quickButtonLayout.getVisibility() != 0) {
                        quickButtonLayout.setVisibility(visibility);
                    }
                    if (view.getVisibility() != 0) {
                        if (needAnimation) {
                            setAlphaAnimation(view, 0.0f, 1.0f, 200);
                        } else {
                            view.setVisibility(visibility);
                        }
                    }
                } else if (quickButtonId == 101) {
                    if (!(this.mGet.getCameraState() == 6 || this.mGet.getCameraState() == 7 || this.mGet.getCameraState() == 5)) {
                        view.setVisibility(0);
                    }
                    View innerLayout = layout.findViewById(R.id.quick_button_inner_layout);
                    if (innerLayout != null) {
                        innerLayout.setVisibility(visibility);
                    }
                } else if (needAnimation) {
                    setAlphaAnimation(view, 1.0f, 0.0f, 200);
                } else {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Shows every button first; with isSlide, show picks whether the inner layout or the whole row
     * slides in.
     */
    public void show(boolean needAnimation, boolean isSlide, boolean show) {
        setVisibility(100, 0, needAnimation);
        if (isSlide) {
            if (show) {
                AnimationUtil.startTransAnimation(this.mGet.findViewById(R.id.quick_button_inner_layout), true, Utils.isConfigureLandscape(this.mGet.getAppContext().getResources()), null);
                return;
            }
            AnimationUtil.startTransAnimation(this.mGet.findViewById(R.id.quick_button_layout), true, Utils.isConfigureLandscape(this.mGet.getAppContext().getResources()), null);
        }
    }

    /**
     * show selects id 101, hiding only the inner layout, or id 100 for the whole row; with isSlide
     * the same part slides out.
     */
    public void hide(boolean needAnimation, boolean isSlide, boolean show) {
        setVisibility(show ? 101 : 100, 4, needAnimation);
        if (isSlide) {
            if (show) {
                AnimationUtil.startTransAnimation(this.mGet.findViewById(R.id.quick_button_inner_layout), false, Utils.isConfigureLandscape(this.mGet.getAppContext().getResources()), null);
                return;
            }
            AnimationUtil.startTransAnimation(this.mGet.findViewById(R.id.quick_button_layout), false, Utils.isConfigureLandscape(this.mGet.getAppContext().getResources()), null);
        }
    }

    /**
     * Stores references to the current buttons, not copies, along with the layout index, for
     * restore.
     */
    public void backup() {
        this.mPresetTypeBackup = this.mPresetTypeCurrent;
        this.mButtonListBackup.clear();
        for (QuickButton button : this.mButtonList) {
            this.mButtonListBackup.add(button);
        }
    }

    /**
     * Puts the backed-up buttons back, re-applies their layout and recreates buttons from
     * snapshots of them via addButtons(true). That path neither shows nor hides the row, so
     * showFlashNoSupport has no effect here.
     */
    public void restore(boolean showFlashNoSupport) {
        this.mButtonList.clear();
        for (QuickButton button : this.mButtonListBackup) {
            this.mButtonList.add(button);
        }
        setLayout(this.mPresetTypeBackup);
        addButtons(true, showFlashNoSupport);
        setButtonDegree(getOrientationDegree(), false);
    }

    /**
     * Re-applies the preset only when buttons exist, so after onPauseBefore empties the list a
     * configuration change does nothing here; the second argument is true when the setting menu is
     * hidden.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (!isButtonListEmpty()) {
            this.mGet.setQuickButtonByPreset(true, !this.mGet.isSettingMenuVisible());
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Buttons are deselected and re-enabled before the list is cleared, since afterwards id 100
     * reaches no button.
     */
    public void onPauseBefore() {
        setSelected(100, false);
        setEnable(100, true);
        this.mButtonList.clear();
        super.onPauseBefore();
    }

    /**
     * Disables all buttons, then marks each current id with 0; setEnable calls made while
     * switching overwrite the mark with 1 or -1.
     */
    public void onCameraSwitchingStart() {
        CamLog.d("CameraApp", "Disable buttons because start changing");
        setEnable(100, false);
        this.mButtonListInitEnabled.clear();
        for (QuickButton button : this.mButtonList) {
            this.mButtonListInitEnabled.put(button.getId(), 0);
        }
        super.onCameraSwitchingStart();
    }

    /**
     * Ids holding 0 or 1, including ids never recorded since SparseIntArray returns 0 for them,
     * end enabled; -1 ends disabled. If module check 4 still fails here, setEnable only records
     * again.
     */
    public void onCameraSwitchingEnd() {
        CamLog.d("CameraApp", "Enable buttons because end changing");
        for (QuickButton button : this.mButtonList) {
            int previousState = this.mButtonListInitEnabled.get(button.getId());
            boolean z = previousState == 0 || previousState == 1;
            setEnable(button.getId(), z);
        }
        super.onCameraSwitchingEnd();
    }

    public boolean isButtonListEmpty() {
        if (this.mButtonList.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Rotates each button to the degree; every rebuild calls it so new buttons match the current
     * orientation.
     */
    private void setButtonDegree(int degree, boolean showAnimation) {
        for (QuickButton button : this.mButtonList) {
            button.setDegree(degree, showAnimation);
        }
    }

    /**
     * Skips the call when there are no buttons.
     */
    public void setRotateDegree(int degree, boolean showAnimation) {
        if (this.mButtonList != null && this.mButtonList.size() != 0) {
            setButtonDegree(degree, showAnimation);
        }
    }

    /**
     * With is_empty_all_background true, the holder tagged with id_button_view gets the arrow
     * background and every other child, including untagged spacers, the line background; with
     * false every child gets the empty icon. The outer loops start at 1 because child 0 is the
     * inner layout itself.
     */
    public void setArrowBackground(int id_button_view, boolean is_empty_all_background) {
        LinearLayout rl = (LinearLayout) this.mGet.findViewById(R.id.quick_button_layout);
        LinearLayout in_rl = (LinearLayout) this.mGet.findViewById(R.id.quick_button_inner_layout);
        if (rl != null && in_rl != null) {
            int count = rl.getChildCount();
            int in_count = in_rl.getChildCount();
            int i;
            View view;
            View view2;
            if (is_empty_all_background) {
                for (i = 0; i < in_count; i++) {
                    view = in_rl.getChildAt(i);
                    if (view != null) {
                        Integer id = (Integer) view.getTag();
                        if (id == null || id.intValue() != id_button_view) {
                            view.setBackgroundResource(R.drawable.camera_setting_1depth_bg_line);
                        } else {
                            view.setBackgroundResource(R.drawable.camera_setting_1depth_bg_arrow);
                        }
                    }
                }
                for (i = 1; i < count; i++) {
                    view2 = rl.getChildAt(i);
                    if (view2 != null) {
                        Integer idOut = (Integer) view2.getTag();
                        if (idOut == null || idOut.intValue() != id_button_view) {
                            view2.setBackgroundResource(R.drawable.camera_setting_1depth_bg_line);
                        } else {
                            view2.setBackgroundResource(R.drawable.camera_setting_1depth_bg_arrow);
                        }
                    }
                }
                return;
            }
            for (i = 0; i < in_count; i++) {
                view = in_rl.getChildAt(i);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.cam_icon_empty);
                }
            }
            for (i = 1; i < count; i++) {
                view2 = rl.getChildAt(i);
                if (view2 != null) {
                    view2.setBackgroundResource(R.drawable.cam_icon_empty);
                }
            }
        }
    }
}
