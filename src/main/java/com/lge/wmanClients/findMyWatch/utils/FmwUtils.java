/*
 * Static helpers that check whether FmwMainActivity tops the newest task and whether the device
 * runs Lollipop or later.
 */
package com.lge.wmanClients.findMyWatch.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class FmwUtils {

	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the newest task is read, and its top activity's class name is matched by substring.
		ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		return componentInfo.getClassName().contains("FmwMainActivity");
	}

	public static boolean isLollipopAndOver() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
