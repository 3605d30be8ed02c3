/*
 * Configures the timer quick button on the key_camera_timer key with three states: off, 3 and 10.
 * Each state has its own label and drawable, all three share the int value 49, and no extra
 * drawable argument is passed.
 */
package com.lge.camera.components;

import android.view.ViewGroup.LayoutParams;

import com.lge.app.remoteshutter.R;

public class QuickButtonTypeTimer extends QuickButtonType {

    public QuickButtonTypeTimer(boolean visible) {
        super(R.id.quick_button_timer,
                "key_camera_timer",
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true, false,
                new int[] { R.string.timer_off, R.string.timer_3, R.string.timer_10 }, 
                visible,
                new int[] { R.drawable.btn_quickbutton_timer_off_button,
                        R.drawable.btn_quickbutton_timer_3_button, R.drawable.btn_quickbutton_timer_10_button },
                new int[] { 49, 49, 49 },
                0, null, 0);
    }
}
