/*
 * Builds a Peer API object that fans each call out to PeerForWman and PeerForAndroidWear.
 */
package com.lge.watch.impl;

import com.lge.watch.androidwear.PeerForAndroidWear;
import com.lge.watch.wman.PeerForWman;

public class PeerInterfaceFactory {

	public static PeerInterface create() {
		return PeerInterfaceDuplicator.getPeerInterface(new PeerForWman(), new PeerForAndroidWear());
	}
}
