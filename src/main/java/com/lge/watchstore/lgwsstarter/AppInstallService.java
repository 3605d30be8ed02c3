/*
 * Downloads an APK from the URL that CommVars supplies into the public Downloads folder and
 * installs it once the download completes. Each start queues one download, records its id in
 * mDownloadMap as not yet installed, and registers completeReceiver. On a download-complete
 * broadcast the service binds to an external install service, then checks the file and its package
 * info and installs through IAutoPackageManager, or through the system installer activity when
 * there is no binding. A REMOVE_DOWNLOAD_FILE broadcast deletes the recorded downloads, opens an
 * activity chosen from the starting intent and stops the service.
 */
package com.lge.watchstore.lgwsstarter;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lge.lginstallservies.aidl.IAutoPackageManager;
import com.lge.lginstallservies.aidl.IAutoPackageObserver;
import com.lge.watchstore.lib.util.CommVars;
import com.lge.watchstore.lib.util.WsLogs;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

public class AppInstallService extends Service {

	private static final String TAG = AppInstallService.class.getSimpleName();
	public final static String REMOVE_DOWNLOAD_FILE = "com.lge.watchstore.remove_download_file";
	private final static String ORIGINAL_ACTION = "originalAction";
	private static final String FILENAME = "LGWatchStore.apk";
	/**
	 * Must name the same file that setDestinationInExternalPublicDir targets, because the code
	 * deletes, checks and parses the APK through this path rather than through the URI
	 * DownloadManager returns.
	 */
	private static final String FULL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + FILENAME;

	private DownloadManager mDownloadManager;
	private IAutoPackageManager mIPackageService = null;
	/**
	 * Maps each DownloadManager id to whether an install was already attempted; false means
	 * pending, so a later completion broadcast skips ids already set to true.
	 */
	private HashMap<Long, Boolean> mDownloadMap = new HashMap<Long, Boolean>();
	/**
	 * Kept so the REMOVE_DOWNLOAD_FILE branch can read the ORIGINAL_ACTION extra and the data of
	 * the intent that started the service.
	 */
	private Intent mReceivedIntent;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		mReceivedIntent = intent;
		WsLogs.e(TAG, "intent : " + intent);

		downloadWatchStore();
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(REMOVE_DOWNLOAD_FILE);
		// Listens for the system completion broadcast and for REMOVE_DOWNLOAD_FILE, which
		// LGWSReceiver sends.
		registerReceiver(completeReceiver, filter);

		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	private void downloadWatchStore() {

		CommVars.setTestServerIfFlagFileIs();
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		String downloadUrl = CommVars.getDownloadUrl();
		Uri Download_Uri = Uri.parse(downloadUrl);
		WsLogs.e(TAG, "Download URL : " + downloadUrl);

		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		request.setTitle(getString(R.string.watchstore_app_name));
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, FILENAME);
		// mkdirs makes the public Downloads directory if it is absent; when it already exists, the
		// call returns false without throwing.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		File file = new File(FULL_PATH);
		WsLogs.e(TAG, "file path = " + FULL_PATH);

		// A leftover copy is deleted so that the new download lands at exactly FULL_PATH;
		// otherwise DownloadManager adds a numeric suffix to the name and FULL_PATH would still
		// point at the old file.
		if (file.exists()) {
			WsLogs.e(TAG, FILENAME + " exists. It is deleted.");
			file.delete();
		}

