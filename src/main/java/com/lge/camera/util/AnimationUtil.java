/*
 * Starts short fade and slide animations on views, each lasting 200 ms. The view methods do
 * nothing for a null view. The setting method instead still calls the listener's onAnimationEnd,
 * so end handling runs even when there is no layout.
 */
package com.lge.camera.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lge.camera.components.RotateLayout;

public class AnimationUtil {
    private static final long DURATION = 200;

    public static void startAlphaAnimation(View view, float fromAlpha, float toAlpha, long startOffset, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(DURATION);
        // A positive offset delays the start of the fade by that many milliseconds.
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Slides the view in from, or out to, the edge it is pinned to: the top in landscape, the end
     * in portrait.
     */
    public static void startTransAnimation(View view, boolean show, boolean landscape, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        // Show moves from one view size out (-1) to the resting place (0); hide moves the other
        // way.
        float from = show ? -1.0f : 0.0f;
        float to = show ? 0.0f : -1.0f;
        // Type 1 is Animation.RELATIVE_TO_SELF, so the values are fractions of the view's own
        // size. In landscape Y goes from -1 to 0 on show, dropping in from above. In portrait the
        // negated values make X go from 1 to 0, so the view comes in from the right.
        TranslateAnimation animation = landscape
                ? new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, from, 1, to)
                : new TranslateAnimation(1, -from, 1, -to, 1, 0.0f, 1, 0.0f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * The setting list slides from its start edge, which the RotateLayout turns with the screen.
     */
    public static void startTransAnimationForSetting(RotateLayout layout, boolean show, Animation.AnimationListener listener) {
        if (layout == null) {
            if (listener != null) {
                // The animation argument is null because no animation was made.
                listener.onAnimationEnd(null);
            }
            return;
        }
        float from = show ? -1.0f : 0.0f;
        float to = show ? 0.0f : -1.0f;
        // Unlike the portrait case above, X is not negated, so the layout slides in from its left
        // side.
        TranslateAnimation animation = new TranslateAnimation(1, from, 1, to, 1, 0.0f, 1, 0.0f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        layout.startAnimation(animation);
    }
}
