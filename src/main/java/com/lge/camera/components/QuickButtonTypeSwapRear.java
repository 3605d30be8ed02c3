/*
 * Configures the camera-swap quick button with a single state labelled switch to back. It uses the
 * same view id, drawable and int value as the front variant and differs only in its label.
 */
package com.lge.camera.components;

import android.view.ViewGroup.LayoutParams;

import com.lge.app.remoteshutter.R;

public class QuickButtonTypeSwapRear extends QuickButtonType {

	public QuickButtonTypeSwapRear(boolean visible) {
        super(R.id.quick_button_swap_camera,
                "",
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true, false,
                new int[] {R.string.switch_to_back},
                visible,
                new int[] {R.drawable.btn_quickbutton_swap_button }, 
                new int[] {6},
                0, null, 0, 0);
	}
}
