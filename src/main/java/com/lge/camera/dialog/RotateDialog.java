package com.lge.camera.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.RotateLayout;

/**
 * A dialog drawn inside the camera's window, over a cover that takes every touch, so that it can
 * turn with the device while the window stays put.
 */
public class RotateDialog {
    protected CamDialogInterface mGet;
    protected boolean mDoNotShowAgain = false;
    private FrameLayout mCover = null;
    private RotateLayout mRotateLayout = null;

    public RotateDialog(CamDialogInterface function) {
        mGet = function;
    }

    /**
     * Hides the title and the button row of a rotate_dialog layout as asked.
     */
    public void setView(View v, boolean noTitle, boolean noButtons) {
        setVisible(v.findViewById(R.id.title_text), !noTitle);
        setVisible(v.findViewById(R.id.ok_button), !noButtons);
        setVisible(v.findViewById(R.id.cancel_button), !noButtons);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void create(View v) {
        create(v, false, false);
    }

    /**
     * Shows v over the preview. With backCoverTouch a tap beside the dialog calls
     * doBackCoverTouch; a progress dialog leaves the preview undimmed.
     */
    public void create(View v, final boolean backCoverTouch, boolean progress) {
        Activity activity = mGet.getActivity();
        mCover = new FrameLayout(activity);
        mCover.setBackgroundColor(progress ? Color.TRANSPARENT : Color.argb(153, 0, 0, 0));
        mCover.setClickable(true);
        mCover.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (backCoverTouch && event.getAction() == MotionEvent.ACTION_UP) {
                    doBackCoverTouch();
                }
                return true;
            }
        });
        mRotateLayout = new RotateLayout(activity);
        mRotateLayout.addView(v);
        mCover.addView(mRotateLayout, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mCover, new FrameLayout.LayoutParams(-1, -1));
        setDegree(mGet.getOrientationDegree());
        mGet.onDialogShowing();
    }

    protected void doBackCoverTouch() {
    }

    /**
     * Removes the dialog and tells the host.
     */
    public void onDismiss() {
        if (mCover != null) {
            ViewGroup parent = (ViewGroup) mCover.getParent();
            if (parent != null) {
                parent.removeView(mCover);
            }
            mCover = null;
            mRotateLayout = null;
        }
        mGet.onDialogDismiss();
    }

    /**
     * Adds a check box under the message; its state is kept in mDoNotShowAgain.
     */
    public void setCheckBox(View v, boolean show) {
        View message = v.findViewById(android.R.id.text1);
        if (!show || message == null || !(message.getParent() instanceof ViewGroup)) {
            return;
        }
        CheckBox checkBox = new CheckBox(v.getContext());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mDoNotShowAgain = checked;
            }
        });
        ViewGroup parent = (ViewGroup) message.getParent();
        parent.addView(checkBox, parent.indexOfChild(message) + 1);
    }

    public void setOneButtonLayout(View v, boolean oneButton) {
        setVisible(v.findViewById(R.id.cancel_button), !oneButton);
    }

    /**
     * Turns the dialog back against a device turned degree clockwise.
     */
    public void setDegree(int degree) {
        if (mRotateLayout != null) {
            mRotateLayout.rotateLayout(360 - degree);
        }
    }
}
