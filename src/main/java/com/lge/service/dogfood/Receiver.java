/*
 * Receives a gzip-compressed tar of diagnostic data on external storage and hands its contents to
 * the com.lge.dogfooding app by starting an activity. onCreate first requires that package at
 * versionCode requiredVersion or higher; if it is missing or older, a blocking notice is shown
 * instead. Otherwise onCreate clears the extraction folder and unpacks the archive named by the
 * path extra. It then reads appinfo.txt into the parallel app arrays, sorts the extracted files
 * into image and other URIs, and sends them. readPackgesList and makeListToSend fill the fields
 * that sendIntent reads, so they must run before it.
 */
package com.lge.service.dogfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;

public class Receiver extends Activity {
	/**
	 * Built from the external storage root for each instance. Extraction, listing and cleanup all
	 * use this folder.
	 */
	final String TARGET_DIRTECTORY = Environment.getExternalStorageDirectory() + "/dogfood/extracted/";
	final String SERVICE_TAG = "dogfood";
	final String APPINFO_TXT = TARGET_DIRTECTORY +"appinfo.txt";
	final String DOGFOODING_PACKAGE_NAME = "com.lge.dogfooding";
	final int requiredVersion = 1206;

	/**
	 * Parallel arrays filled from appinfo.txt, one index per app entry. They stay null when that
	 * file is absent.
	 */
	String [] m_appName;
	String [] m_appVersion;
	String [] m_packageName;
	int m_forgoundAppIdx = 0;

	/**
	 * .bmp files go to m_bmpFile. Every other top-level entry goes to m_fileUri, including
	 * appinfo.txt and any subfolders.
	 */
	Uri [] m_fileUri;
	Uri [] m_bmpFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = intent.getAction();

		Log.d(SERVICE_TAG, "Receiver action: " + action);
		Log.d(SERVICE_TAG, "Receiver TARGET_DIRTECTORY : " + TARGET_DIRTECTORY);

		// The activity stays open until the dialog's OK is pressed.
		if (!isInstalledApplication(DOGFOODING_PACKAGE_NAME)) {
			NoticeSimple(getString(R.string.needDogFoodingApp));
			return;
		}

		if(!isVersionOk(DOGFOODING_PACKAGE_NAME)) {
			NoticeSimple(getString(R.string.needLatestVersion));
			return;
		}

		// Removes files left by an earlier run, so makeListToSend sees only this archive's
		// contents. This runs for any action that passes the checks.
		DeleteDir(TARGET_DIRTECTORY);

		if (action.equals("com.lge.service.dogfood.ACTION_REPORTING_DOGFOOD")){

			String path = intent.getStringExtra("path");

			Log.d(SERVICE_TAG, "Receiver action path: " + path);

			// The extra is taken as relative to external storage, and new File(storageDir, path)
			// joins the two.
			path="/"+path;
			path.replace(" ", "");

			File storageDir = Environment.getExternalStorageDirectory();
			File tarFile = new File(storageDir, path);
			// Canonical resolution folds .. segments, so a path such as ../other fails this check
			// and the activity closes without sending anything.
			if (!isInsideDirectory(storageDir, tarFile)) {
				Log.d(SERVICE_TAG, "Receiver path outside storage: " + path);
				this.finish();
				return;
			}
			// UnTar only logs its failures, so the steps below still run on whatever was
			// extracted.
			UnTar(tarFile, TARGET_DIRTECTORY);

			// If appinfo.txt is malformed, the exception is printed and the arrays may be sent
			// null or partly filled.
			try {
				readPackgesList(APPINFO_TXT);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			makeListToSend(TARGET_DIRTECTORY);

			sendIntent();

			// Only the archive is removed. The extracted files remain for the sent URIs until the
			// next run clears them.
			tarFile.delete();
		}

		this.finish();
	}

