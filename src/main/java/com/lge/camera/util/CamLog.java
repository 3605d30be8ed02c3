package com.lge.camera.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Camera log helper. Debug and verbose lines are written only while logging is on; warnings and
 * errors always are. Lines logged away from the UI thread carry the thread name.
 */
public class CamLog {
    private static boolean sLogOn = true;
    private static int sUiThreadHashCode = 0;

    /**
     * Logging stays on for a debuggable build or when the tag is made loggable at DEBUG.
     */
    public static void setLogOn(Context context) {
        if (context != null) {
            sLogOn = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    || Log.isLoggable("CameraApp", Log.DEBUG);
        }
    }

    public static void setUiThreadHashCode(int hashCode) {
        sUiThreadHashCode = hashCode;
    }

    private static String mark(String msg) {
        Thread thread = Thread.currentThread();
        if (sUiThreadHashCode == 0 || thread.hashCode() == sUiThreadHashCode) {
            return msg;
        }
        return "[" + thread.getName() + "] " + msg;
    }

    public static void d(String tag, String msg) {
        if (sLogOn) {
            Log.d(tag, mark(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLogOn) {
            Log.d(tag, mark(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogOn) {
            Log.i(tag, mark(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (sLogOn) {
            Log.v(tag, mark(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, mark(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, mark(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, mark(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, mark(msg), tr);
    }
}
