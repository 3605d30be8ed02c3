package com.lge.watch.impl;

import com.lge.watch.r1.PeerLink;

/**
 * {@link PeerLink.ActivationListener} that does nothing.
 *
 */
public class DummyActivationListener implements PeerLink.ActivationListener {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivated() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDeactivated() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivationFailed() {
		// nothing to do
	}
}
