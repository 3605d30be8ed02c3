package com.lge.wman.api.r1;

import android.content.Context;

import com.lge.watch.r1.PeerLink;

/**
 * WatchLink entry points to P2P connection functions.
 */
public interface WatchLink {
    /**
     * For WebOS environment, returns a new instance.
     * 
     * @param context
     * @param packageName
     * @param listener
     * @return PeerForWatchManagerClient
     */
	public PeerForWatchManagerClient activateForWebOs(Context context, String packageName, PeerLink.ActivationListener listener);
}
