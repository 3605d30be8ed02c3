/*
 * Works through the bitmap pixel by pixel. Each output pixel maps back to a source pixel, whose
 * luma and shared chroma pair are combined with fixed-point integer coefficients. The whole result
 * is written with one setPixels call.
 */
package com.lge.camera.util;

import android.graphics.Bitmap;

/**
 * NV21 (yuv420sp) preview frames to ARGB bitmaps, in Java under the name of the missing native
 * converter. A bitmap smaller than the frame is filled by nearest-neighbour sampling.
 */
public class YuvToBitmapJNI {
    public static void yuv420spToBitmap(Bitmap bitmap, byte[] yuv, int width, int height) {
        // An NV21 frame needs width * height luma bytes plus half as many chroma bytes; a 4x2
        // frame needs 8 + 4 = 12.
        if (bitmap == null || yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return;
        }
        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();
        int frameSize = width * height;
        int[] pixels = new int[outWidth * outHeight];
        for (int oy = 0; oy < outHeight; oy++) {
            // A 320-row bitmap over a 480-row frame reads rows 0, 1, 3, 4 and so on.
            int y = oy * height / outHeight;
            int uvRow = frameSize + (y >> 1) * width;
            for (int ox = 0; ox < outWidth; ox++) {
                int x = ox * width / outWidth;
                int luma = Math.max((yuv[y * width + x] & 0xff) - 16, 0);
                // Each V,U pair is shared by two neighbouring pixels, so the column is rounded
                // down to even; V comes first in NV21.
                int uvIndex = uvRow + (x & ~1);
                int v = (yuv[uvIndex] & 0xff) - 128;
                int u = (yuv[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * luma;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Clamping keeps each sum within 18 bits. The shifts then take bits 10 to 17 of
                // each: r << 6 moves them to 16 to 23, g >> 2 to 8 to 15 and b >> 10 to 0 to 7.
                pixels[oy * outWidth + ox] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
