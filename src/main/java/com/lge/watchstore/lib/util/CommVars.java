/*
 * Chooses between a development and a default download host for one fixed client-download path and
 * query string. setTestServerIfFlagFileIs checks whether a flag file exists on external storage
 * and stores the answer in a static flag, which getDownloadUrl reads later. The URL therefore
 * follows the flag only as of the latest check, and before any check it uses the default host.
 */
package com.lge.watchstore.lib.util;

import android.os.Environment;

import java.io.File;

public class CommVars {


	public static final String TAG = CommVars.class.getSimpleName();

	private static final String DEV_DOWNLOAD_HOST = "http://download-dev.example:6050";
	private static final String DEFAULT_DOWNLOAD_HOST = "http://download.example";
	/**
	 * Both hosts share this path and query, so only the scheme-and-host prefix differs between the
	 * two URLs.
	 */
	private static final String DEFAULT_DOWNLOAD_URL = "/store/client/download/clientdownload.dev?dummyvalue=1408610311962"
			+ "&countryCode=KR&ricCode=KIC&serviceCh=LGWC&createGubun=WSM";

	// set download server to dev
	private static final String SET_SERVER_FILE_PATH = "/LGWorld/set_dev_server.conf";

	private static boolean sTEST_DEVSERVER = false;

	public static void setTestServerIfFlagFileIs() {
		String strSetServerFile = Environment.getExternalStorageDirectory().getAbsolutePath() + SET_SERVER_FILE_PATH;
		// the dev server is used only while this flag file exists
		File file = new File(strSetServerFile);

		if (file.exists()) {
			sTEST_DEVSERVER = true;
		} else {
			sTEST_DEVSERVER = false;
		}

		// WsLogs.e writes even while general logging is off, so the chosen server mode is always
		// recorded.
		WsLogs.e(TAG, "LGApplication._TEST_DEVSERVER=" + String.valueOf(sTEST_DEVSERVER));
	}

	public static String getDownloadUrl() {
		StringBuilder sbDownloadUrl = new StringBuilder();

		if (sTEST_DEVSERVER) {
			sbDownloadUrl.append(DEV_DOWNLOAD_HOST).append(DEFAULT_DOWNLOAD_URL);
		} else {
			sbDownloadUrl.append(DEFAULT_DOWNLOAD_HOST).append(DEFAULT_DOWNLOAD_URL);
		}

		return sbDownloadUrl.toString();
	}
}
