/*
 * ImageView that draws a bottom-up fill by clipping its image to the fraction mCurs/mMax of its
 * height.
 */
package com.lge.camera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BarProgress extends ImageView {
    public static final int FORWARD = 0;
    public static final int REVERSE = 1;
    public final String TAG = "CameraApp";
    private int mCurs = 0;
    private int mHeight = 0;
    private int mMax = 90;
    private int mWidth = 0;

    public BarProgress(Context context) {
        super(context);
    }

    public BarProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int value) {
        this.mMax = value;
    }

    public void setProgress(int value) {
        // Values above the maximum are clamped to it; values below zero are not checked.
        if (value > this.mMax) {
            value = this.mMax;
        }
        this.mCurs = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.mWidth = getWidth();
        this.mHeight = getHeight();
        // With height 300, mCurs 45 and mMax 90 this gives 150, so the clip spans y 150 to 300 and
        // only the lower half is drawn.
        float angle = this.mHeight * ((float) this.mCurs / this.mMax);
        canvas.clipRect(0.0f, this.mHeight - angle, this.mWidth, this.mHeight);
        super.onDraw(canvas);
    }
}
