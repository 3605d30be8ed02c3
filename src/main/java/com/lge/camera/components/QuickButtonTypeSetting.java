/*
 * Configures the settings quick button with an empty key and two states labelled open settings and
 * close settings. Both states share one expand drawable, and the last argument supplies the
 * pressed-state drawable.
 */
package com.lge.camera.components;

import android.view.ViewGroup.LayoutParams;

import com.lge.app.remoteshutter.R;

public class QuickButtonTypeSetting extends QuickButtonType {

    public QuickButtonTypeSetting(boolean visible) {
        super(R.id.quick_button_setting,
                "",
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true, false,
                new int[] { R.string.open_settings, R.string.close_settings },
                visible,
                new int[] { R.drawable.btn_quickbutton_setting_expand_button,
                        R.drawable.btn_quickbutton_setting_expand_button },
                new int[] { 30, 32 },
                0, null, 0,
                R.drawable.btn_quickbutton_setting_expand_pressed);
    }
}
