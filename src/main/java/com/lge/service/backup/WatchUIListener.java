package com.lge.service.backup;

import com.lge.service.backup.util.Constants.Type;

/**
 * Passes the restore services' status changes to the restore screen while it is open, and keeps
 * the statuses for the services while it is not.
 */
public class WatchUIListener {

	private static final WatchUIListener sInstance = new WatchUIListener();

	private IWatchUIListener mListener;
	private Type mDataStatus = Type.DEFAULT;
	private Type mAppStatus = Type.DEFAULT;

	public static WatchUIListener getInstance() {
		return sInstance;
	}

	public synchronized void setListener(IWatchUIListener listener) {
		mListener = listener;
	}

	/**
	 * The screen's last statuses stay, so a disconnect after it closed still finds a restore that
	 * was running.
	 */
	public synchronized void removeListener(IWatchUIListener listener) {
		if (mListener == listener) {
			mDataStatus = listener.getDataStatus();
			mAppStatus = listener.getAppStatus();
			mListener = null;
		}
	}

	public synchronized void setStatus(Type dataStatus, Type appStatus) {
		mDataStatus = dataStatus;
		mAppStatus = appStatus;
		if (mListener != null) {
			mListener.setStatus(dataStatus, appStatus);
		}
	}

	public synchronized Type getDataStatus() {
		return mListener != null ? mListener.getDataStatus() : mDataStatus;
	}

	public synchronized Type getAppStatus() {
		return mListener != null ? mListener.getAppStatus() : mAppStatus;
	}

	public synchronized void startAppRestore() {
		if (mListener != null) {
			mListener.startAppRestore();
		}
	}
}
