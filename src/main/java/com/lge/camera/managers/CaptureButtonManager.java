/*
 * Builds the shutter button into the camera_controls layout, plus a swap button when
 * getCamDeviceCapability(1) is true, and forwards their presses to the listener given at
 * construction. init may run more than once because it first removes any buttons an earlier call
 * added, so the layout never holds duplicates. onDestroy does the same removal. The mode, enable,
 * focus and pressed methods read the buttons as they are now and cope with their absence before
 * init or after destroy.
 */
package com.lge.camera.managers;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.ShutterButton;

/**
 * The capture buttons at the end of the screen: the large shutter button and, on a phone with
 * two cameras, the swap button above it.
 */
public class CaptureButtonManager extends ManagerInterfaceImpl {
    public static final int SHUTTER_BUTTON_LARGE = 1;
    public static final int MODE_SHUTTER = 1;
    public static final int MODE_SWAP = 2;
    /**
     * Called without a null check from each button callback, so it must be given.
     */
    private final CaptureButtonListener mListener;
    private ShutterButton mShutterButton = null;
    private ImageButton mSwapButton = null;

    public interface CaptureButtonListener {
        void onShutterLargeButtonClickListener();

        void onShutterLargeButtonFocus(boolean pressed);

        void onShutterLargeButtonLongClickListener();

        void onExtraButtonClicked(int id);
    }

    public CaptureButtonManager(ModuleInterface moduleInterface, CaptureButtonListener listener) {
        super(moduleInterface);
        mListener = listener;
    }

    @Override
    public void init() {
        ViewGroup controls = (ViewGroup) mGet.findViewById(R.id.camera_controls);
        // Without the controls container there is nowhere to put buttons, and any earlier buttons
        // are left as they were.
        if (controls == null) {
            return;
        }
        // Takes out buttons from an earlier init so they are not added twice.
        removeButtons();
        mShutterButton = new ShutterButton(getActivity(), null);
        mShutterButton.setId(R.id.shutter_button);
        mShutterButton.setImageResource(R.drawable.btn_shutter_button);
        mShutterButton.setBackground(null);
        mShutterButton.setContentDescription(getAppContext().getString(R.string.shutter));
        mShutterButton.setOnShutterButtonListener(new ShutterButton.OnShutterButtonListener() {
            public Handler getHandler() {
                return mGet.getHandler();
            }

            public void onShutterButtonClick() {
                mListener.onShutterLargeButtonClickListener();
            }

            public void onShutterButtonFocus(boolean pressed) {
                mListener.onShutterLargeButtonFocus(pressed);
            }

            public void onShutterButtonLongClick() {
                mListener.onShutterLargeButtonLongClickListener();
            }

            // A release is reported as lost focus, the same as onShutterButtonFocus(false).
            public void releaseShutterButton() {
                mListener.onShutterLargeButtonFocus(false);
            }
        });
        // -2 is WRAP_CONTENT for both sides; the rules place the shutter at the end edge, centred
        // vertically.
        RelativeLayout.LayoutParams shutterParams = new RelativeLayout.LayoutParams(-2, -2);
        shutterParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        shutterParams.addRule(RelativeLayout.CENTER_VERTICAL);
        controls.addView(mShutterButton, shutterParams);
        // When this is false, mSwapButton stays null after removeButtons, and the swap-related
        // calls skip it.
        if (mGet.getCamDeviceCapability(1)) {
            mSwapButton = new ImageButton(getActivity());
            mSwapButton.setId(R.id.quick_button_swap_camera);
            mSwapButton.setImageResource(R.drawable.btn_quickbutton_swap_button);
            mSwapButton.setBackground(null);
            // Camera id 0 gets the switch-to-front description; any other id gets switch-to-back.
            mSwapButton.setContentDescription(getAppContext().getString(mGet.getCameraId() == 0 ? R.string.switch_to_front : R.string.switch_to_back));
            mSwapButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mListener.onExtraButtonClicked(v.getId());
                }
            });
            RelativeLayout.LayoutParams swapParams = new RelativeLayout.LayoutParams(-2, -2);
            swapParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Placed above the view whose id is shutter_button, which is why the shutter gets that
            // id before it is added.
            swapParams.addRule(RelativeLayout.ABOVE, R.id.shutter_button);
            controls.addView(mSwapButton, swapParams);
        }
    }

    private void removeButtons() {
        // Each button is removed from whatever ViewGroup holds it now; a null button or one
        // without a parent is skipped.
        for (View button : new View[]{mShutterButton, mSwapButton}) {
            if (button != null && button.getParent() instanceof ViewGroup) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
        }
        mShutterButton = null;
        mSwapButton = null;
    }

    @Override
    public void onDestroy() {
        removeButtons();
    }

    /**
     * Only a focus request acts; false and the type are ignored.
     */
    public void requestShutterButtonFocus(boolean focus, int type) {
        if (focus && mShutterButton != null) {
            mShutterButton.requestFocus();
        }
    }

    /**
     * Type 1 maps to MODE_SHUTTER and every other type maps to 0.
     */
    public int getShutterButtonMode(int type) {
        return type == SHUTTER_BUTTON_LARGE ? MODE_SHUTTER : 0;
    }

    public int getExtraButtonMode(int id) {
        return id == R.id.quick_button_swap_camera ? MODE_SWAP : 0;
    }

    /**
     * The type is ignored; only the shutter's pressed state counts.
     */
    public boolean isShutterButtonPressed(int type) {
        return mShutterButton != null && mShutterButton.isPressed();
    }

    /**
     * type 1 is the shutter; the swap button follows it.
     */
    public void setButtonEnable(boolean enable, int type) {
        // The type is not read: both buttons change together, and a disabled button is drawn at
        // alpha 0.3.
        for (View button : new View[]{mShutterButton, mSwapButton}) {
            if (button != null) {
                button.setEnabled(enable);
                button.setAlpha(enable ? 1.0f : 0.3f);
            }
        }
    }
}
