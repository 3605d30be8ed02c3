/*
 * Stand-in for LG's install service (com.lge.lginstallservies/.InstallService): it has the system's
 * package installer install the package file that it is given, and calls the caller's observer back
 * once the system has added the package.
 */
package stubs.lginstall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.lginstallservies.aidl.IAutoPackageManager;
import com.lge.lginstallservies.aidl.IAutoPackageObserver;

/**
 * Starts listening for the named package's added or replaced broadcast, then starts the system
 * installer; on that broadcast the observer gets success, whatever the flags, showNoti or isUpdate
 * arguments say.
 */
public class InstallService extends Service {
	private static final String TAG = "InstallService";
	static final int INSTALL_SUCCEEDED = 1;

	private final IAutoPackageManager.Stub mBinder = new IAutoPackageManager.Stub() {
		@Override
		public void installPackageNotiOption(String installerPackageName, Uri packageUri, final int versionCode,
				final IAutoPackageObserver observer, int flags, final String packageName, boolean showNoti,
				boolean isUpdate) {
			IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			added.addAction(Intent.ACTION_PACKAGE_REPLACED);
			added.addDataScheme("package");
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (!packageName.equals(intent.getData().getSchemeSpecificPart())) {
						return;
					}
					unregisterReceiver(this);
					try {
						observer.packageInstalled("install", packageName, versionCode, INSTALL_SUCCEEDED);
					} catch (RemoteException e) {
						Log.e(TAG, "observer gone", e);
					}
				}
			}, added);
			startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE, packageUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, installerPackageName));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