	/**
	 * Adding the separator to the base stops siblings that only share the prefix; for example,
	 * base /storage/x rejects /storage/xy/a. The base itself also fails, and an IOException counts
	 * as outside.
	 */
	private boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes files recursively but leaves the folder and its subfolders in place. A missing or
	 * unlistable folder is logged and ignored.
	 */
	private void DeleteDir(String strDirectoryPath) {
        File file = new File(strDirectoryPath);
        File[] childFileList = file.listFiles();

        if (childFileList == null) {
    		Log.d(SERVICE_TAG, "DeleteDir: childFileList error"+ strDirectoryPath);
            return;
        }
        for (File childFile : childFileList) {
    		Log.d(SERVICE_TAG, "DeleteDir: childFile "+ childFile.getPath());

            if (childFile.isDirectory()) {
            	DeleteDir(childFile.getAbsolutePath());
            } else {
            	childFile.delete();
            }
        }
    }

	/**
	 * The new-task and clear-task flags start the target in a fresh task. These extra keys are the
	 * contract with the receiving activity, so renaming them breaks the hand-off.
	 */
	private void sendIntent() {
		Intent intent = new Intent();
		intent.setAction("com.lge.dogfooding.ACTION_WEARABLE_DOGFOOD");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Bundle extra = new Bundle();

		extra.putStringArray("wearable_package_list", m_packageName);
		extra.putStringArray("wearable_appname_list", m_appName);
		extra.putStringArray("wearable_version_list", m_appVersion);
		extra.putInt("wearable_foreground_app_idx", m_forgoundAppIdx);
		extra.putParcelableArray("attached_file", m_fileUri);
		extra.putParcelableArray("attached_image", m_bmpFile);

		Log.d(SERVICE_TAG, "sendIntent: " + intent.toString());
		intent.putExtras(extra);

		startActivity(intent);
	}

	/**
	 * Makes two passes over the top-level listing. The first counts .bmp and other entries to size
	 * the arrays; the second fills them in the same order. For example, a.bmp, log.txt and
	 * appinfo.txt give one image URI and two file URIs. A null listing leaves both fields
	 * unchanged.
	 */
	private void makeListToSend(String dir) {
		File f = new File(dir);
		File [] allFiles = f.listFiles();
		//first calculate count of file
		int i=0, j=0, k=0;
		if ( allFiles != null ) {
			for (i=0; i<allFiles.length; i++) {
				if (allFiles[i].getName().endsWith(".bmp")) {
					j++;
				} else {
					k++;
				}
			}

			m_fileUri = new Uri[k];
			m_bmpFile = new Uri[j];

			Log.d(SERVICE_TAG, "makeListToSend f:" + f.toString() + "allFiles len : " + allFiles.length + " j:" + j + " k:" + k);

			j = k = 0;

			for (i=0; i<allFiles.length; i++) {
				if (allFiles[i].getName().endsWith(".bmp")) {
					m_bmpFile[j++] = Uri.fromFile(allFiles[i]);
				} else {
					m_fileUri[k++] = Uri.fromFile(allFiles[i]);
				}
			}
		}
	}

	private boolean makeSureFileExist(String file) {
		File f = new File(file);

		boolean isFile = f.isFile();

		return isFile;
	}

	/**
	 * Expects a foregroundApp string and a packageList array of objects with title, version and
	 * id. The foreground index is the last entry whose id equals foregroundApp, or 0 if none does.
	 */
	private void readPackgesList(String filePath) throws JSONException {
		if (!makeSureFileExist(filePath)) {
			Log.d(SERVICE_TAG, "readPackgesList action path: " + filePath);
			return;
		}

		String file = readFile(filePath);
		Log.d(SERVICE_TAG, "readPackgesList string: " + file.toString());

		JSONObject obj = new JSONObject(file);
		String foreApp = obj.getString("foregroundApp");

		JSONArray appList = obj.getJSONArray("packageList");

		int len = appList.length();

		m_forgoundAppIdx = 0;

		m_appName = new String [len];
		m_appVersion = new String [len];
		m_packageName = new String [len];

		for (int i = 0; i < len; ++i) {
			JSONObject o = appList.getJSONObject(i);

			m_appName[i] = o.getString("title");
			m_appVersion[i] = o.getString("version");
			m_packageName[i] = o.getString("id");

			if (foreApp.equals(m_packageName[i])) {
				m_forgoundAppIdx = i;
			}
		}
	}
	/**
	 * Reads the whole file with one read call into a buffer sized from its length, then decodes it
	 * as UTF-8. A missing file or any exception returns null.
	 */
	private String readFile(String pathFile) {
		File file = new File(pathFile);

		if (file!= null && file.exists()) {
			try {
			      FileInputStream fis = new FileInputStream(file);
			      byte[] buffer = new byte[(int)file.length()];
			      fis.read(buffer);
			      fis.close();
			      return new String(buffer, "UTF-8");
			  } catch (Exception e) {
			      e.printStackTrace();
			      return null;
			  }
		} else {
			return null;
		}

	}

