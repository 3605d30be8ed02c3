/*
 * Stand-in for LG's download server (download.example, and its development server): it hands out the
 * watch store app's package file at the store's client-download path.
 */
package stubs.lgworld;

import android.net.Uri;

import java.io.File;

public class DownloadServer {
	static final String CLIENT_DOWNLOAD = "/store/client/download/clientdownload.dev";

	private final File mStorePackage;

	public DownloadServer(File storePackage) {
		mStorePackage = storePackage;
	}

	/** The file at the address, or null when the server has none there. */
	public File get(Uri address) {
		return CLIENT_DOWNLOAD.equals(address.getPath()) ? mStorePackage : null;
	}
}
