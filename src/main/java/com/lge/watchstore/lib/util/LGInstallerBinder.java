/*
 * Binds to an external install service through an explicit component and keeps that service's
 * interface while it is connected. bindLGInstaller starts an asynchronous bind. The shared
 * mConnection callback stores the interface on connect and clears it on disconnect.
 * checkInstallPackager can report true only while that interface is set and the installed service
 * package passes a version check. unBindLGInstaller releases the same connection object.
 */
package com.lge.watchstore.lib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.lge.lginstallservies.aidl.IAutoPackageManager;

public class LGInstallerBinder {
	private Context mContext;
	private static final String TAG = LGInstallerBinder.class.getSimpleName();

	public LGInstallerBinder(Context mContext) {
		this.mContext = mContext;
	}

	private IAutoPackageManager mIPackageService;
	public ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIPackageService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mIPackageService = IAutoPackageManager.Stub.asInterface(service);
			WsLogs.i(TAG, "Bind LG Install Service");
		}
	};

	public void bindLGInstaller() {
		Intent mIntent = new Intent("com.lge.oobe.install");
		ComponentName mCn = new ComponentName("com.lge.lginstallservies", "com.lge.lginstallservies.InstallService");
		mIntent.setComponent(mCn);
		// This only requests the bind; mIPackageService stays null until onServiceConnected runs,
		// so checkInstallPackager called right after this returns false.
		mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void unBindLGInstaller() {
		// Android throws IllegalArgumentException here if this connection is not currently bound.
		mContext.unbindService(mConnection);
	}

	public boolean checkInstallPackager() {
		boolean bPmValid = false;
		if (mIPackageService != null) {
			try {
				PackageInfo pkgInfo = null;
				pkgInfo = mContext.getPackageManager().getPackageInfo("com.lge.lginstallservies", 0);
				if (pkgInfo != null) {
					// A version code of 10004 or higher counts as valid, while 10003 returns false
					// at once; a null PackageInfo counts as valid. Any exception, such as the
					// package not being installed, leaves the result false.
					if (pkgInfo.versionCode >= 10004)
						bPmValid = true;
					else
						return false;
				} else
					bPmValid = true;
			} catch (Exception e) {
				// install service package not available: not valid
			}
		}
		return bPmValid;
	}
}
