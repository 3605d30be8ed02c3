package com.lge.camera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapManagingUtil {
    private static final int JPEG_QUALITY = 95;

    /**
     * Mirrors a JPEG. The picture is stored unrotated with its orientation in EXIF, so a
     * left-right mirror of what is seen is an up-down flip of the stored pixels when the
     * orientation is 90 or 270. Returns the data unchanged when it cannot be decoded.
     */
    public static byte[] makeFlipImage(byte[] jpeg, boolean isMirror, int orientation) {
        if (jpeg == null || !isMirror) {
            return jpeg;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        Bitmap flipped = makeFlipBitmap(bitmap, orientation);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        flipped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        if (flipped != bitmap) {
            flipped.recycle();
        }
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Mirrors left-right for orientation 0 or 180, up-down for 90 or 270, a row at a time so a
     * large picture needs no second pixel array.
     */
    public static Bitmap makeFlipBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean upDown = orientation == 90 || orientation == 270;
        Bitmap flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            if (!upDown) {
                for (int left = 0, right = width - 1; left < right; left++, right--) {
                    int pixel = row[left];
                    row[left] = row[right];
                    row[right] = pixel;
                }
            }
            flipped.setPixels(row, 0, width, 0, upDown ? height - 1 - y : y, width, 1);
        }
        return flipped;
    }

    /**
     * Scales down, keeping the aspect ratio, so the bitmap fits maxWidth x maxHeight. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap resizeBitmapImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Rotates clockwise by degree; with recycle set the source is recycled once a new bitmap is
     * made.
     */
    public static Bitmap getRotatedImage(Bitmap bitmap, int degree, boolean recycle) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
