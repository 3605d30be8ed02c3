/*
 * Static helpers that read lock-screen and screen-power state from system services and adjust an
 * activity's window flags, system UI and action bar. Each method stands alone and shares no state.
 * The window and activity methods return quietly on null, while the query methods expect a
 * non-null context.
 */
package com.lge.camera.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.Window;

public class AppControlUtil {
    public static boolean getScreenLock(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        CamLog.d("CameraApp", "screen lock = " + keyguardManager.inKeyguardRestrictedInputMode());
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        CamLog.d("CameraApp", "isKeyguardSecure = " + keyguardManager.isKeyguardSecure());
        return keyguardManager.isKeyguardSecure();
    }

    public static void configureWindowFlag(Window win, boolean isSecondHomeMode) {
        // The flag is only ever added, never cleared here, so once set it stays on that window
        // even if a later call passes false.
        if (win != null && isSecondHomeMode) {
            win.addFlags(1024);
        }
    }

    public static void configureSecureFlag(Window win, boolean isSecureMode) {
        if (win == null) {
            return;
        }
        // Secure mode clears the first flag and adds the second; otherwise both are added, so the
        // second flag ends up set in either case.
        if (isSecureMode) {
            win.clearFlags(4194304);
            win.addFlags(524288);
            return;
        }
        win.addFlags(4194304);
        win.addFlags(524288);
    }

    public static void setSystemUiVisibility(Activity act) {
        if (act != null) {
            act.getWindow().getDecorView().setSystemUiVisibility(5);
        }
    }

    public static void setActionBarAnim(Activity act, boolean bAnim) {
        if (act != null) {
            try {
                ActionBar actBar = act.getActionBar();
                if (actBar != null) {
                    // The method is looked up by reflection on the bar's runtime class. If it is
                    // missing or the call fails, the exception is only logged below and the bar's
                    // animation setting is left as it was.
                    actBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", new Class[]{Boolean.TYPE}).invoke(actBar, new Object[]{Boolean.valueOf(bAnim)});
                }
            } catch (Exception e) {
                CamLog.d("CameraApp", "Exception : ", e);
            }
        }
    }

    /**
     * Returns true only when visibility actually changed; for example, show=true on a bar already
     * showing returns false without calling show().
     */
    public static boolean setActionBarVisible(Activity act, boolean show) {
        if (act != null) {
            ActionBar actBar = act.getActionBar();
            if (actBar == null) {
                return false;
            }
            if (show) {
                if (!actBar.isShowing()) {
                    actBar.show();
                    return true;
                }
            } else if (actBar.isShowing()) {
                actBar.hide();
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService("power");
        CamLog.d("CameraApp", "isScreenOn = " + pm.isScreenOn());
        return pm.isScreenOn();
    }
}
