/*
 * Adds a session-event callback, with an event name and data bundle, to RemoteController's client
 * listener.
 */
package com.lge.wmanClients.notification.service;

import android.media.RemoteController;
import android.os.Bundle;

public interface IRemoteControllerUpdateListener  extends RemoteController.OnClientUpdateListener {
    void onClientSessionEvent(String eventName, Bundle data);
}
