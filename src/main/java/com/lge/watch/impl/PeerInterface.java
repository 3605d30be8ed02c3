package com.lge.watch.impl;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;

/**
 * This base interface defines the Peer API for both {@link PeerForAndroidWear} and {@link PeerForWman}.
 *
 */
public interface PeerInterface extends PeerLink, PeerApp {

}
