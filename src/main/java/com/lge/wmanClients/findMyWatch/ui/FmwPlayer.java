/*
 * Starts and stops the ring sound for FmwMainActivity.
 */
package com.lge.wmanClients.findMyWatch.ui;

public interface FmwPlayer {
	void play();

	void stop();
}
