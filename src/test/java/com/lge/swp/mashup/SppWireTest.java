package com.lge.swp.mashup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.cache.DiskCache;
import com.lge.swp.mashup.connectivity.cache.ZipCache;
import com.lge.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.watch.webapps.WebAppServer;

/**
 * The serial link to the watch: NUL-framed requests and answers, bodies, caches and subscriptions.
 */
public class SppWireTest extends WatchTestCase {
	private static final String AM = "luna://com.webos.applicationManager";
	private static final String SETTINGS = "file:///usr/palm/applications/com.lge.app.settings";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void lunaRequestIsAnswered() throws Exception {
		mCm.getServiceRequest(IConnectionManager.MASTER_KEY).serviceRequest(AM, "getAppInfo",
				new JSONObject().put("id", "com.lge.app.clockmaker"), mCallback);
		assertEquals("setting.html", next().getJSONObject("appInfo").getString("setting"));
		// the watch answered the first connection's ping with a version that allows async mode
		assertFalse(mCm.isSyncMode());
	}

	@Test
	public void fileIsCachedAndRevalidated() throws Exception {
		IResourceLoader loader = mCm.getResourceLoader(IConnectionManager.MASTER_KEY);
		DiskCache cache = new DiskCache(mTemp.newFolder(), "^file:///*");
		String url = SETTINGS + "/index.html";
		assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(loader.getResource(url, cache), "UTF-8"));

		// unchanged on the watch: 304, and the cached copy is served
		File file = findFile(mTemp.getRoot(), "index.html");
		long stamp = file.lastModified();
		IOUtil.saveString("cached", file, "UTF-8");
		file.setLastModified(stamp);
		assertEquals("cached", IOUtil.loadString(loader.getResource(url, cache), "UTF-8"));

		// newer on the watch: 200, and the cache is refreshed
		file.setLastModified(stamp - 10000);
		assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(loader.getResource(url, cache), "UTF-8"));
		assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(file, "UTF-8"));
	}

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
		mCm.getResourceLoader(IConnectionManager.MASTER_KEY).getResource(SETTINGS + "/missing.html", new IResourceLoader.ResourceCallback() {
			@Override
			public void onReady(JSONObject info, InputStream is) {
				ready.add(new Object[] {info, is});
			}
		});
		Object[] result = ready.poll(10, TimeUnit.SECONDS);
		assertEquals(404, ((JSONObject) result[0]).getInt("responseCode"));
		assertEquals("Not Found.", ((JSONObject) result[0]).getString("message"));
		assertNull(result[1]);
	}

	@Test
	public void archiveIsCollected() throws Exception {
		InputStream is = mCm.getResourceLoader(IConnectionManager.MASTER_KEY).getArchive(SETTINGS, new String[] {"app.js", "app.css"});
		File zip = mTemp.newFile("settings.zip");
		FileOutputStream out = new FileOutputStream(zip);
		IOUtil.copy(is, out);
		out.close();
		ZipCache cache = new ZipCache(new ZipFile(zip), "^" + SETTINGS + "/*");
		assertEquals(".settings { color: black; }", IOUtil.loadString(cache.get(SETTINGS + "/app.css"), "UTF-8"));
	}

	@Test
	public void subscriptionHearsChangesUntilCancelled() throws Exception {
		IServiceRequest request = mCm.getServiceRequest(IConnectionManager.MASTER_KEY);
		String id = request.serviceRequest(AM, "listApps", new JSONObject().put("subscribe", true), mCallback);
		assertEquals(3, next().getJSONArray("apps").length());

		mWatch.putFile(WebAppServer.APPS_ROOT + "a/appinfo.json", "{\"id\":\"a\"}");
		mWatch.putFile(WebAppServer.APPS_ROOT + "b/appinfo.json", "{\"id\":\"b\"}");
		HashSet<String> added = new HashSet<String>();
		added.add(next().getJSONObject("app").getString("id"));
		added.add(next().getJSONObject("app").getString("id"));
		assertEquals(2, added.size());

		request.cancel(id);
		Thread.sleep(200);
		mWatch.removeApp("a");
		assertNull(mResponses.poll(500, TimeUnit.MILLISECONDS));
	}
}
