/*
 * Keeps the latest face rectangles and strokes each one in yellow while drawing is on. Both
 * setters trigger a redraw, so they can be called in any order.
 */
package com.lge.camera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rectangle around each detected face while drawing is enabled.
 */
public class CameraFocusFaceView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect[] mFaces = new Rect[0];
    private boolean mDrawEnabled = false;

    public CameraFocusFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3.0f);
        mPaint.setColor(Color.YELLOW);
    }

    public void setFaces(Rect[] faces) {
        // Null becomes an empty array so onDraw can loop without a check. The array is kept, not
        // copied, so later edits by the caller show at the next draw.
        mFaces = faces == null ? new Rect[0] : faces;
        invalidate();
    }

    public void setDrawEnabled(boolean enabled) {
        mDrawEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turning drawing off keeps the faces, so turning it back on shows the last set again.
        if (!mDrawEnabled) {
            return;
        }
        for (Rect face : mFaces) {
            canvas.drawRect(face, mPaint);
        }
    }
}
