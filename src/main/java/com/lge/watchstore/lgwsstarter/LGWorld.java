/*
 * Application object that creates an LGInstallerBinder at process start and asks it to bind. On
 * onTerminate, it unbinds only when checkInstallPackager returns true.
 */
package com.lge.watchstore.lgwsstarter;

import android.app.Application;

import com.lge.watchstore.lib.util.LGInstallerBinder;
import com.lge.watchstore.lib.util.WsLogs;

public class LGWorld extends Application {

	private static final String TAG = LGWorld.class.getSimpleName();

	private LGInstallerBinder mBinder;

	@Override
	public void onCreate() {

		super.onCreate();
		mBinder = new LGInstallerBinder(this);
		mBinder.bindLGInstaller();

	}

	@Override
	public void onTerminate() {

		WsLogs.i(TAG, "===========================================");
		WsLogs.i(TAG, "APPLICATION STATUS : onTerminate");
		WsLogs.i(TAG, "===========================================");

		// The null check covers a binder that was never created.
		if (mBinder != null && mBinder.checkInstallPackager()) {
			mBinder.unBindLGInstaller();
		}

		super.onTerminate();
	}

}
