/*
 * Configures the image-size quick button on the picture-size key. Both of its entries reuse the
 * same label and drawable, and the last argument adds a selected-state drawable that the flash and
 * timer types do not pass.
 */
package com.lge.camera.components;

import android.view.ViewGroup.LayoutParams;

import com.lge.app.remoteshutter.R;

public class QuickButtonTypeImageSize extends QuickButtonType {

	public QuickButtonTypeImageSize(boolean visible) {
        super(R.id.quick_button_image_size,
                "picture-size",
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true, false,
                new int[] {R.string.image_size_rs, R.string.image_size_rs},
                visible,
                new int[] {R.drawable.btn_quickbutton_image_size_button, R.drawable.btn_quickbutton_image_size_button },
                new int[] {34, 35},
                0, null, 0,
                R.drawable.btn_quickbutton_image_size_selected);
	}
}