	/**
	 * The package counts as absent only when getApplicationInfo throws NameNotFoundException.
	 */
	private boolean isInstalledApplication(String packageName) {

		PackageManager pkgManager = getPackageManager();

		try {
			pkgManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Passes only when the installed versionCode is at least requiredVersion. A missing package
	 * fails.
	 */
	private boolean isVersionOk(String packageName) {
	    PackageInfo pInfo = null;

		try {
			pInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		int versionCode = pInfo.versionCode;

		Log.d(SERVICE_TAG, "isVersionOk: " + versionCode + " requiredVersion: " + requiredVersion);

		if (versionCode >= requiredVersion)
			return true;
		else
			return false;
	}

	/**
	 * Decodes the file as gzip, then as tar. The destination is created if absent, and the stream
	 * is closed even on failure. I/O errors are logged, not thrown.
	 */
	private void UnTar(final File tarFile, final String strDestDir) {
		try {
			Log.d(SERVICE_TAG, "UnTar dest dir: " + strDestDir+ " src file " + tarFile.toString());

			TarInputStream tis = new TarInputStream(new BufferedInputStream(
					new GZIPInputStream(new FileInputStream(tarFile))));

			File destDir = new File(strDestDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
				Log.d(SERVICE_TAG, "UnTar: dir1" + destDir.isDirectory());
			}
			Log.d(SERVICE_TAG, "UnTar: dir2" + destDir.isDirectory());

			try {
				untarInternal(tis, strDestDir);
			} finally {
				tis.close();
			}
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
			Log.d(SERVICE_TAG, "FileNotFoundException " + tarFile.toString());
		} catch (final IOException ioe) {
			final String strErr = ioe.getMessage();
			Log.d(SERVICE_TAG, "Error in IO " + strErr);
			ioe.printStackTrace();
		}
	}

	private void untarInternal(final TarInputStream tis, final String destFolder)
			throws IOException {

		BufferedOutputStream dest = null;
		TarEntry entry;
		FileOutputStream fos;
		int count;
		byte data[] = new byte[2048];
		// Every extracted entry's canonical path must start with this canonical destination plus a
		// separator.
		String destRoot = new File(destFolder).getCanonicalPath() + File.separator;

		while ((entry = tis.getNextEntry()) != null) {
			Log.d(SERVICE_TAG, "Extracting: "+ entry.getName());

			// skip entries that would end up outside the destination folder
			if (!new File(destFolder + "/" + entry.getName()).getCanonicalPath().startsWith(destRoot)) {
				continue;
			}

			if (entry.isDirectory()) {
				(new File(destFolder + "/" + entry.getName())).mkdirs();
				continue;
			} else {
				// A regular entry whose name contains a slash gets its parent folders created
				// first; for example, logs/a.txt creates logs under the destination.
				int di = entry.getName().lastIndexOf('/');
				if (di != -1) {
					(new File(destFolder + "/"+ (entry.getName().substring(0, di)))).mkdirs();
				}
			}

			fos = new FileOutputStream(destFolder + "/" + entry.getName());
			dest = new BufferedOutputStream(fos);
			try {
				// Copies the current entry in 2048-byte chunks until read returns -1, and then
				// getNextEntry moves to the next entry.
				while ((count = tis.read(data)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
			} finally {
				dest.close();
			}
		}
	}

	/**
	 * Builds a non-cancelable dialog whose OK button closes it and finishes the activity, which is
	 * the only way out after onCreate returns early.
	 */
	private void NoticeSimple(String data) {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(data)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Receiver.this.finish();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.notice);
		Log.d(SERVICE_TAG, "Receiver NoticeSimple show ");
		alert.show();
	}
}
