package com.lge.camera.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button whose picture and optional label turn by a degree, so that they stay upright
 * while the device turns under a fixed layout.
 */
public class RotateImageButton extends ImageButton {
    private int mDegree = 0;
    private String mText = null;
    private int mTextWrapWidth = 0;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public RotateImageButton(Context context) {
        this(context, null);
    }

    public RotateImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * The content is drawn turned back by degree; the change shows at the next draw, animated or
     * not.
     */
    public void setDegree(int degree, boolean animation) {
        int target = ((degree % 360) + 360) % 360;
        if (target == mDegree) {
            return;
        }
        mDegree = target;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        applyTextScale();
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        applyTextScale();
        invalidate();
    }

    /**
     * style is a Typeface style such as Typeface.BOLD (1).
     */
    public void setTextTypeface(int style) {
        mTextPaint.setTypeface(Typeface.defaultFromStyle(style));
        invalidate();
    }

    public void setTextScaleX(float scaleX) {
        mTextPaint.setTextScaleX(scaleX);
        invalidate();
    }

    /**
     * Narrows the label so it fits width pixels; a label that fits keeps its scale.
     */
    public void setTextScaleXwrap(int width) {
        mTextWrapWidth = width;
        applyTextScale();
        invalidate();
    }

    public void setTextStyle(String style) {
        mTextPaint.setFakeBoldText("bold".equals(style));
        invalidate();
    }

    public void setTextShadowRadius(float radius) {
        mTextPaint.setShadowLayer(radius, 0.0f, 0.0f, mTextPaint.getShadowLayerColor());
    }

    public void setTextShadowColor(int color) {
        mTextPaint.setShadowLayer(mTextPaint.getShadowLayerRadius(), 0.0f, 0.0f, color);
    }

    public Paint getTextPaint() {
        return mTextPaint;
    }

    private void applyTextScale() {
        if (mText == null || mTextWrapWidth <= 0) {
            return;
        }
        mTextPaint.setTextScaleX(1.0f);
        float width = mTextPaint.measureText(mText);
        if (width > mTextWrapWidth) {
            mTextPaint.setTextScaleX(mTextWrapWidth / width);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        canvas.save();
        canvas.rotate(-mDegree, centerX, centerY);
        super.onDraw(canvas);
        if (mText != null && mText.length() > 0) {
            float textWidth = mTextPaint.measureText(mText);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            float x = centerX - textWidth / 2.0f;
            float baseline = centerY + textHeight / 2.0f - fm.descent;
            drawTextBackground(canvas, textWidth, textHeight, getWidth(), x, centerY, baseline, fm.descent);
            canvas.drawText(mText, x, baseline, mTextPaint);
        }
        canvas.restore();
    }

    /**
     * Draws behind the label; moveIndex is the baseline and antiClipMoveOffset the descent.
     */
    protected void drawTextBackground(Canvas canvas, float textWidth, float textHeight, float paddingMax,
            float xIndex, float yIndex, float moveIndex, float antiClipMoveOffset) {
    }
}
