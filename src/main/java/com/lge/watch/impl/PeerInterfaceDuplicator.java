package com.lge.watch.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Object that implements the Peer API switching transparently amongst its various implementations:
 * {@link PeerForAndroidWear} and {@link PeerForWman}.
 *
 * It will make sure that every Peer API call is sent to all implementations.
 *
 * Regarding returned values from API calls, simple heuristic is used for now:
 * - For "get" calls, the first value that differs from the default value is sent back.
 * - For "activated" calls, "activation" is done for all Peer objects and
 *  the result of this call is calculated as following:
 *   - If one of the peer implementations manages to activate, activation result will be "success".
 *   - If all peer implementations fail to activate, activation result will be "failure".
 */
public class PeerInterfaceDuplicator implements PeerInterface {

	private static final String T = PeerInterfaceDuplicator.class.getSimpleName();

	/**
	 * Implementations are kept in argument order. Every call fans out in this order, and the get
	 * calls use it for precedence. With no implementations, the getters return the default and
	 * isActivated is false.
	 */
	public static PeerInterface getPeerInterface(PeerInterface... implementations) {
		PeerInterfaceDuplicator pid = new PeerInterfaceDuplicator();
		pid.mImplementations.addAll(Arrays.asList(implementations));
		return pid;
	}

	Collection<PeerInterface> mImplementations = new ArrayList<PeerInterface>(2);
	/**
	 * Number of outstanding activate calls. Only the call that finds it at 0 actually activates
	 * the implementations.
	 */
	AtomicInteger activationCounter = new AtomicInteger(0);

	@Override
	public void activate(Context context, ActivationListener listener) {
		Log.d(T, "Watch Library version: 1.0.20");
		// A null listener is replaced, so the callbacks below never need null checks.
		ActivationListener activationListener = listener != null ? listener : new DummyActivationListener();
		int activationCount = activationCounter.getAndIncrement(); // returns counter value AND increments it
		// Later calls report success at once, without waiting for the first activation's outcome.
		if (activationCount != 0) {
			activationListener.onActivated();
		} else {
			new Activator(mImplementations)
					.activate(context, activationListener);
		}
	}

	/**
	 * manage the activation of an iterable collection of {@link PeerInterface} objects.
	 *
	 */
	class Activator {
		/**
		 * Guards both wait lists and mHaveBeenActivated across callbacks from different
		 * implementations.
		 */
		private final Object mLock = new Object();
		/**
		 * Implementations whose activation result is still pending. The caller's listener hears
		 * once, when this becomes empty.
		 */
		private final Collection<PeerInterface> mActivationWaitList;
		/**
		 * Implementations that must report deactivation before onDeactivated is forwarded. One
		 * that fails activation is dropped here, so it is not waited for.
		 */
		private final Collection<PeerInterface> mDeactivationWaitList;

		private transient boolean mHaveBeenActivated = false;

		Activator(Collection<PeerInterface> peerInterfaces) {
			mActivationWaitList = new ArrayList<PeerInterface>(peerInterfaces);
			mDeactivationWaitList = new ArrayList<PeerInterface>(peerInterfaces);
		}

		void activate(Context context, ActivationListener listener) {
			// Iterates over a copy because an implementation may call back inside activate.
			// Removing itself from the list there would otherwise cause a
			// ConcurrentModificationException.
			for (PeerInterface pi : new ArrayList<PeerInterface>(mActivationWaitList)) {
				pi.activate(context, new ActivatorListener(pi, listener));
			}
		}

		private class ActivatorListener implements ActivationListener {

			private final PeerInterface mPi;
			private final ActivationListener mListener;

			public ActivatorListener(PeerInterface pi, ActivationListener listener) {
				mPi = pi;
				mListener = listener;
			}

			@Override
			public void onActivated() {
				synchronized (mLock) {
					mHaveBeenActivated = true;
					// remove returns false for a repeated or unknown callback, which is then
					// ignored. The caller's listener is called outside the lock.
					if (!mActivationWaitList.remove(mPi) || !mActivationWaitList.isEmpty()) {
						return;
					}
				}
				mListener.onActivated();
			}

			@Override
			public void onDeactivated() {
				synchronized (mLock) {
					if (!mDeactivationWaitList.remove(mPi) || !mDeactivationWaitList.isEmpty()) {
						return;
					}
				}
				mListener.onDeactivated();
			}

			@Override
			public void onActivationFailed() {
				// Example with two implementations: A activates, then B fails. B's failure empties
				// the list, and since A succeeded the caller gets onActivated. Only if both fail
				// is onActivationFailed sent.
				boolean haveBeenActivated;
				synchronized (mLock) {
					mDeactivationWaitList.remove(mPi);
					if (mActivationWaitList.remove(mPi)) {
						if (mActivationWaitList.isEmpty()) {
							haveBeenActivated = mHaveBeenActivated;
						} else {	// outta here
							return;
						}
					} else { // outta here
						return;
					}
				}
				if (haveBeenActivated) {
					mListener.onActivated();
				} else {
					Log.e(T, "all Peer implementations have failed to activate.");
					activationCounter.decrementAndGet();
					mListener.onActivationFailed();
				}
			}
		}
	}

