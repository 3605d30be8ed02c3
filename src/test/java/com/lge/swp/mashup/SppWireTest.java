package com.lge.swp.mashup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.cache.DiskCache;
import com.lge.swp.mashup.connectivity.util.CircularByteBuffer;
import com.lge.swp.mashup.connectivity.wifid.ServiceListener;
import com.lge.swp.mashup.connectivity.wifid.WifiDirectBroadcastReceiver;
import com.lge.swp.mashup.connectivity.wifid.WifiDirectMgrThread;
import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.util.IOUtil;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The serial connections to the watch that the linked app keeps: NUL-framed requests, answers with
 * bodies, and the file cache that they revalidate; beside them, the ring buffer and the Wi-Fi Direct
 * receiver.
 */
public class SppWireTest extends WebAppsTestCase {
	/**
	 * The settings app's folder on the watch, as a file URL.
	 */
	private static final String SETTINGS = "file:///usr/palm/applications/com.lge.app.settings";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void fileIsCachedAndRevalidated() throws Exception {
		IResourceLoader loader = WebOSConnectionManager.getInstance(host.app()).getResourceLoader();
		// The cache lives in a fresh temporary folder, so findFile below finds the only index.html
		// it holds.
		DiskCache cache = new DiskCache(mTemp.newFolder(), "^file:///*");
		String url = SETTINGS + "/index.html";
		assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(loader.getResource(url, cache), "UTF-8"));

		// unchanged on the watch: 304, and the cached copy is served
		File file = findFile(mTemp.getRoot(), "index.html");
		// The timestamp is saved before the overwrite and restored after it. The copy's age stays
		// the same and only its content changes, which reveals which copy gets served.
		long stamp = file.lastModified();
		IOUtil.saveString("cached", file, "UTF-8");
		file.setLastModified(stamp);
		assertEquals("cached", IOUtil.loadString(loader.getResource(url, cache), "UTF-8"));

		// newer on the watch: 200, and the cache is refreshed
		file.setLastModified(stamp - 10000);
		assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(loader.getResource(url, cache), "UTF-8"));
		// The fresh response was also written over the cached file.
		assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(file, "UTF-8"));
	}

	/**
	 * Depth-first search that returns the first file with that name, or null. listFiles is only
	 * called here on directories, so its result is not null.
	 */
	private static File findFile(File dir, String name) {
		for (File f : dir.listFiles()) {
			File found = f.isDirectory() ? findFile(f, name) : (f.getName().equals(name) ? f : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void missingFileIsNotFound() throws Exception {
		final BlockingQueue<Object[]> ready = new LinkedBlockingQueue<Object[]>();
		// The callback form answers asynchronously, so the result is handed over through a queue
		// and polled for up to ten seconds.
		WebOSConnectionManager.getInstance(host.app()).getResourceLoader().getResource(SETTINGS + "/missing.html", new IResourceLoader.ResourceCallback() {
			@Override
			public void onReady(JSONObject info, InputStream is) {
				ready.add(new Object[] {info, is});
			}
		});
		Object[] result = ready.poll(10, TimeUnit.SECONDS);
		assertEquals(404, ((JSONObject) result[0]).getInt("responseCode"));
		assertEquals("Not Found.", ((JSONObject) result[0]).getString("message"));
		// A 404 comes with no stream.
		assertNull(result[1]);
	}

	@Test
	public void skipOfTheLargestCountSkipsWhatIsBuffered() throws Exception {
		CircularByteBuffer buffer = new CircularByteBuffer();
		buffer.getOutputStream().write(new byte[] {1, 2, 3});
		// Skipping Long.MAX_VALUE returns only the three bytes buffered and leaves the buffer
		// empty.
		assertEquals(3, buffer.getInputStream().skip(Long.MAX_VALUE));
		assertEquals(0, buffer.available());
	}

	@Test
	public void droppedWifiDirectGroupIsCheckedAgainLaterWithoutHoldingTheMainThread() {
		// The listener ignores every callback; only the thread's status is checked.
		WifiDirectMgrThread thread = new WifiDirectMgrThread(host.app(), null, new ServiceListener() {
			@Override
			public void OnReceiveCallback(int type, int event, int seq, String srcaddress, String dstaddress, Object data) {
			}
		});
		WifiP2pManager manager = (WifiP2pManager) host.app().getSystemService(Context.WIFI_P2P_SERVICE);
		NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// A connection-changed broadcast whose NetworkInfo says the group is disconnected.
		new WifiDirectBroadcastReceiver(manager, null, thread).onReceive(host.app(),
				new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, disconnected));
		// The receiver sets one status at once. The recheck is posted to the main looper rather
		// than run inline, so the second status appears only after the looper has advanced three
		// seconds.
		assertEquals(54, thread.getStatus());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(102, thread.getStatus());
	}
}
