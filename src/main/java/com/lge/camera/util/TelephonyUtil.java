package com.lge.camera.util;

import android.content.Context;
import android.media.AudioManager;

public class TelephonyUtil {
    /**
     * A voice or VoIP call holds the audio mode, so no phone permission is needed to tell.
     */
    public static boolean phoneInCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int mode = am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
