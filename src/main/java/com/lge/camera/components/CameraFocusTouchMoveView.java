package com.lge.camera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The guide that follows a finger dragged over the preview.
 */
public class CameraFocusTouchMoveView extends ImageView {
    public CameraFocusTouchMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * x and y are the guide's top-left corner in the preview frame.
     */
    public void setFocusMovePoint(int x, int y, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        setX(x);
        setY(y);
    }
}
