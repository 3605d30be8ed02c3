package com.lge.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * The preview keeps a 4:3 picture unless a caller names another ratio.
     */
    private static final float DEFAULT_PREVIEW_RATIO = 4.0f / 3.0f;
    private static long sCheckTime = 0;
    private static int sIgnoreTouchArea = 0;

    /**
     * Milliseconds since the last mark; reset starts a new mark.
     */
    public static long interimCheckTime(boolean reset) {
        long now = SystemClock.uptimeMillis();
        long interim = sCheckTime == 0 ? 0 : now - sCheckTime;
        if (reset || sCheckTime == 0) {
            sCheckTime = now;
        }
        return interim;
    }

    public static String getUserAgent(Context context) {
        String version = "unknown";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            CamLog.w("CameraApp", "no package info", e);
        }
        return context.getPackageName() + "/" + version;
    }

    /**
     * The EXIF date-time form, "yyyy:MM:dd HH:mm:ss".
     */
    public static String getCurrentDateTime(long millis) {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * The screen in landscape terms: [0] is the long side, [1] the short side.
     */
    public static int[] getLCDsize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels)};
    }

    public static int getPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * "1440x1080" gives {1440, 1080}; null or any other form gives null.
     */
    public static int[] sizeStringToArray(String size) {
        if (size == null) {
            return null;
        }
        String[] parts = size.split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A file URI gives its path; a content URI the "_data" column of its row, or null.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            CamLog.w("CameraApp", "getRealPathFromURI failed : " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static RelativeLayout.LayoutParams getRelativeLayoutParams(Context context, int width, int height) {
        int[] size = getOrientedSize(context, width, height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size[0], size[1]);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    public static FrameLayout.LayoutParams getFrameLayoutParams(Context context, int width, int height) {
        int[] size = getOrientedSize(context, width, height);
        return new FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER);
    }

    /**
     * Sizes are given in landscape terms and turned for a portrait configuration.
     */
    private static int[] getOrientedSize(Context context, int width, int height) {
        if (isConfigureLandscape(context.getResources())) {
            return new int[]{width, height};
        }
        return new int[]{height, width};
    }

    public static void resetLayoutParameter(RelativeLayout.LayoutParams params) {
        if (params == null) {
            return;
        }
        int[] rules = params.getRules();
        for (int i = 0; i < rules.length; i++) {
            params.removeRule(i);
        }
        params.setMargins(0, 0, 0, 0);
        params.setMarginStart(0);
        params.setMarginEnd(0);
    }

    public static void clearImageViewDrawable(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    public static boolean isConfigureLandscape(Resources res) {
        return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Turns a degree relative to the current configuration into the device's degree from its
     * natural (portrait) position.
     */
    public static int restoreDegree(Resources res, int degree) {
        return isConfigureLandscape(res) ? (degree + 90) % 360 : degree % 360;
    }

    public static boolean isEqualDegree(Resources res, int degree, int target) {
        return restoreDegree(res, degree) == target;
    }

    public static void setIgnoreTouchArea(int area) {
        sIgnoreTouchArea = area;
    }

    /**
     * Touches starting within a quarter of the ignore area from a screen edge belong to the edge,
     * such as a swipe from the navigation bar.
     */
    public static boolean isIgnoreTouchEvent(Context context, int x, int y) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int edge = sIgnoreTouchArea / 4;
        return x < edge || y < edge || x > dm.widthPixels - edge || y > dm.heightPixels - edge;
    }

    /**
     * The preview is centred when the screen is wider than the default 4:3 picture.
     */
    public static boolean isPreviewCenter(Activity activity) {
        return getDefaultPreviewMargin(activity, 0) > 0;
    }

    /**
     * The margin on each side of the preview along the long side; ratio 0 means 4:3.
     */
    public static int getDefaultPreviewMargin(Activity activity, float ratio) {
        int[] lcd = getLCDsize(activity);
        float previewRatio = ratio > 0 ? ratio : DEFAULT_PREVIEW_RATIO;
        return Math.max(0, Math.round((lcd[0] - lcd[1] * previewRatio) / 2));
    }

    /**
     * The preview's end margin when it starts at the screen's start edge.
     */
    public static int getPreviewEndMargin(Activity activity, int startMargin) {
        return getDefaultPreviewMargin(activity, 0) * 2 - startMargin;
    }
}
