/*
 * Configures the flash quick button on the flash-mode key with three states in a fixed order: off,
 * on and auto. Each state has its own label string, its own drawable and its own value in the
 * third int array.
 */
package com.lge.camera.components;

import android.view.ViewGroup.LayoutParams;

import com.lge.app.remoteshutter.R;

public class QuickButtonTypeFlash extends QuickButtonType {

    public QuickButtonTypeFlash(boolean visible) {
        super(R.id.quick_button_flash,
                "flash-mode",
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true, false,
                new int[] {R.string.flash_off, R.string.flash_on, R.string.flash_auto},
                visible,
                new int[] {R.drawable.btn_quickbutton_flash_off_button, R.drawable.btn_quickbutton_flash_on_button,
                        R.drawable.btn_quickbutton_flash_auto_button },
                new int[] {50, 51, 52},
                0, null, 0);
    }
}
