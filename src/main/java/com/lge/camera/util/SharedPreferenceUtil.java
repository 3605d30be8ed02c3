/*
 * Persists camera app state in the private (mode 0) "Main_CameraAppConfig" preferences file:
 * running media and DCF counters, the last thumbnail and the last picture as URI and path pairs,
 * the initial tag location and the selected camera id. Each save method opens the file, writes or
 * removes one key through an Editor and calls apply. apply updates the in-memory copy at once and
 * writes to disk in the background, so a get call right after a save already sees the new value.
 * Getters fall back to a default when a key was never written.
 */
package com.lge.camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

public class SharedPreferenceUtil {
    public static final String SETTING_PRIMARY = "Main_CameraAppConfig";
    public static final String SETTING_SECONDARY = "Secondary_CameraAppConfig";
    /**
     * Default for a missing DCF first number and for a null context in getInitialTagLocation,
     * distinct from the 0 default the other getters use.
     */
    private static final int ERROR_VALUE = -1;

    /**
     * Type 0 selects the internal counter and any other value the external one, so the key becomes
     * "media_number_internal" or "media_number_external". The count replaces the stored value
     * rather than adding to it.
     */
    public static void saveAccumulatedMediaCount(Context context, int type, long count) {
        String key;
        if (type == 0) {
            key = "internal";
        } else {
            key = "external";
        }
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = preferences.edit();
        editor.putLong(String.format("media_number_%s", new Object[]{key}), count);
        editor.apply();
        CamLog.i("CameraApp", "saved media counter = " + count);
    }

    /**
     * Reads the same key that saveAccumulatedMediaCount builds for this type, and returns 0 if
     * nothing was saved yet.
     */
    public static long getAccumulatedMediaCount(Context context, int type) {
        String key = type == 0 ? "internal" : "external";
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        return preferences.getLong(String.format("media_number_%s", new Object[]{key}), 0);
    }

    public static void saveAccumulatedDCFCount(Context context, long count) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = preferences.edit();
        // The format string has no placeholders, so the key is just the literal "dcf_count".
        editor.putLong(String.format("dcf_count", new Object[0]), count);
        editor.apply();
        CamLog.i("CameraApp", "saved counter = " + count);
    }

    public static void saveAccumulatedDCFFirstCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = preferences.edit();
        // Stored as an int, unlike the long "dcf_count"; SharedPreferences throws
        // ClassCastException if an int key is read back with getLong.
        editor.putInt(String.format("dcf_first_number", new Object[0]), count);
        editor.apply();
        CamLog.i("CameraApp", "saved counter = " + count);
    }

    public static void saveAccumulatedDCFDigit(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = preferences.edit();
        editor.putInt(String.format("dcf_digit", new Object[0]), count);
        editor.apply();
        CamLog.i("CameraApp", "saved counter = " + count);
    }

    public static long getAccumulatedDCFCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        return preferences.getLong(String.format("dcf_count", new Object[0]), 0);
    }

    /**
     * Returns ERROR_VALUE (-1) rather than 0 when no first number has been saved.
     */
    public static int getAccumulatedDCFFirstCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        return preferences.getInt(String.format("dcf_first_number", new Object[0]), ERROR_VALUE);
    }

    public static int getAccumulatedDCFDigit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        return preferences.getInt(String.format("dcf_digit", new Object[0]), 0);
    }

    /**
     * Stores the URI first and then the file path resolved from it by Utils.getRealPathFromURI. A
     * null context makes this a no-op. A null URI removes the URI key, and a null resolved path
     * removes the path key, so no stale value is left behind.
     */
    public static void saveLastThumbnail(Context context, Uri uri) {
        if (context != null) {
            saveLastThumbnailUri(context, uri);
            String path = Utils.getRealPathFromURI(context, uri);
            saveLastThumbnailPath(context, path);
        }
    }

    /**
     * Same two steps as saveLastThumbnail but writes the separate "_camera" keys, so the last
     * picture and the last thumbnail are tracked independently.
     */
    public static void saveLastPicture(Context context, Uri uri) {
        if (context != null) {
            saveLastPictureUri(context, uri);
            String path = Utils.getRealPathFromURI(context, uri);
            saveLastPicturePath(context, path);
        }
    }

    /**
     * A null uri removes the key, so getLastThumbnailUri then returns null just as if nothing had
     * ever been saved.
     */
    public static void saveLastThumbnailUri(Context context, Uri uri) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = pref.edit();
        if (uri != null) {
            editor.putString("thumbnail_uri", uri.toString());
        } else {
            editor.remove("thumbnail_uri");
        }
        editor.apply();
    }

    public static void saveLastPictureUri(Context context, Uri uri) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = pref.edit();
        if (uri != null) {
            editor.putString("thumbnail_uri_camera", uri.toString());
        } else {
            editor.remove("thumbnail_uri_camera");
        }
        editor.apply();
    }

    public static void saveLastThumbnailPath(Context context, String path) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = pref.edit();
        if (path != null) {
            editor.putString("thumbnail_path", path);
        } else {
            editor.remove("thumbnail_path");
        }
        editor.apply();
    }

    public static void saveLastPicturePath(Context context, String path) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = pref.edit();
        if (path != null) {
            editor.putString("thumbnail_path_camera", path);
        } else {
            editor.remove("thumbnail_path_camera");
        }
        editor.apply();
    }

    /**
     * Returns the stored string form, not a Uri; callers must parse it themselves and handle null
     * when nothing is stored.
     */
    public static String getLastThumbnailUri(Context context) {
        return context.getSharedPreferences(SETTING_PRIMARY, 0).getString("thumbnail_uri", null);
    }

    public static String getLastThumbnailPath(Context context) {
        return context.getSharedPreferences(SETTING_PRIMARY, 0).getString("thumbnail_path", null);
    }

    public static String getLastPictureUri(Context context) {
        return context.getSharedPreferences(SETTING_PRIMARY, 0).getString("thumbnail_uri_camera", null);
    }

    public static String getLastPicturePath(Context context) {
        return context.getSharedPreferences(SETTING_PRIMARY, 0).getString("thumbnail_path_camera", null);
    }

    /**
     * Three outcomes: -1 for a null context, 0 if no location was saved, otherwise the stored
     * value.
     */
    public static int getInitialTagLocation(Context context) {
        int initialTagLocation = ERROR_VALUE;
        if (context != null) {
            return context.getSharedPreferences(SETTING_PRIMARY, 0).getInt("initial_tag_location", 0);
        }
        return initialTagLocation;
    }

    /**
     * Does nothing when context is null.
     */
    public static void saveInitialTagLocation(Context context, int location) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(SETTING_PRIMARY, 0);
            Editor editor = pref.edit();
            editor.putInt("initial_tag_location", location);
            editor.apply();
        }
    }

    /**
     * Overwrites the stored id and logs it; getCameraId returns 0 until this has been called once.
     */
    public static void setCameraId(Context context, int id) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PRIMARY, 0);
        Editor editor = preferences.edit();
        editor.putInt("cameraId", id);
        editor.apply();
        CamLog.i("CameraApp", "setCameraId = " + id);
    }

    public static int getCameraId(Context context) {
        return context.getSharedPreferences(SETTING_PRIMARY, 0).getInt("cameraId", 0);
    }
}
