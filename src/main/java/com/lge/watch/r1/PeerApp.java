/*
 * Defines the app-level contract for talking to a peer. Bundles are sent as messages or files, and
 * typed key/value properties are set and removed locally and read from either side. Registered
 * listeners hear incoming messages, send outcomes and property changes.
 */
package com.lge.watch.r1;

import android.app.Activity;
import android.os.Bundle;

public interface PeerApp {
    public void addMessageListener(MessageListener listener);
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public float getLocalProperty(String key, float defaultValue);
    public int getLocalProperty(String key, int defaultValue);
    public long getLocalProperty(String key, long defaultValue);
    public String getLocalProperty(String key, String defaultValue);
    public float getPeerProperty(String key, float defaultValue);
    public int getPeerProperty(String key, int defaultValue);
    public long getPeerProperty(String key, long defaultValue);
    public String getPeerProperty(String key, String defaultValue);
    public void removeLocalProperty(String key);
    public void removeMessageListener(MessageListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
    public void sendFile(Bundle info);
    public void sendMessage(Bundle message);
    public void setLocalProperty(String key, float value);
    public void setLocalProperty(String key, int value);
    public void setLocalProperty(String key, long value);
    public void setLocalProperty(String key, String value);

    public static final int SEND_MESSAGE_FAIL = 0;

    /**
     * Activity.RESULT_OK is -1, so success can't collide with the failure codes 100 to 102 or with
     * SEND_MESSAGE_FAIL.
     */
    public static final int RESULT_CODE_SUCCESS = Activity.RESULT_OK;
    public static final int RESULT_CODE_FAIL_DATA_ERROR = 100;
    public static final int RESULT_CODE_FAIL_TO_CREATE_FILE = 101;
    public static final int RESULT_CODE_FAIL_TO_WRITE_FILE = 102;

    public static final String KEY_FILE_URL = "com.lge.watch.KEY_FILE_URI";
    public static final String KEY_FILE_DESTINATION = "com.lge.watch.KEY_FILE_DESTINATION";

    public interface PropertyChangeListener {
        /**
         * isLocal separates changes to local properties from changes to peer properties, matching
         * the getLocal/getPeer split above.
         */
        public void onPropertyChange(boolean isLocal, String key);
    }

    /**
     * An abstract class with empty bodies rather than an interface, so a subclass overrides only
     * the callbacks it needs; onSendFailure pairs the message Bundle with an int error code.
     */
    public static abstract class MessageListener {
        public void onReceiveMessage(Bundle message) { }
        public void onSendSuccess(Bundle message) { }
        public void onSendFailure(Bundle message, int errorCode) { }
    }

    public static final String ACTION_WMAN_SERVICE = "com.lge.wman.api.r1.WmanService";
}
