package com.lge.camera.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child turned clockwise by 0, 90, 180 or 270 degrees; at 90 and 270 the child gets
 * this layout's height as its width and the other way round.
 */
public class RotateLayout extends ViewGroup {
    private int mDegree = 0;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateLayout(int degree) {
        int target = ((degree % 360) + 360) % 360;
        if (target != mDegree) {
            mDegree = target;
            requestLayout();
        }
    }

    private boolean isSideways() {
        return mDegree == 90 || mDegree == 270;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            setMeasuredDimension(resolveSize(0, widthSpec), resolveSize(0, heightSpec));
            return;
        }
        if (isSideways()) {
            measureChild(child, heightSpec, widthSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthSpec), resolveSize(child.getMeasuredWidth(), heightSpec));
        } else {
            measureChild(child, widthSpec, heightSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthSpec), resolveSize(child.getMeasuredHeight(), heightSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        child.layout(0, 0, width, height);
        child.setPivotX(0);
        child.setPivotY(0);
        child.setRotation(mDegree);
        switch (mDegree) {
            case 90:
                child.setTranslationX(height);
                child.setTranslationY(0);
                break;
            case 180:
                child.setTranslationX(width);
                child.setTranslationY(height);
                break;
            case 270:
                child.setTranslationX(0);
                child.setTranslationY(width);
                break;
            default:
                child.setTranslationX(0);
                child.setTranslationY(0);
                break;
        }
    }
}
