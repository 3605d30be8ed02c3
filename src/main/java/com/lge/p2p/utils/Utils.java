package com.lge.p2p.utils;

import android.content.Context;

public final class Utils {
    public static final String WATCH_MANAGER_PACKAGE = "com.lge.wman";

    private Utils() {
    }

    /**
     * Whether the link runs inside the watch manager rather than another host app.
     */
    public static boolean IsWatchManager(Context context) {
        return WATCH_MANAGER_PACKAGE.equals(context.getPackageName());
    }
}