		long refId = mDownloadManager.enqueue(request);
		// false marks the download as pending until startInstallPackager reaches it.
		mDownloadMap.put(refId, false);

	}

	/**
	 * On connect, the service stores the proxy and starts the install. On disconnect, it clears
	 * the proxy, so installWatchStore falls back to the installer activity.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mIPackageService = IAutoPackageManager.Stub.asInterface(service);
			startInstallPackager();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mIPackageService = null;
		}
	};

	/**
	 * Binds explicitly to a component in another package. If bindService returns false, the
	 * install runs at once with mIPackageService still null, so it takes the ACTION_VIEW route.
	 * Otherwise it waits for onServiceConnected.
	 */
	public void initInstallPackager() {

		Intent intent = new Intent("com.lge.oobe.install");
		ComponentName component = new ComponentName("com.lge.lginstallservies",
				"com.lge.lginstallservies.InstallService");

		intent.setComponent(component);

		boolean bindService = bindService(intent, mConnection,
				BIND_AUTO_CREATE);
		if (!bindService) {
			startInstallPackager();
		}
	}

	/**
	 * Tries to install every id still marked false. Marks are collected in tempMap and merged only
	 * after the loop, so an early return leaves that id false. Example: {7=false} gives tempMap
	 * {7=true}; after the install call the map is {7=true}, and a second completion broadcast
	 * finds nothing to do.
	 */
	public void startInstallPackager() {

		if (mDownloadMap == null) {
			WsLogs.e(TAG, "DownloadMap is null");
			return;
		}

		try {

			HashMap<Long, Boolean> tempMap = new HashMap<Long, Boolean>();

			for (long refId : mDownloadMap.keySet()) {

				if (!mDownloadMap.get(refId)) {

					tempMap.put(refId, true);
					// Used only as a success check: getUriForDownloadedFile returns null when the
					// download did not succeed. The install itself reads FULL_PATH.
					Uri uri = mDownloadManager.getUriForDownloadedFile(refId);

					if (uri == null) {
						WsLogs.e(TAG, "URI is null");
						startServiceUnavailablePopup();
						return;
					}

					File file = new File(FULL_PATH);

					if (isFileInvalid(file)) {
						WsLogs.e(TAG, "file is not exist or size is 0");
						startServiceUnavailablePopup();
						return;
					}

					Uri fileUri = Uri.fromFile(file);
					WsLogs.e(TAG, "uri.toString=" + fileUri.toString());

					PackageInstallObserver packageObserver = new PackageInstallObserver();
					PackageManager pm = getPackageManager();
					// Parses the APK on disk; null means it could not be parsed. Its versionCode
					// and packageName go to installWatchStore.
					PackageInfo pi = pm.getPackageArchiveInfo(FULL_PATH,
							PackageManager.GET_ACTIVITIES);

					if (pi == null) {

						WsLogs.e(TAG, "PackageInfo is null");
						startServiceUnavailablePopup();
						return;
					}

					installWatchStore(refId, fileUri, packageObserver, pi);
				}
			}

			mDownloadMap.putAll(tempMap);

		} catch (ConcurrentModificationException e) {

			WsLogs.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Callback that the install service invokes; it logs only when returnCode is 1, and it neither
	 * stops the service nor changes mDownloadMap.
	 */
	class PackageInstallObserver extends IAutoPackageObserver.Stub {

		@Override
		public void packageInstalled(String cmd, String packageNm,
				int version, int returnCode) {

			if (returnCode == 1) {
				WsLogs.e(TAG, "Install Success..");
			}

		}

	}

	/**
	 * Returns true unless the file exists and its length is above zero, e.g. a missing file or a
	 * 0-byte file gives true.
	 */
	private boolean isFileInvalid(File f) {

		boolean invalid = true;

		if (f.exists()) {
			long filesize = f.length();
			WsLogs.e(TAG, f.getPath() + " File Size : " + filesize);
			if (filesize > 0) {
				invalid = false;
			}
		}

		return invalid;
	}

	/**
	 * If the chosen route fails, the service removes the download through DownloadManager, which
	 * also deletes its file, and then stops itself.
	 */
	private void installWatchStore(long refId, Uri uri, PackageInstallObserver packageObserver,
			PackageInfo pi) {

		int apkVersion = pi.versionCode;
		String packageName = pi.packageName;

		if (mIPackageService != null) {

			try {

				mIPackageService.installPackageNotiOption("com.lge.watchstore",
						uri, apkVersion, packageObserver, 0, packageName, false,
						false);
			} catch (RemoteException e) {
				WsLogs.e(TAG, e.getMessage(), e);
				WsLogs.e(TAG, "Delete : " + mDownloadManager.remove(refId));
				stopSelf();
			}

		} else {
			try {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				installIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME,
						getPackageName());

				// NEW_TASK is needed because the activity is started from a Service context, which
				// has no task of its own.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
			} catch (ActivityNotFoundException e) {
				WsLogs.e(TAG, e.getMessage(), e);
				WsLogs.e(TAG, "Delete : " + mDownloadManager.remove(refId));
				stopSelf();
			}
		}
	}

	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WsLogs.e(TAG, "onReceive : " + intent.getAction());
			String action = intent.getAction();

			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

				// Without a bound install service, it binds first and the install runs in
				// onServiceConnected; otherwise it installs straight away.
				if (mIPackageService == null) {
					initInstallPackager();
				} else {
					startInstallPackager();
				}

			} else if (REMOVE_DOWNLOAD_FILE.equals(action)) {

				// Removes every recorded download with a positive id from DownloadManager,
				// deleting its file; the map entries themselves are kept.
				for (long refId : mDownloadMap.keySet()) {
					if (refId > 0) {
						mDownloadManager.remove(refId);
					}
				}

				String originalAction = mReceivedIntent.getStringExtra(ORIGINAL_ACTION);
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With no ORIGINAL_ACTION extra, a fixed implicit action is started. Otherwise the
				// original action and data are replayed explicitly at StartLGWSActivity.
				if (TextUtils.isEmpty(originalAction)) {
					i.setAction("com.lge.lgworld.action.watchstore");
				} else {
					i.setAction(originalAction);
					i.setData(mReceivedIntent.getData());
					i.setClass(AppInstallService.this, StartLGWSActivity.class);
				}

				try {
					startActivity(i);
				} catch (ActivityNotFoundException ane) {
					WsLogs.e(TAG, ane.getMessage(), ane.getCause());

					// Fallback: the launch intent of the named package, with CLEAR_TOP and
					// SINGLE_TOP bringing an existing instance forward. If there is no launch
					// intent, nothing is started.
					Intent smartWorldIntent = getPackageManager().getLaunchIntentForPackage("com.lge.lgworld");

					if (smartWorldIntent != null) {
						smartWorldIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						smartWorldIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						smartWorldIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(smartWorldIntent);
						} catch (ActivityNotFoundException anfe1) {
							WsLogs.e(TAG, ane.getMessage(), ane.getCause());
						}
					}

				}
				// Reached in every branch of the removal handling, so the service always ends
				// after it.
				stopSelf();
			}
		}
	};

	/**
	 * Starts an implicit activity for this failure and then stops the service whether or not that
	 * start worked, so no other pending id is processed.
	 */
	private void startServiceUnavailablePopup() {

		Intent i = new Intent("com.lge.watchstore.action_not_use_service");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}

		stopSelf();
	}

}
