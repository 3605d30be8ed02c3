package com.lge.camera.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {
    private static final AudioManager.OnAudioFocusChangeListener sFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            CamLog.d("CameraApp", "onAudioFocusChange : " + focusChange);
        }
    };

    /**
     * Takes transient audio focus for a capture, so music pauses under the shutter, and gives it
     * back afterwards.
     */
    public static void setAudioFocus(Context context, boolean focus) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (focus) {
            am.requestAudioFocus(sFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(sFocusListener);
        }
    }
}