	@Override
	public void deactivate() {
		// Example: after two activate calls the counter is 2. One deactivate brings it to 1, so
		// the implementations stay active until a second deactivate. A deactivate without a prior
		// activate gives -1 and is reset to 0.
		int res = activationCounter.decrementAndGet();
		if (res == 0) {
			for (PeerInterface w : mImplementations) { w.deactivate(); }
		} else if (res < 0) {
			// Explicitly reset activation counter to 0 to restore consistency for next activation.
			activationCounter.set(0);
		}
	}

	@Override
	public boolean isActivated() {
		// True as soon as any implementation is activated.
		for (PeerInterface w : mImplementations) { if (w.isActivated()) { return true; } }
		return false;
	}

	@Override
	public boolean isConnected() {
		for (PeerInterface w : mImplementations) { if (w.isConnected()) { return true; } }
		return false;
	}

	@Override
	public void addConnectionChangeListener(ConnectionChangeListener listener) {
		for (PeerInterface w : mImplementations) { w.addConnectionChangeListener(listener); }
	}

	@Override
	public void removeConnectionChangeListener(ConnectionChangeListener listener) {
		for (PeerInterface w : mImplementations) { w.removeConnectionChangeListener(listener); }
	}

	@Override
	public void sendMessage(Bundle message) {
		for (PeerInterface w : mImplementations) { w.sendMessage(message); }
	}

	@Override
	public void sendFile(Bundle message) {
		for (PeerInterface w : mImplementations) { w.sendFile(message); }
	}

	@Override
	public void addMessageListener(MessageListener listener) {
		for (PeerInterface w : mImplementations) { w.addMessageListener(listener); }
	}

	@Override
	public void removeMessageListener(MessageListener listener) {
		for (PeerInterface w : mImplementations) { w.removeMessageListener(listener); }
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		for (PeerInterface w : mImplementations) { w.addPropertyChangeListener(listener); }
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		for (PeerInterface w : mImplementations) { w.removePropertyChangeListener(listener); }
	}

	@Override
	public void setLocalProperty(String name, int value) {
		for (PeerInterface w : mImplementations) { w.setLocalProperty(name, value); }
	}

	@Override
	public void setLocalProperty(String name, float value) {
		for (PeerInterface w : mImplementations) { w.setLocalProperty(name, value); }
	}

	@Override
	public void setLocalProperty(String name, long value) {
		for (PeerInterface w : mImplementations) { w.setLocalProperty(name, value); }
	}

	@Override
	public void setLocalProperty(String name, String value) {
		for (PeerInterface w : mImplementations) { w.setLocalProperty(name, value); }
	}

	@Override
	public int getLocalProperty(String name, int defaultValue) {
		int res;
		for (PeerInterface w : mImplementations) {
			res = w.getLocalProperty(name, defaultValue);
			// A value equal to the default cannot be told apart from "not set", so the next
			// implementation is asked. If none differs, the default is returned.
			if (res != defaultValue) { return res; }
		}
		return defaultValue;
	}

	@Override
	public float getLocalProperty(String name, float defaultValue) {
		float res;
		for (PeerInterface w : mImplementations) {
			res = w.getLocalProperty(name, defaultValue);
			if (res != defaultValue) { return res; }
		}
		return defaultValue;
	}

	@Override
	public long getLocalProperty(String name, long defaultValue) {
		long res;
		for (PeerInterface w : mImplementations) {
			res = w.getLocalProperty(name, defaultValue);
			if (res != defaultValue) { return res; }
		}
		return defaultValue;
	}

	@Override
	public String getLocalProperty(String name, String defaultValue) {
		String res;
		for (PeerInterface w : mImplementations) {
			res = w.getLocalProperty(name, defaultValue);
			// Null results are skipped, so with a null default the first non-null value wins.
			if (res == null) { continue; }
			if (!res.equals(defaultValue)) { return res; }
		}
		return defaultValue;
	}

	@Override
	public void removeLocalProperty(String name) {
		for (PeerInterface w : mImplementations) { w.removeLocalProperty(name); }
	}

	@Override
	public int getPeerProperty(String name, int defaultValue) {
		int res;
		for (PeerInterface w : mImplementations) {
			res = w.getPeerProperty(name, defaultValue);
			if (res != defaultValue) { return res; }
		}
		return defaultValue;
	}

	@Override
	public float getPeerProperty(String name, float defaultValue) {
		float res;
		for (PeerInterface w : mImplementations) {
			res = w.getPeerProperty(name, defaultValue);
			if (res != defaultValue) { return res; }
		}
		return defaultValue;
	}

	@Override
	public long getPeerProperty(String name, long defaultValue) {
		long res;
		for (PeerInterface w : mImplementations) {
			res = w.getPeerProperty(name, defaultValue);
			if (res != defaultValue) { return res; }
		}
		return defaultValue;
	}

	@Override
	public String getPeerProperty(String name, String defaultValue) {
		String res;
		for (PeerInterface w : mImplementations) {
			res = w.getPeerProperty(name, defaultValue);
			if (res == null) { continue; }
			if (!res.equals(defaultValue)) { return res; }
		}
		return defaultValue;
	}
}
