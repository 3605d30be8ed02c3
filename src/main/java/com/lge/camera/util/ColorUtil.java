package com.lge.camera.util;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Item colours by the CameraConstants.COLOR_ index: 0 black, 1 select, 2 normal, 3 disable,
 * 4 check white, 5 parent icon, 6 current setting.
 */
public class ColorUtil {
    private static final int[] ITEM_COLORS = {
            Color.BLACK, Color.rgb(0x4d, 0xc3, 0xff), Color.WHITE, Color.rgb(0x80, 0x80, 0x80),
            Color.WHITE, Color.rgb(0xcc, 0xcc, 0xcc), Color.rgb(0xff, 0xb3, 0x00)};

    public static int getItemColor(int index) {
        if (index < 0 || index >= ITEM_COLORS.length) {
            return Color.WHITE;
        }
        return ITEM_COLORS[index];
    }

    /**
     * Darkens a disabled control to about 30% of its brightness (CameraConstants.ALPHA_DISABLE).
     */
    public static ColorFilter getDimColorByAlpha() {
        return new PorterDuffColorFilter(Color.argb(179, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }
}
