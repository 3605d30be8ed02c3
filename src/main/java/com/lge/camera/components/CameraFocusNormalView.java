/*
 * Draws one focus rectangle whose stroke color follows the last state given. The view starts
 * invisible; showFocus stores the box and state and makes it visible, and hideFocus only hides it.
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
 * Draws the focus rectangle: white while focusing, green once focused, red when focus failed.
 */
public class CameraFocusNormalView extends View {
    public static final int STATE_FOCUSING = 1;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAIL = 4;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mRect = new Rect();
    private int mState = STATE_FOCUSING;

    public CameraFocusNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
        setVisibility(INVISIBLE);
    }

    public void showFocus(Rect rect, int state) {
        // Copies the values, so the caller may reuse its Rect.
        mRect.set(rect);
        mState = state;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideFocus() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is picked at draw time: any state other than STATE_SUCCESS or STATE_FAIL, such
        // as 2, draws white.
        mPaint.setColor(mState == STATE_SUCCESS ? Color.GREEN : (mState == STATE_FAIL ? Color.RED : Color.WHITE));
        canvas.drawRect(mRect, mPaint);
    }
}
