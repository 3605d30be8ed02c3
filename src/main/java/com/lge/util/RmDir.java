/*
 * Deletes one or more directory trees on a low-priority thread that the caller starts. For each
 * root, emptyDirectory deletes its contents depth first so every directory is empty before its own
 * delete, then the root itself is removed; an optional pause after each file delete spreads the
 * work out. After all roots, the optional callback runs, and failures are logged rather than
 * thrown.
 */
package com.lge.util;

import android.util.Log;

import java.io.File;

public class RmDir extends Thread {
	static final String TAG = "RmDir";
	private final File[] mRootDirs;
	private final Runnable mCallback;
	private final int mSleepMillis;

	public RmDir(File root) {
		this(root, 0);
	}

	public RmDir(File root, int sleepMillis) {
		this(root, sleepMillis, null);
	}

	public RmDir(File root, int sleepMillis, Runnable callback) {
		this(new File[] { root }, sleepMillis, callback);
	}

	public RmDir(File[] roots) {
		this(roots, 0);
	}

	public RmDir(File[] roots, int sleepMillis) {
		this(roots, sleepMillis, null);
	}

	/**
	 * Minimum priority keeps the deletion from competing with other threads; a sleepMillis of zero
	 * or less means no pause.
	 */
	public RmDir(File[] roots, int sleepMillis, Runnable callback) {
		mRootDirs = roots;
		mSleepMillis = sleepMillis;
		super.setPriority(Thread.MIN_PRIORITY);
		mCallback = callback;
	}

	@Override
	public void run() {
		for (File rootDir : mRootDirs) {
			Log.d(TAG, "start removing " + rootDir.getAbsolutePath());
			if (rootDir.exists()) {
				if (rootDir.isDirectory()) {
					try {
						emptyDirectory(rootDir);
						if (!rootDir.delete()) {
							Log.w(TAG,
									"fail to delete "
											+ rootDir.getAbsolutePath());
						} else {
							Log.v(TAG, "delete " + rootDir.getAbsolutePath());
						}

					} catch (Throwable t) {
						Log.w(TAG,
								"Unexpected throwable while removing "
										+ rootDir.getAbsolutePath(), t);
					}

				} else {
					Log.w(TAG, rootDir.getAbsolutePath()
							+ " is not a directory. ignore this operation");
				}

			} else {
				Log.w(TAG, rootDir.getAbsolutePath()
						+ " is not exit. ignore this operation");
			}
			Log.d(TAG, "finish removing " + rootDir.getAbsolutePath());
		}

		if (mCallback != null) {
			try {
				mCallback.run();
			} catch (Throwable t) {
				Log.w(TAG, "Unexpected throwable while invoking callback", t);
			}
		}
	}

	/**
	 * listFiles returns null on an I/O error or for a non-directory, which leaves that directory's
	 * contents untouched.
	 */
	private void emptyDirectory(File rootDir) {
		final File[] files = rootDir.listFiles();

		if (files != null) {
			for (final File file : files) {
				if (file.isDirectory()) {
					emptyDirectory(file);
				}
				deleteWithSleep(file);
			}
		}
	}

	private void deleteWithSleep(File file) {
		if (!file.delete()) {
			Log.w(TAG, "fail to delete " + file.getAbsolutePath());
		} else {
			Log.v(TAG, "delete " + file.getAbsolutePath());
		}

		if (mSleepMillis > 0) {
			try {
				// An interrupt only cuts the current pause short; deletion continues.
				Thread.sleep(mSleepMillis);
			} catch (InterruptedException e) {
			}
		}
	}

}
