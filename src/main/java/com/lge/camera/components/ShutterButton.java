/*
 * Turns touches on an image button into shutter events for an OnShutterButtonListener: press-state
 * changes become focus calls, taps become click calls, and a hold of 500 ms becomes a long-click
 * call. onTouch watches the gesture (ACTION_DOWN, UP, MOVE and CANCEL are 0 to 3), schedules a
 * CheckForLongPress on the listener's Handler at touch-down, and cancels it on release, on a large
 * move or on cancel. It also asks the listener to release the shutter on those last two. The
 * schedule, the cancel and every callback go through mListener, so nothing happens until
 * setOnShutterButtonListener is called.
 */
package com.lge.camera.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

public class ShutterButton extends ImageButton implements View.OnTouchListener {
    private static final int SHUTTER_LONG_DELAY = 500;
    private float mLastX = 0.0f;
    private float mLastY = 0.0f;
    private OnShutterButtonListener mListener;
    private boolean mOldPressed;
    private CheckForLongPress mPendingCheckForLongPress;
    private int mTouchSlop;

    public interface OnShutterButtonListener {
        Handler getHandler();

        void onShutterButtonClick();

        void onShutterButtonFocus(boolean z);

        void onShutterButtonLongClick();

        void releaseShutterButton();
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Double the platform slop, so a finger must travel farther than usual before the press is
        // dropped; with a scaled slop of 8 px the limit is 16 px.
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.mListener = listener;
        setOnTouchListener(this);
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // Acts only on real changes of the pressed state, so the listener is not told the same
        // state twice.
        if (pressed == this.mOldPressed) {
            return;
        }
        if (pressed) {
            callShutterButtonFocus(pressed);
        } else {
            // A press is reported at once, but the release is posted to the view's message queue
            // and so reaches the listener on a later pass.
            post(new Runnable() {
                public void run() {
                    ShutterButton.this.callShutterButtonFocus(pressed);
                }
            });
        }
        this.mOldPressed = pressed;
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (this.mListener != null) {
            this.mListener.onShutterButtonFocus(pressed);
        }
    }

    public boolean performClick() {
        boolean result = super.performClick();
        if (this.mListener != null) {
            // Removing the pending check first keeps a short tap from also firing a long click
            // after the click.
            removeLongPressCallback();
            if (isEnabled()) {
                this.mListener.onShutterButtonClick();
            }
        }
        return result;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                this.mLastX = event.getX();
                this.mLastY = event.getY();
                // Set back on every new touch so that the flag set by an earlier long press no
                // longer blocks the UP, MOVE and CANCEL cases.
                this.mHasPerformedLongPress = false;
                postCheckForLongClick(SHUTTER_LONG_DELAY);
                break;
            case 1:
                if (!this.mHasPerformedLongPress) {
                    removeLongPressCallback();
                    break;
                }
                break;
            case 2:
                float currentX = event.getX();
                float currentY = event.getY();
                // Distance is measured from the touch-down point, because mLastX and mLastY are
                // only set on ACTION_DOWN; the int cast truncates, so a 15.9 px move counts as 15
                // and stays under a 16 px slop.
                int deltaX = Math.abs((int) (this.mLastX - currentX));
                int deltaY = Math.abs((int) (this.mLastY - currentY));
                if ((deltaX >= this.mTouchSlop || deltaY >= this.mTouchSlop) && !this.mHasPerformedLongPress) {
                    removeLongPressCallback();
                    releaseShutter();
                    break;
                }
                break;
            case 3:
                if (!this.mHasPerformedLongPress) {
                    removeLongPressCallback();
                    releaseShutter();
                    break;
                }
                break;
        }
        // The result of the framework's own touch handling is returned, and that handling is what
        // leads to performClick on a tap.
        return super.onTouchEvent(event);
    }

    private void postCheckForLongClick(int delay) {
        this.mHasPerformedLongPress = false;
        // A single Runnable is reused, so removeLongPressCallback can remove exactly the instance
        // that was posted.
        if (this.mPendingCheckForLongPress == null) {
            this.mPendingCheckForLongPress = new CheckForLongPress();
        }
        if (this.mListener != null) {
            Handler handler = this.mListener.getHandler();
            // Without a listener or a Handler no long-press check is scheduled, so
            // performLongClick is never reached from this path.
            if (handler != null) {
                handler.postDelayed(this.mPendingCheckForLongPress, (long) delay);
            }
        }
    }

    private void removeLongPressCallback() {
        if (this.mPendingCheckForLongPress != null && this.mListener != null) {
            Handler handler = this.mListener.getHandler();
            if (handler != null) {
                handler.removeCallbacks(this.mPendingCheckForLongPress);
            }
        }
    }

    private void releaseShutter() {
        if (this.mListener != null) {
            this.mListener.releaseShutterButton();
        }
    }

    private boolean mHasPerformedLongPress;

    public boolean performLongClick() {
        if (this.mListener == null) {
            return false;
        }
        // True is returned even when the button is disabled, so the long-press flag is still set
        // and the later move or cancel does not release the shutter.
        if (isEnabled()) {
            this.mListener.onShutterButtonLongClick();
        }
        return true;
    }

    class CheckForLongPress implements Runnable {
        CheckForLongPress() {
        }

        public void run() {
            if (ShutterButton.this.performLongClick()) {
                ShutterButton.this.mHasPerformedLongPress = true;
            }
        }
    }
}
