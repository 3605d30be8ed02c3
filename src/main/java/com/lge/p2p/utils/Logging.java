/*
 * Formats each log line as Class.method() followed by the messages separated by spaces, and writes
 * it to the Android log under a settable tag. When the persistent log is on, the line is also
 * appended to a file named after the tag on external storage. The caller is found from the stack,
 * so whoever calls d, i, w or e directly is the one named.
 */
package com.lge.p2p.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The manager's log: each line names the calling class and method. With the persistent log on, lines
 * are also appended to a file on the external storage.
 */
public final class Logging {
    private static String sTag = "P2P";
    private static boolean sPersistent = false;

    private Logging() {
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void enablePersistentLog(boolean enable) {
        sPersistent = enable;
    }

    public static void d(Object... messages) {
        log(Log.DEBUG, messages);
    }

    public static void i(Object... messages) {
        log(Log.INFO, messages);
    }

    public static void w(Object... messages) {
        log(Log.WARN, messages);
    }

    public static void e(Object... messages) {
        log(Log.ERROR, messages);
    }

    private static void log(int priority, Object... messages) {
        StackTraceElement caller = null;
        // The first frame outside Logging is the caller; the frames of d, i, w, e and log are
        // skipped.
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!frame.getClassName().equals(Logging.class.getName())) {
                caller = frame;
                break;
            }
        }
        String className = caller.getClassName();
        String method = caller.getMethodName();
        StringBuilder line = new StringBuilder(className.substring(className.lastIndexOf('.') + 1))
                .append('.').append(method.substring(method.lastIndexOf('$') + 1)).append("()");
        for (Object message : messages) {
            line.append(' ').append(message);
        }
        Log.println(priority, sTag, line.toString());
        if (sPersistent) {
            File file = new File(Environment.getExternalStorageDirectory(), sTag + ".log");
            // Opens in append mode and closes after each line; a write failure is only logged.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line.append('\n').toString());
            } catch (IOException e) {
                Log.w(sTag, "persistent log: " + e);
            }
        }
    }
}
