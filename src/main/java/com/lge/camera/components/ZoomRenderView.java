/*
 * Draws a zoom indicator: a square outline centred in the view with a dark 1 px offset shadow, and
 * an "x N.N" label above it. The side of the square is the zoom_window_width dimension times the
 * current zoom ratio. setZoomRatio sets that ratio, and the ratio alone decides what is drawn.
 * setZoomStep, setZoomCompensation and setZoomMaxValue keep a separate step counter that callers
 * can read back. The view starts invisible, and draw paints only while it is visible.
 */
package com.lge.camera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.Utils;

public class ZoomRenderView extends View {
    private static final int ZOOM_DEFAULT_VALUE = 90;
    private static final int ZOOM_RATIO_DIVIDER = 100;
    /**
     * Upper bound for mCurZoomValue; setZoomMaxValue can replace it at run time.
     */
    private int ZOOM_MAX_STEP = 90;
    private float ZOOM_WIDTH = 0.0f;
    private int mCurZoomValue = 0;
    private Rect mTextBounds = new Rect();
    private Paint mPaint = null;
    private Paint mShadowPaint = null;
    private RectF mRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    private RectF mShadowRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    private Paint mTextPaint = null;
    /**
     * Scale factor for the square and the value shown in the label; 1.0 draws the square at its
     * dimension size.
     */
    private float mZoomRatio = 1.0f;

    public ZoomRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        renderInitialize(context);
    }

    public ZoomRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderInitialize(context);
    }

    public ZoomRenderView(Context context) {
        super(context);
        renderInitialize(context);
    }

    private void renderInitialize(Context context) {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        // Colours are packed ARGB ints: -1 is opaque white, -12303292 is 0xFF444444 dark gray, and
        // -16777216 is opaque black for the text shadow.
        this.mPaint.setColor(-1);
        this.mPaint.setStyle(Style.STROKE);
        this.mPaint.setStrokeWidth(Utils.getPx(context, R.dimen.zoom_window_stroke_width));
        this.mShadowPaint = new Paint();
        this.mShadowPaint.setAntiAlias(true);
        this.mShadowPaint.setColor(-12303292);
        this.mShadowPaint.setStyle(Style.STROKE);
        this.mShadowPaint.setStrokeWidth(Utils.getPx(context, R.dimen.zoom_window_stroke_width));
        // Copies the outline paint, so the text keeps its white colour and anti-aliasing but is
        // filled rather than stroked.
        this.mTextPaint = new Paint(this.mPaint);
        this.mTextPaint.setStyle(Style.FILL);
        this.mTextPaint.setTextSize((float) Utils.getPx(context, R.dimen.zoom_text_size));
        this.mTextPaint.setTextAlign(Align.LEFT);
        this.mTextPaint.setShadowLayer(1.0f, 0.0f, 1.0f, -16777216);
        this.ZOOM_WIDTH = (float) Utils.getPx(context, R.dimen.zoom_window_width);
        setVisibility(INVISIBLE);
    }

    public void setZoomRatio(float ratio) {
        // Callers pass the ratio multiplied by 100; 150 becomes 1.5, which draws the square at one
        // and a half times its base width and the label as "x 1.5".
        this.mZoomRatio = ratio / ((float) ZOOM_RATIO_DIVIDER);
        CamLog.d("CameraApp", "zoom : ratio = " + this.mZoomRatio);
    }

    public int getCurZoomValue() {
        return this.mCurZoomValue;
    }

    public void setZoomStep(int value) {
        // Adds a signed step and clamps the sum to 0..ZOOM_MAX_STEP; with a max of 90, a value of
        // 85 plus 10 becomes 90, and 3 minus 5 becomes 0.
        this.mCurZoomValue += value;
        if (this.mCurZoomValue >= this.ZOOM_MAX_STEP) {
            this.mCurZoomValue = this.ZOOM_MAX_STEP;
        } else if (this.mCurZoomValue < 0) {
            this.mCurZoomValue = 0;
        }
        invalidate();
    }

    public void setZoomCompensation(int value) {
        // Replaces the counter outright, unlike setZoomStep, which adds and clamps; no redraw is
        // requested here.
        this.mCurZoomValue = value;
    }

    public void setZoomMaxValue(int value) {
        CamLog.d("CameraApp", "zoom : max value = " + value);
        this.ZOOM_MAX_STEP = value;
    }

    public void draw(Canvas canvas) {
        // 0 is View.VISIBLE; while hidden, not even super.draw runs.
        if (getVisibility() == 0) {
            int w = getWidth();
            int h = getHeight();
            float width = this.ZOOM_WIDTH * this.mZoomRatio;
            // For a 400x400 view, a base width of 100 and a ratio of 1.5, width is 150, so the
            // outline spans 125 to 275 and the shadow spans 126 to 277, one pixel lower-right and
            // one pixel wider.
            this.mShadowRect.left = ((((float) w) - width) / 2.0f) + 1.0f;
            this.mShadowRect.top = ((((float) h) - width) / 2.0f) + 1.0f;
            this.mShadowRect.right = (this.mShadowRect.left + width) + 1.0f;
            this.mShadowRect.bottom = (this.mShadowRect.top + width) + 1.0f;
            canvas.drawRoundRect(this.mShadowRect, 2.0f, 2.0f, this.mShadowPaint);
            this.mRect.left = (((float) w) - width) / 2.0f;
            this.mRect.top = (((float) h) - width) / 2.0f;
            this.mRect.right = this.mRect.left + width;
            this.mRect.bottom = this.mRect.top + width;
            canvas.drawRoundRect(this.mRect, 2.0f, 2.0f, this.mPaint);
            String strZoom = String.format("x %.1f", new Object[]{Float.valueOf(this.mZoomRatio)});
            this.mTextPaint.getTextBounds(strZoom, 0, strZoom.length(), this.mTextBounds);
            // The text is centred horizontally, and its baseline is one text height above the
            // square's top edge, which keeps the label clear of the outline.
            canvas.drawText(strZoom, (((float) w) - ((float) this.mTextBounds.width())) / 2.0f, this.mRect.top - ((float) this.mTextBounds.height()), this.mTextPaint);
            super.draw(canvas);
        }
    }
}
