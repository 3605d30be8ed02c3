/*
 * A quick button that shows the image-size label as bold, shadowed text and sizes itself from its
 * background and drawable. init styles and sets the label, then hands off to the base init.
 * setSelected and drawableStateChanged recolor the text through ColorUtil whenever the selection
 * or press state changes. setColorFilter applies the filter to the text paint as well as the
 * image.
 */
package com.lge.camera.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.ColorUtil;
import com.lge.camera.util.Utils;

public class QuickButtonImageSize extends QuickButton {

    public QuickButtonImageSize(Context context) {
        this(context, null);
    }

    public QuickButtonImageSize(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickButtonImageSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context, QuickButtonType type) {
        // The label is the image_size_rs string in upper case, and it is styled and set before
        // super.init is called.
        String sizeStr = context.getString(R.string.image_size_rs).toUpperCase();
        setSizeString(context, sizeStr);
        super.init(context, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural size is the larger of the background's and the drawable's minimum sizes in
        // each dimension, starting from zero; for example, a 40x60 background and a 50x50 drawable
        // give 50x60.
        int height = 0;
        int width = 0;
        if (getBackground() != null) {
            int backgroundWidth = getBackground().getMinimumWidth();
            int backgroundHeight = getBackground().getMinimumHeight();
            width = width < backgroundWidth ? backgroundWidth : width;
            height = height < backgroundHeight ? backgroundHeight : height;
        }

        Drawable d = getDrawable();
        if(d != null) {
            int drawableWidth = d.getMinimumWidth();
            int drawableHeight = d.getMinimumHeight();
            width = width < drawableWidth ? drawableWidth : width;
            height = height < drawableHeight ? drawableHeight : height;
        }

        int widthSize;
        int heightSize;
        // Only an EXACTLY spec replaces the natural size; AT_MOST and UNSPECIFIED both use the
        // natural size as it is.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthSize = width;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightSize = height;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        // The label is drawn with the text paint, so the filter is set there as well; otherwise
        // the text would keep its unfiltered color.
        Paint tp = getTextPaint();
        tp.setColorFilter(cf);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int color;
        // Uses item color 6 when selected and item color 2 otherwise; drawableStateChanged applies
        // the same pair but also counts a press.
        color = selected ? ColorUtil.getItemColor(6) : ColorUtil.getItemColor(2);
        setTextColor(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        
        int color;
        boolean pressed = isPressed();
        boolean selected = isSelected();
        // Either pressed or selected gives color 6; only a button that is neither gets color 2.
        if (pressed || selected) {
            color = ColorUtil.getItemColor(6);
        } else {
            color = ColorUtil.getItemColor(2);
        }
        setTextColor(color);
    }

    public void setSizeString(Context context, String str) {
        CamLog.d("CameraApp", "QuickButtonImageSize - setSizeString : " + str);
        // With a null context nothing is changed, because both dimension lookups below need it.
        if (context != null) {
            setTextColor(Color.WHITE);
            setTextShadowRadius(1.2f);
            setTextShadowColor(Color.BLACK);
            setText(str);
            int quickImageSizeTextSize = Utils.getPx(context, R.dimen.quick_button_image_size_text_size);
            setTextSize(quickImageSizeTextSize);
            // The horizontal scale is reset to 1.0 before setTextScaleXwrap is given the target
            // width from the quick_button_image_size_text_width dimension.
            setTextScaleX(1.0f);
            setTextStyle("bold");
            int quickButtonTargetWidth = Utils.getPx(context, R.dimen.quick_button_image_size_text_width);
            setTextScaleXwrap(quickButtonTargetWidth);
        }
    }
}
