package com.lge.wman.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageParser;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import stubs.lgworld.DownloadServer;

/**
 * The phone's package installer and download manager: it builds the stand-in apps of stubs/ (each an
 * AndroidManifest.xml whose services and providers name the class that plays them in meta-data "stand-in") into
 * package files with aapt, installs package files as the system would, and completes downloads from the
 * stand-in servers.
 */
public class Installer {
	static final String STAND_IN = "stand-in";
	private static final String PACKAGE_TYPE = "application/vnd.android.package-archive";

	private final Host mHost;
	private DownloadServer mDownloadServer;
	private long mNextDownload = 0;
	private int mInstalled = 0;

	Installer(Host host) {
		mHost = host;
		// a new process's download manager: its ids start afresh, whatever an earlier test enqueued
		ShadowDownloadManager.reset();
	}

	/**
	 * The stand-in app stubs/stubs/NAME as a package file, with the version code given or its own.
	 */
	File packageFile(String name, String versionCode) {
		File apk = new File("target/stand-ins/" + name + (versionCode == null ? "" : "-" + versionCode) + ".apk");
		apk.getParentFile().mkdirs();
		ProcessBuilder aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "stubs/stubs/" + name + "/AndroidManifest.xml",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
		if (versionCode != null) {
			aapt.command().addAll(Arrays.asList("--version-code", versionCode, "--replace-version"));
		}
		try {
			if (aapt.inheritIO().start().waitFor() != 0) {
				throw new IllegalStateException("aapt failed on " + name);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return apk;
	}

	/**
	 * Installs the package file, binds its stand-in services' actions to the classes that play them and
	 * tells the apps.
	 */
	String install(File apk) {
		PackageParser.Package parsed = ShadowPackageParser.callParsePackage(apk.toPath());
		shadowOf(mHost.app().getPackageManager()).addPackageInternal(parsed);
		// a uid of its own, not the app's that Robolectric gives every package: the app's calls stay its own
		shadowOf(mHost.app().getPackageManager()).getInternalMutablePackageInfo(parsed.packageName).applicationInfo.uid =
				android.os.Process.myUid() + 1 + mInstalled++;
		for (PackageParser.Service service : parsed.services) {
			String standIn = service.metaData == null ? null : service.metaData.getString(STAND_IN);
			if (standIn == null) {
				continue;
			}
			ComponentName component = new ComponentName(parsed.packageName, service.className);
			for (PackageParser.ServiceIntentInfo filter : service.intents) {
				for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext();) {
					mHost.bindable(new Intent(actions.next()).setComponent(component), standIn(standIn));
				}
			}
		}
		for (PackageParser.Provider provider : parsed.providers) {
			String standIn = provider.metaData == null ? null : provider.metaData.getString(STAND_IN);
			if (standIn != null) {
				Robolectric.setupContentProvider(standIn(standIn, ContentProvider.class), provider.info.authority);
			}
		}
		mHost.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", parsed.packageName, null)));
		return parsed.packageName;
	}

	static Class<? extends Service> standIn(String name) {
		return standIn(name, Service.class);
	}

	static <T> Class<? extends T> standIn(String name, Class<T> type) {
		try {
			return Class.forName(name).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The system's package installer: installs the package file that the intent shows, if it shows one.
	 */
	boolean installs(Intent intent) {
		boolean install = Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())
				|| (Intent.ACTION_VIEW.equals(intent.getAction()) && PACKAGE_TYPE.equals(intent.getType()));
		if (install) {
			mHost.event("installed: " + install(new File(intent.getData().getPath())));
		}
		return install;
	}

	/**
	 * Completes the downloads that the app asked for: the file comes from the stand-in server, and the
	 * app hears that the download is complete.
	 */
	boolean runDownloads() {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) mHost.app().getSystemService(Context.DOWNLOAD_SERVICE));
		boolean ran = false;
		DownloadManager.Request request;
		while ((request = downloads.getRequest(mNextDownload)) != null) {
			ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
			if (mDownloadServer == null) {
				mDownloadServer = new DownloadServer(packageFile("lgworld", null));
			}
			File source = mDownloadServer.get(shadow.getUri());
			shadow.setStatus(DownloadManager.STATUS_FAILED);
			if (source != null) {
				try {
					byte[] data = Files.readAllBytes(source.toPath());
					Files.write(new File(shadow.getDestination().getPath()).toPath(), data);
					shadow.setTotalSize(data.length);
					shadow.setBytesSoFar(data.length);
					shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				} catch (IOException e) {
					// the download failed
				}
			}
			mHost.event("downloaded: " + shadow.getUri() + (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? "" : " (failed)"));
			mHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mNextDownload++));
			ran = true;
		}
		return ran;
	}
}
