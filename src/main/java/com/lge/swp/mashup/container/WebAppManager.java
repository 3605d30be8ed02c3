/*
 * Launches web apps into WebOSWebView instances and keeps their shared caches and a pool of
 * pre-loaded container views, as one reference-counted singleton. Construction builds the cache
 * directories, a base cache list (the default disk cache, then the library cache once a background
 * thread adds it), the app info manager, an optional service cache and an optional mock request
 * interceptor. On connect it requests device info, switches the disk cache to a per-connection
 * directory, starts app info tracking, caches sunstone.html in memory, prefetches libraries and
 * fills the container pool; on disconnect it unloads and clears views. App info events prefetch or
 * delete zipped app caches named id_version, and any step that reads the preloaded cache managers
 * first joins the thread that creates them.
 */
package com.lge.swp.mashup.container;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.cache.ArrayCacheList;
import com.lge.swp.mashup.connectivity.cache.ByteArrayInputStreamWrapper;
import com.lge.swp.mashup.connectivity.cache.DiskCache;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.connectivity.cache.ICacheList;
import com.lge.swp.mashup.connectivity.cache.LazyCache;
import com.lge.swp.mashup.connectivity.cache.MemCache;
import com.lge.swp.mashup.connectivity.cache.ZipCache;
import com.lge.swp.mashup.connectivity.cache.filter.AbstractFilter;
import com.lge.swp.mashup.connectivity.util.MockRequest;
import com.lge.swp.mashup.container.internal.DeviceInfo;
import com.lge.swp.mashup.container.internal.LaunchInfo;
import com.lge.swp.mashup.container.internal.PreFetcher;
import com.lge.swp.mashup.container.internal.PreloadedCacheManager;
import com.lge.swp.mashup.container.internal.ServiceCache;
import com.lge.swp.mashup.container.service.LifecycleManager;
import com.lge.util.IOUtil;
import com.lge.util.RmDir;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppManager implements IConnectionManager.ConnectionStatusListener, AppInfoManager.OnAppInfoChangedListener, WebOSWebView.OnContainerReadyCallback {

	/**
	 * Callback for launch. onLaunch gets the view before anything is loaded into it; returning
	 * false cancels, and the view is destroyed, or released back to the pool when container is
	 * true. onFail codes: 1 when the app info request fails or throws, 2 when no app info exists
	 * for the id, 3 when the app info yields neither a container script nor a URL.
	 */
	public interface OnLaunchCallback {
		boolean onLaunch(WebOSWebView webview, JSONObject appInfo, boolean container);
		void onFail(int error_code, String error_msg, JSONObject appInfo);
	}

	private static final String	TAG							= "WebAppManager";

	private static final boolean USE_EARLY_CONTAINER_LOADING = true;

	private static final boolean USE_MEM_CACHE = true;
	private static final boolean USE_CONTAINER = true;
	private static final boolean USE_SERVICE_CACHE = true;

	private static final boolean REUSE_WEBVIEW = false;

	/**
	 * Pool sizing used by prepareContainers and getContainer: keep creating until
	 * DEFAULT_CONTAINER views exist, and beyond that only while fewer than MIN_CONTAINER are ready
	 * and fewer than MAX_CONTAINER exist in total.
	 */
	private static final int DEFAULT_CONTAINER = 2;
	private static final int MIN_CONTAINER = 1;
	private static final int MAX_CONTAINER = 3;

	/**
	 * Relative to external storage; the mock request interceptor is installed only when this
	 * directory exists at construction.
	 */
	@SuppressLint("SdCardPath")
	private static final String MOCK_SERVICES = "cache/mock_services/";

	/**
	 * Describes the libraries to prefetch, either one JSON object or an array of them, each read
	 * through the version, basePath and files keys below.
	 */
	private static final String LIB_INFO_FILE = "file:///usr/palm/services/com.lge.service.mashupmanager/libinfo.json";

	/**
	 * Subdirectories created under the context cache directory by initCache.
	 */
	private static final String APP_CACHE_DIR = "app_cache";
	private static final String LIB_CACHE_DIR = "lib_cache";
	private static final String DEFAULT_CACHE_DIR = "webos_cache";

	/**
	 * Roots handed to PreloadedCacheManager for preloaded app caches and preloaded library caches.
	 */
	private static final String PRELOADED_APP_CACHE_ROOT = "preloaded";
	private static final String PRELOADED_LIB_CACHE_ROOT = "frameworks";

	/**
	 * Key that DefaultDiskCache serves from memory once prepareSunstoneCache has stored its bytes.
	 */
	private static final String SUNSTONE_HTML_FILE = "file:///usr/palm/services/com.lge.service.mashupmanager/sunstone.html";
	private static final String LIB_CACHE_VERSION = "version";
	private static final String LIB_CACHE_BASE_PATH = "basePath";
	private static final String LIB_CACHE_FILES = "files";

	private static final int RM_DIR_SLEEP_MILLIS = 5;
	private static final long WEBVIEW_RELEASE_DELAY_MILLIS = 100;			// delay before preparing a replacement container

	/**
	 * Guarded by sLockObject; shutdown(true) sets it back to null so the next getInstance builds a
	 * new manager.
	 */
	private static WebAppManager sInstance;
	private static final Object	sLockObject					= new Object();

	/**
	 * LazyCache whose backing DiskCache is swapped for each connection, and which is also its own
	 * cache entry so that sunstone.html can be served from a byte array instead of disk. Every
	 * keyed override checks both conditions, bytes present and exact key match, before bypassing
	 * the disk cache.
	 */
	static class DefaultDiskCache extends LazyCache implements ICache.ICacheEntry {
		private final File mRootCache;
		private byte[] mSunstoneBytes = null;

		public DefaultDiskCache(File cacheRoot) {
			mRootCache = cacheRoot;
			if (!cacheRoot.exists()) {
				cacheRoot.mkdirs();
			}
		}

		/**
		 * Lists every entry except fileName before creating it, so only the entries of other
		 * connections are removed. Example: root holds A and B, loadCache("B") sets the cache to
		 * root/B and deletes A in the background. A null or blank name leaves the current cache in
		 * place.
		 */
		public void loadCache(final String fileName) {
			if ((fileName != null) && (fileName.trim().length() > 0)) {
				File[] oldDirs = mRootCache.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return !fileName.equals(name);
					}
				});
				File cacheDir = new File(mRootCache, fileName);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				Log.v(TAG, "set Cache " + cacheDir.getAbsolutePath());
				setCache(new DiskCache(cacheDir, "^file:///*", false));

				new RmDir(oldDirs, RM_DIR_SLEEP_MILLIS).start();
			} else {
				Log.w(TAG, "Empty Address. Ignore");
			}
		}

		/**
		 * Set from the prepareSunstoneCache response; until then every key, sunstone.html
		 * included, goes to the disk cache.
		 */
		void setSunstoneBytes(byte[] bytes) {
			mSunstoneBytes = bytes;
		}

		@Override
		public ICache.ICacheEntry getCacheEntry(String key) throws IOException {
			// Returns this object as the entry, so callers read the bytes through getInputStream
			// below.
			return ((mSunstoneBytes == null) || !SUNSTONE_HTML_FILE.equals(key))?super.getCacheEntry(key):this;
		}

		@Override
		public long getTimestamp(String key) throws IOException {
			// A timestamp of -1 is reported for the in-memory copy, matching the entry-level
			// getTimestamp.
			return ((mSunstoneBytes != null) && SUNSTONE_HTML_FILE.equals(key))?(-1):super.getTimestamp(key);
		}

		@Override
		public InputStream get(String key) throws IOException {
			InputStream stream;
			if ((mSunstoneBytes != null) && SUNSTONE_HTML_FILE.equals(key)) {
				Log.v(TAG, "load sunstone.html("+ mSunstoneBytes.length + " bytes) from memory");
				stream = new ByteArrayInputStreamWrapper(mSunstoneBytes);
			} else {
				stream = super.get(key);
			}
			return stream;
		}

		@Override
		public void close() {
			mSunstoneBytes = null;
			super.close();
		}

		@Override
		public String getCacheName() {
			return "sunstone.html in memory cache";
		}

		@Override
		public long getTimestamp() throws IOException {
			return -1;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			Log.v(TAG, "load sunstone.html("+ mSunstoneBytes.length + " bytes) from memory");
			return new ByteArrayInputStreamWrapper(mSunstoneBytes);
		}

		@Override
		public OutputStream update(long timestamp, long size) throws IOException {
			return null;		// not updatable
		}
	};

	/**
	 * Each call adds one reference that shutdown() later takes back; getInstanceInternal returns
	 * the same object without counting.
	 */
	public static WebAppManager getInstance(Context ctx) {
		synchronized (sLockObject) {
			WebAppManager instance = getInstanceInternal(ctx);
			instance.mReference++;
			return 	instance;
		}
	}

	/**
	 * Creates the manager lazily from the application context, so it does not keep any Activity
	 * alive; the nested lock on sLockObject is reentrant.
	 */
	public static WebAppManager getInstanceInternal(Context ctx) {
		WebAppManager	instance;

		synchronized (sLockObject) {
			if (sInstance == null) {
				Context appContext = ctx.getApplicationContext();
				sInstance = new WebAppManager(appContext, WebOSConnectionManager.getInstance(appContext));
			}
			instance = sInstance;
		}
		return instance;
	}

	/**
	 * Filter given to every MemCache built over a library cache; the suffix test is
	 * case-sensitive, so a URL ending in .JS does not match.
	 */
	static class LibFilter extends AbstractFilter {
		@Override
		protected boolean matchLocal(String url) {
			return ((url.endsWith(".js")) || (url.endsWith(".css")) || (url.endsWith(".json")));
		}
	}

	private final Context mContext;
	private final WebOSConnectionManager mConnectionManager;
	private final AppInfoManager mAppInfoManager;
	/**
	 * Library caches, filled by the preloaded-cache thread and by prefetchLib; the thread adds
	 * this list to mBaseCacheList.
	 */
	private final ArrayCacheList mLibCache = new ArrayCacheList();
	/**
	 * Every view made by createWebView; guarded by synchronizing on the set itself, since prefetch
	 * callbacks walk it to push new zip caches.
	 */
	private final HashSet<WebOSWebView> mManagedWebViews = new HashSet<>();
	/**
	 * Pool views created and not yet released, including those still loading and those handed out,
	 * so all of them count toward MAX_CONTAINER.
	 */
	private final HashSet<WebOSWebView> mContainerWebViews = new HashSet<>();
	/**
	 * Views that reported ready; capacity MAX_CONTAINER*2 is 6, and add throws
	 * IllegalStateException when the queue is full.
	 */
	private final ArrayBlockingQueue<WebOSWebView> mAvailableWebViews = new ArrayBlockingQueue<>(MAX_CONTAINER*2);

	/**
	 * Changed only under sLockObject by getInstance and shutdown().
	 */
	private int mReference = 0;
	/**
	 * Bound to the looper of the thread that constructs the manager; container preparation and
	 * view cleanup are posted here.
	 */
	private Handler mHandler;
	/**
	 * Turned off by the accessibility check or by a failed container template load.
	 */
	private boolean mUseContainer = USE_CONTAINER;
	private boolean mShutdown = false;
	private	File mAppCacheDir = null;

	private DefaultDiskCache mDefaultDiskCache = null;
	/**
	 * Handed to every WebOSWebView and used as the cache list for the sunstone.html and library
	 * info requests.
	 */
	private ICacheList mBaseCacheList = new ArrayCacheList();

	private PreFetcher mPreFetcher = null;
	/**
	 * Sets the preloaded cache managers, which stay null until it ends, so readers join it first.
	 */
	private Thread mPreloadedCacheThread = null;
	private PreloadedCacheManager mPreloadedAppCacheManager = null;
	private PreloadedCacheManager mPreloadedLibCacheManager = null;
	/**
	 * Raw container script text passed into each LaunchInfo.
	 */
	private String mContainerJsTemplate = null;
	private MockRequest mMockService = null;
	/**
	 * Set by the asynchronous device info response and cleared on disconnect; launches send "{}"
	 * while it is null.
	 */
	private DeviceInfo mDeviceInfo = null;

	private ServiceCache mServiceCache = null;

	/**
	 * The caches and mAppInfoManager are built before the connection listener is registered, since
	 * onConnected uses both.
	 */
	private WebAppManager(Context ctx, WebOSConnectionManager cm) {
		Log.i(TAG, "start WebAppManager");

		LifecycleManager.getInstance(ctx);

		mContext = ctx;
		mConnectionManager = cm;
		mHandler = new Handler();

		// On SDK levels below 21 an enabled accessibility service turns container mode off.
		if (Build.VERSION.SDK_INT < 21) {
			if (checkAccessibilityIsAvailable(ctx)) {
				Log.i(TAG, "Accessibility enabled. turn off container mode");
				mUseContainer = false;
			}
		}

		File cacheDir = ctx.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		initCache(ctx, cm, cacheDir);

		// The template is loaded only when containers are on; a load failure turns containers off
		// rather than failing construction.
		if ((USE_EARLY_CONTAINER_LOADING) && (mUseContainer)) {
			try {
				mContainerJsTemplate = IOUtil.loadString(ctx.getResources().openRawResource(R.raw.container), "utf-8");
			} catch (IOException e) {
				Log.e(TAG, "fail to load container js template. container feature will be disabled", e);
				mUseContainer = false;
			}
		}

		mAppInfoManager = new AppInfoManager(cm, cacheDir);
		mAppInfoManager.addOnAppInfoChangedListener(this, false);
		cm.addConnectionStatusListener(this);

		if (USE_SERVICE_CACHE) {
			mServiceCache = new ServiceCache(cm);
		}

		File mockServiceDir = new File(Environment.getExternalStorageDirectory(), MOCK_SERVICES);
		if (mockServiceDir.exists()) {
			Log.d(TAG, "Create MockRequest");
			mMockService = new MockRequest(mockServiceDir);
			cm.addRequestInterceptor(mMockService);
		}

		Log.i(TAG, "WebAppManager has been created");
	}

	/**
	 * Takes back one reference from getInstance; a count already at zero is only logged. Teardown
	 * itself is done by forceShutdown.
	 */
	public void shutdown() {
		Log.i(TAG, "WebAppManager shutdown requested. mReference=" + mReference);
		synchronized (sLockObject) {
			if (mReference > 0) {
				mReference--;
				if (mReference == 0) {

				}
			} else {
				Log.w(TAG, "Invalid reference count " + mReference);
			}
		}
	}

	/**
	 * Tears down regardless of the reference count.
	 */
	public void forceShutdown() {
		Log.i(TAG, "WebAppManager force shutdown. mReference=" + mReference);
		shutdown(true);
		Log.i(TAG, "WebAppManager shutdown completed");
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public void onConnected(IConnectionManager from) {
		Log.d(TAG, "onConnected");

		initDeviceInfo();

		mDefaultDiskCache.loadCache(mConnectionManager.getId());

		mAppInfoManager.start();
		if (mUseContainer) {
			prepareSunstoneCache();
			startPreFetchingLib(null);			// initialize libCache directly...
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					prepareContainers();
				}
			});
		} else {
			startPreFetchingLib(null);			// initialize libCache directly...
		}
	}

	@Override
	public void onDisconnected(IConnectionManager from) {
		Log.d(TAG, "onDisconnected");
		mDefaultDiskCache.unloadCache();
		mAppInfoManager.stop();
		mDeviceInfo = null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				clearWebViews();
			}
		});
	}

	@Override
	public void onAdd(JSONObject appInfo, boolean change) {
		String id = AppInfo.getString(appInfo, "id");
		String version = AppInfo.getFetchVersion(appInfo);

		prefetchWebApp(id, version, appInfo, null);
	}

	@Override
	public void onRemove(JSONObject appInfo, boolean change) {
		String id = AppInfo.getString(appInfo, "id");
		String version = AppInfo.getFetchVersion(appInfo);

		removeAppCache(id, version);
	}

	@Override
	public void onReplace(final JSONObject appInfo, JSONObject oldInfo, boolean change) {
		final String id = AppInfo.getString(appInfo, "id");
		String version = AppInfo.getFetchVersion(appInfo);
		final String oldVersion = AppInfo.getFetchVersion(oldInfo);

		if (version.equals(oldVersion)) {
			prefetchWebApp(id, version, appInfo, null);
		} else {
			prefetchWebApp(id, version, appInfo, new Runnable() {
				@Override
				public void run() {
					removeAppCache(id, oldVersion);
				}
			});
		}
	}

	/**
	 * Removes both forms of an app cache, the zip right away and the extracted directory in the
	 * background.
	 */
	private void removeAppCache(String id, String version) {
		File oldZipFile = new File(mAppCacheDir, id + "_" + version + ".zip");
		if (oldZipFile.exists()) {
			Log.w(TAG, "Removing " + oldZipFile.getAbsolutePath());
			oldZipFile.delete();
		}

		File oldDir = new File(mAppCacheDir, id + "_" + version);
		if (oldDir.exists()) {
			Log.w(TAG, "Removing " + oldDir.getAbsolutePath());
			new RmDir(oldDir, RM_DIR_SLEEP_MILLIS).start();
		}
	}

	/**
	 * The lifecycle forwarders below ignore a null target.
	 */
	public void onResume(WebOSWebView target) {
		if (target != null) {
			target.onResume();
		}
	}

	public void onPause(WebOSWebView target) {
		if (target != null) {
			target.onPause();
		}
	}

	public void onStart(WebOSWebView target) {
		if (target != null) {
			target.onStart();
		}
	}

	public void onStop(WebOSWebView target) {
		if (target != null) {
			target.onStop();
		}
	}

	/**
	 * Blanks the view and frees its memory and cache, then either hands it to releaseContainer,
	 * which also destroys it and schedules a replacement, or destroys it directly.
	 */
	public void onDestroy(WebOSWebView target) {
		if (target != null) {
			target.stopLoading();
			target.clearHistory();
			target.loadUrl("about:blank");
			target.freeMemory();
			target.clearCache(true);
			if (mContainerWebViews.contains(target)) {
				// if this is a container webview, fill up the container list.
				releaseContainer(target);
			} else {
				destroyWebView(target);
			}
		}
	}

	public IConnectionManager getConnectionManager() {
		return mConnectionManager;
	}

	public void addOnAppInfoChangedListener(AppInfoManager.OnAppInfoChangedListener listener, boolean updateOnly) {
		mAppInfoManager.addOnAppInfoChangedListener(listener, updateOnly);
	}

	public void removeOnAppInfoChangedListener(AppInfoManager.OnAppInfoChangedListener listener) {
		mAppInfoManager.removeOnAppInfoChangedListener(listener);
	}

	/**
	 * Launches the "main" entry point.
	 */
	public void launch(Activity activity, String appId, String param, OnLaunchCallback callback) throws JSONException, IOException {
		launch(activity, appId, "main", param, callback);
	}

	/**
	 * Splits rawAppId at the first underscore: "app_tv" gives app "app" and extension point "tv",
	 * and no underscore gives "default". The result arrives later through callback; any Exception
	 * thrown while starting the lookup, including a null rawAppId, is reported as onFail code 1
	 * instead of being thrown.
	 */
	public void launch(final Activity activity, final String rawAppId, final String entryPoint, final String paramString, final OnLaunchCallback callback) throws JSONException, IOException {
		Log.d(TAG, "launch("+rawAppId+", "+entryPoint+", "+paramString+")");

		try {
			int extIndex = rawAppId.indexOf('_');
			String appId;
			String extPoint;
			if (extIndex == -1) {
				appId = rawAppId;
				extPoint = "default";
			} else {
				appId = rawAppId.substring(0, extIndex);
				extPoint = rawAppId.substring(extIndex+1);
			}

			final String finalExtPoint 	= extPoint;
			final String finalAppId		= appId;

			mAppInfoManager.get(appId, new AppInfoManager.AppInfoCallback() {
				@Override
				public void onAppInfo(JSONObject appInfo) {
					if (appInfo != null) {
						LaunchInfo appLaunchInfo = new LaunchInfo(appInfo, finalExtPoint, entryPoint, paramString, mContainerJsTemplate);
						Log.d(TAG, "launch info = " + appLaunchInfo.toString());

						// Container launch needs containers enabled and a container script from
						// LaunchInfo; otherwise the URL is loaded into a new view.
						if ((USE_CONTAINER) && (mUseContainer) && (appLaunchInfo.getContainerJS() != null)) {
							launchContainerWebApp(activity, appInfo, appLaunchInfo.getContainerJS(), appLaunchInfo.getEnyoBundleVersion(), appLaunchInfo.getUrl(), appLaunchInfo.getParam(), callback);
						} else {
							if (appLaunchInfo.getUrl() != null) {
								launchWebApp(activity, appInfo, appLaunchInfo.getUrl(), appLaunchInfo.getParam(), callback);
							} else {
								String message = "Invalid AppInfo ("+rawAppId+", "+entryPoint+", "+paramString+"), " + appInfo.toString();
								Log.e(TAG, message);
								callback.onFail(3, message, appInfo);
							}
						}
					} else {
						String message = "Unable to find AppInfo " + finalAppId;
						Log.e(TAG, message);
						callback.onFail(2, message, null);
					}
				}

				@Override
				public void onError(JSONObject response) {
					String message = "Unable to get appinfo.json for " + finalAppId + ", " + response.toString();
					callback.onFail(1, message, response);
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "unexpected exception while launching " + rawAppId, e);
			callback.onFail(1, "Unable to get appinfo.json for " + rawAppId + ", " + e, null);
		}
	}

	/**
	 * Each view shares mBaseCacheList but gets its own client, and is tracked in mManagedWebViews
	 * until destroyWebView.
	 */
	public WebOSWebView createWebView(Context ctx) {
		// return a new WebView
		WebOSWebView webView = new WebOSWebView(ctx, mConnectionManager, mBaseCacheList);
		WebOSWebViewClient webViewClient = new WebOSWebViewClient(ctx, mConnectionManager);

		webView.setWebViewClient(webViewClient);

		synchronized (mManagedWebViews) {
			mManagedWebViews.add(webView);
			Log.d(TAG, "A new webview has been created size=" + mManagedWebViews.size());
		}

		return webView;
	}

	public void destroyWebView(WebOSWebView target) {
		synchronized (mManagedWebViews) {
			mManagedWebViews.remove(target);
			Log.d(TAG, "A webview has been destroyed size=" + mManagedWebViews.size());
		}
		target.destroy();
	}

	private void launchWebApp(final Activity activity, final JSONObject appInfo, final String url, final String paramString, final OnLaunchCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WebOSWebView webView = createWebView(activity);

				Log.d(TAG, "loadUrl(" + url + ")");

				try {
					if (callback.onLaunch(webView, appInfo, false)) {

						if ((appInfo != null) && (appInfo.has("errorPage"))) {
							String basePath = AppInfo.getAppPath(appInfo);
							String errorPage = AppInfo.getString(appInfo, "errorPage");
							webView.setErrorPage("file://" + basePath + "/" + errorPage);
						}
						webView.launch(appInfo, url, paramString, (mDeviceInfo == null)?"{}":mDeviceInfo.toString());
					} else {
						Log.d(TAG, "cancel launch from callback");
						destroyWebView(webView);
					}
				} catch (Throwable t) {
					Log.w(TAG, "unexpected exception while invoking callback", t);
				}
			}
		});
	}

	/**
	 * When no container is ready, or anything throws, including the callback, it falls back to
	 * launchWebApp, which calls onLaunch again with container set to false.
	 */
	private void launchContainerWebApp(final Activity activity, final JSONObject appInfo, final String containerJS, final String bundleVersion, final String url, final String paramString, final OnLaunchCallback callback) {
		Log.d(TAG, "update container(" + appInfo.toString() + ")");

		// take a ready container; fall back to a normal launch if none is available.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					WebOSWebView webView = getContainer();
					if (webView != null) {
						if (callback.onLaunch(webView, appInfo, true)) {
							webView.launchContainerScript(appInfo, url, paramString, (mDeviceInfo == null)?"{}":mDeviceInfo.toString(), containerJS, bundleVersion);
						} else {
							Log.d(TAG, "cancel launch from callback");
							releaseContainer(webView);
						}
					} else {
						Log.w(TAG, "Unable to get container. try normal launch " + appInfo.toString());
						launchWebApp(activity, appInfo, url, paramString, callback);
					}
				} catch (Exception e) {
					Log.w(TAG, "Fail to launch container. try normal launch " + appInfo.toString());
					launchWebApp(activity, appInfo, url, paramString, callback);
				}
			}
		});
	}

	/**
	 * Runs the library request once per manager: mLibLoaded is set before the request, so later
	 * calls, such as after a reconnect, only post postTask. Status 200 forces a fresh download and
	 * 304 allows an existing zip. On success prefetchLib posts postTask; every other path posts it
	 * here, and the loader is always released.
	 */
	private void startPreFetchingLib(final Runnable postTask) {
		if ((mPreFetcher != null) && (!mLibLoaded)) {
			mLibLoaded = true;
			try {
				IResourceLoader loader = mConnectionManager.getResourceLoader();
				try {
					loader.getResource(LIB_INFO_FILE, mBaseCacheList, new IResourceLoader.ResourceCallback() {
						@Override
						public void onReady(JSONObject response, InputStream is) {
							try {
								if (response.has("status")) {
									int responseCode = response.getInt("status");
									if ((responseCode == 200) || (responseCode == 304)) {
										String libInfoStr = IOUtil.loadString(is, "UTF-8");
										prefetchLib(libInfoStr, (responseCode == 200), postTask);
										return;
									}
								} else {
									Log.w(TAG, "Invalid response " + response.toString());
								}
							} catch (JSONException e) {
								Log.w(TAG, "Invalid response " + response.toString(), e);
							} catch (IOException e) {
								Log.w(TAG, "Invalid lib cache info " + response.toString(), e);
							}

							if (postTask != null) {
								mHandler.post(postTask);
							}
						}
					});
				} finally {
					loader.release();
				}
			} catch (IOException e) {
				Log.w(TAG, "Unexpected IOException while pre fetching libs", e);
			} catch (JSONException e) {
				Log.w(TAG, "Unexpected JSONException while pre fetching libs", e);
			}
		} else {
			if (postTask != null) {
				mHandler.post(postTask);
			}
		}
	}

	/**
	 * Accepts either one library object or an array; with an array of N libraries postTask is
	 * posted N times.
	 */
	private void prefetchLib(String libInfoStr, boolean forceDownloading, final Runnable postTask) throws IOException, JSONException {
		Log.d(TAG, "loading lib cache info " + libInfoStr);

		// libinfo.json might have an array of libs to be downloaded.
		if (libInfoStr.startsWith("[")) {
			JSONArray libArray = new JSONArray(libInfoStr);
			int count = libArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject libInfo = libArray.getJSONObject(i);
				prefetchLib(libInfo, forceDownloading, postTask);
			}
		} else {
			JSONObject libInfo = new JSONObject(libInfoStr);
			prefetchLib(libInfo, forceDownloading, postTask);
		}
	}

	private void prefetchLib(JSONObject libInfo, boolean forceDownloading, final Runnable postTask) throws JSONException, IOException {
		String version = libInfo.getString(LIB_CACHE_VERSION);
		String basePath = "file://"+libInfo.getString(LIB_CACHE_BASE_PATH);

		try {
			mPreloadedCacheThread.join();
		} catch (InterruptedException e) {}

		ICache preloaded = mPreloadedLibCacheManager.getAssetCache("enyo-bundle", version, basePath);

		if (preloaded != null) {
			Log.d(TAG, "found preloaded lib cache from assets");
			if (!mLibCache.contains(preloaded)) {
				MemCache memCache = new MemCache(preloaded, "^"+basePath+"/*", new LibFilter());
				mLibCache.add(memCache);
			}
			if (postTask != null) {
				mHandler.post(postTask);
			}
		} else {
			File libCacheFile = mPreFetcher.getLibCacheFile(version);
			if ((libCacheFile.exists()) && (!forceDownloading)) {
				Log.d(TAG, "found valid lib cache " + libCacheFile.getAbsolutePath());
				try {
					ZipCache zipCache = new ZipCache(new ZipFile(libCacheFile), "^"+basePath+"/*");
					MemCache memCache = new MemCache(zipCache, "^"+basePath+"/*", new LibFilter());
					mLibCache.add(memCache);
				} finally {
					if (postTask != null) {
						mHandler.post(postTask);
					}
				}
			} else {
				Log.d(TAG, "start prefetch framework cache " + libCacheFile.getAbsolutePath());
				String[] files = PreFetcher.getStrings(libInfo, LIB_CACHE_FILES);
				mPreFetcher.fetchLibs(version, basePath, files, libCacheFile, new PreFetcher.FetchCallback() {
					@Override
					public void onCompleted(String name, String version, String basePath, File zipFile) {
						if (zipFile != null) {
							try {
								ZipCache zipCache = new ZipCache(new ZipFile(zipFile), "^"+basePath+"/*");
								MemCache memCache = new MemCache(zipCache, "^"+basePath+"/*", new LibFilter());
								mLibCache.add(memCache);
							} catch (IOException e) {
								Log.w(TAG, "Unable to create ZipFile for " + zipFile.getAbsolutePath(), e);
							} finally {
								if (postTask != null) {
									mHandler.post(postTask);
								}
							}
						} else {
							if (postTask != null) {
								mHandler.post(postTask);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Looks for id_version.zip in the app cache directory and runs run at once if it exists.
	 * Otherwise run executes immediately when there is no prefetcher, when the app is preloaded or
	 * when fetchApp returns false; the short-circuit means fetchApp is called only if the first
	 * two are false. After a fetch, run executes from the callback once the zip is pushed into
	 * every managed view of that app.
	 */
	private void prefetchWebApp(final String id, final String version, JSONObject appInfo, final Runnable run) {
		File zipFile = new File(mAppCacheDir, id + "_" + version + ".zip");
		if (zipFile.exists()) {
			Log.d(TAG, "Prefetched Zipfile " + zipFile.getAbsolutePath() + " exits. ignore the request.");
			if (run != null) {
				run.run();
			}
		} else {
			try {
				mPreloadedCacheThread.join();
			} catch (InterruptedException e) {}

			if (((mPreFetcher == null) || (mPreloadedAppCacheManager.contains(id, version)) || (!mPreFetcher.fetchApp(appInfo, new PreFetcher.FetchCallback() {
				@Override
				public void onCompleted(String name, String version, String basePath, File zipFile) {
					if (zipFile != null) {
						synchronized (mManagedWebViews) {
							for (WebOSWebView v : mManagedWebViews) {
								JSONObject info = v.getAppInfo();
								if ((info != null) && (name.equals(AppInfo.getString(info, "id")))) {
									try {
										v.loadZipCacheFile(zipFile, basePath);
									} catch (IOException e) {
										Log.w(TAG, "Fail to load Zip file " + zipFile.getAbsolutePath(), e);
									}
								}
							}
						}
					}
					if (run != null) {
						run.run();
					}
				}
			}))) && (run != null)) {
				run.run();
			}
		}
	}

	/**
	 * Reads through mBaseCacheList and stores the bytes only on status 200 or 304; any other
	 * result leaves sunstone.html to the disk cache.
	 */
	private void prepareSunstoneCache() {
		Log.d(TAG, "Preparing sunstone.html into memory cache");
		try {
			IResourceLoader loader = mConnectionManager.getResourceLoader();
			try {
				loader.getResource(SUNSTONE_HTML_FILE, mBaseCacheList, new IResourceLoader.ResourceCallback() {
					@Override
					public void onReady(JSONObject response, InputStream is) {
						try {
							if (response.has("status")) {
								int responseCode = response.getInt("status");
								if ((responseCode == 200) || (responseCode == 304)) {
									byte[] bytes = IOUtil.loadBytes(is);
									Log.d(TAG, "completed loading "+SUNSTONE_HTML_FILE+"("+bytes.length+" bytes). " + "responseCode=" + responseCode);
									mDefaultDiskCache.setSunstoneBytes(bytes);
								}
							} else {
								Log.w(TAG, "Invalid response " + response.toString());
							}
						} catch (JSONException e) {
							Log.w(TAG, "Invalid response " + response.toString(), e);
						} catch (IOException e) {
							Log.w(TAG, "Fail to load sunstone.html. " + response.toString(), e);
						}
					}
				});
			} finally {
				loader.release();
			}
		} catch (IOException e) {
			Log.w(TAG, "Unexpected IOException while loading sunstone.html", e);
		} catch (JSONException e) {
			Log.w(TAG, "Unexpected JSONException while loading sunstone.html", e);
		}
	}

	@SuppressWarnings("unused")
	private void reloadAll() {
		synchronized (mManagedWebViews) {
			for (WebOSWebView v : mManagedWebViews) {
				v.reload();
			}
		}
	}

	@Override
	public void onContainerReady(WebOSWebView view) {
		mAvailableWebViews.add(view);
		Log.d(TAG, "Add a sunstone container into available queue = " + mAvailableWebViews.size());
		prepareContainers();
	}

	/**
	 * Creates at most one view per call. Example: 2 containers with 0 ready gives 0<1 and 2<3, so
	 * a third is made; with 3 containers nothing is made.
	 */
	private void prepareContainers() {
		int containerCount = mContainerWebViews.size();
		int availableQueueSize = mAvailableWebViews.size();

		if ((containerCount < DEFAULT_CONTAINER) || ((availableQueueSize < MIN_CONTAINER) && (containerCount < MAX_CONTAINER))) {
			Log.d(TAG, "Prepare a sunstone container. available queue = " + availableQueueSize + ", containers = " + containerCount);
			WebOSWebView view = createWebView(mContext);
			view.loadContainer(this);
			mContainerWebViews.add(view);
		}
	}

	/**
	 * The replacement is delayed by WEBVIEW_RELEASE_DELAY_MILLIS after the old view is destroyed.
	 */
	private void releaseContainer(final WebOSWebView view) {
		mContainerWebViews.remove(view);
		destroyWebView(view);
		Log.d(TAG, "A sunstone container has been destroyed size=" + mContainerWebViews.size());

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				prepareContainers();
			}
		}, WEBVIEW_RELEASE_DELAY_MILLIS);
	}

	/**
	 * poll never blocks, so this returns null when nothing is ready and the caller falls back to a
	 * normal launch. The taken view stays in mContainerWebViews. Example: 2 containers, 1 ready;
	 * after taking it 0 remain, 0<1 and 2<3, so another is scheduled.
	 */
	private WebOSWebView getContainer() throws InterruptedException {
		if (mContainerWebViews.isEmpty()) {
			Log.w(TAG, "No sunstone container ready.");
			prepareContainers();
		}

		// returns null when no container is ready yet.
		Log.d(TAG, "trying to take a container from available queue = " + mAvailableWebViews.size());
		WebOSWebView view = null;
		view = mAvailableWebViews.poll();
		int available = mAvailableWebViews.size();
		Log.d(TAG, "got a Container from available queue = " + available);

		if ((available < MIN_CONTAINER) && (mContainerWebViews.size() < MAX_CONTAINER)) {
			Log.d(TAG, "Meet min container size=" + available);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					prepareContainers();
				}
			});
		}
		return view;
	}

	/**
	 * Container views are snapshotted and destroyed later on the handler thread after being
	 * detached from any parent; other managed views are only dropped from tracking, not destroyed
	 * here.
	 */
	private void clearWebViews() {
		mAvailableWebViews.clear();

		if (mContainerWebViews.size() > 0) {
			final WebOSWebView[] webViews = mContainerWebViews.toArray(new WebOSWebView[mContainerWebViews.size()]);
			mContainerWebViews.clear();

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (WebOSWebView v : webViews) {
						ViewParent p = v.getParent();
						if (p instanceof ViewGroup) {
							((ViewGroup) p).removeView(v);
						}

						v.destroy();
					}
				}
			});
		}

		synchronized (mManagedWebViews) {
			mManagedWebViews.clear();
		}
	}

	/**
	 * The request is released in finally right after it is issued; the response must be a
	 * JSONArray, and its model name and version are passed to LifecycleManager.
	 */
	private void initDeviceInfo() {
		Log.d(TAG, "init device info");

		IServiceRequest req = mConnectionManager.getServiceRequest();
		try {
			req.serviceRequest("luna://com.palm.preferences/systemProperties", "getAllSysProperties", null, new IServiceRequest.ResponseCallback() {
				@Override
				public void onResponse(String messageId, Object response, boolean isSubscribe) {
					if (response instanceof JSONArray) {
						try {
							mDeviceInfo = new DeviceInfo((JSONArray) response);
							Log.i(TAG, "Device Name: " + mDeviceInfo.getDeviceName());
							Log.i(TAG, "Model Name: " + mDeviceInfo.getModelName());
							Log.i(TAG, "Platform Version: " + mDeviceInfo.getPlatformVersion());
							Log.i(TAG, "Build Number: " + mDeviceInfo.getBuildNumber());
							Log.i(TAG, "Manufacturing Version: " + mDeviceInfo.getManufacturingVersion());
							LifecycleManager.setDeviceInfo(mDeviceInfo.getModelName(), mDeviceInfo.getModelVersion());
						} catch (JSONException e) {
							Log.w(TAG, "Invalid response " + response.toString(), e);
						}
					} else {
						Log.w(TAG, "Invalid response " + response);
					}
				}
			});
		} catch (IOException e) {
			Log.w(TAG, "fail to get device version", e);
		} catch (JSONException e) {
			Log.w(TAG, "fail to parse param", e);
		} finally {
			req.release();
		}
	}

	/**
	 * The base cache list starts with the default disk cache; the library cache is appended by the
	 * background thread after the default bundle is added. mPreFetcher is created after the thread
	 * starts.
	 */
	private void initCache(final Context ctx, WebOSConnectionManager cm, File cacheDir) {
		File appCacheDir = new File(cacheDir, APP_CACHE_DIR);
		File libCacheDir = new File(cacheDir, LIB_CACHE_DIR);
		File defaultCacheDir = new File(cacheDir, DEFAULT_CACHE_DIR);

		if (!appCacheDir.exists()) {
			appCacheDir.mkdirs();
		}
		if (!libCacheDir.exists()) {
			libCacheDir.mkdirs();
		}
		if (!defaultCacheDir.exists()) {
			defaultCacheDir.mkdirs();
		}

		mAppCacheDir = appCacheDir;
		mDefaultDiskCache = new DefaultDiskCache(defaultCacheDir);

		mBaseCacheList.add(mDefaultDiskCache);

		// load the preloaded caches in the background
		mPreloadedCacheThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mPreloadedAppCacheManager = PreloadedCacheManager.getInstance(ctx, PRELOADED_APP_CACHE_ROOT);
				mPreloadedLibCacheManager = PreloadedCacheManager.getInstance(ctx, PRELOADED_LIB_CACHE_ROOT);

				ICache defaultLibCache = mPreloadedLibCacheManager.getDefaultEnyoBundleCache();
				if (defaultLibCache != null) {
					Log.v(TAG, "found preloaded enyo bundle. load as the default libCache");
					mLibCache.add(new MemCache(defaultLibCache, "^file:///usr/palm/frameworks/enyo-bundle/1.0-alpha-3/*", new LibFilter()));
				} else {
					Log.w(TAG, "unable to found preloaded enyo bundle.");
				}

				mBaseCacheList.add(mLibCache);
			}
		});
		mPreloadedCacheThread.start();

		mPreFetcher = new PreFetcher(cm, appCacheDir, libCacheDir);
	}

	/**
	 * Once-only guard for startPreFetchingLib; nothing in this class resets it.
	 */
	boolean mLibLoaded = false;

	/**
	 * The first call wins through mShutdown under this object's lock. Teardown order: mock
	 * interceptor, app info manager, service cache, views, then the status listener is removed
	 * before the connection manager is shut down, and the caches are closed last.
	 */
	private void shutdown(boolean force) {
		synchronized (this) {
			if (mShutdown) {
				Log.w(TAG, "The WebAppManager was already terminated");
				return;
			}
			mShutdown = true;
			synchronized (sLockObject) {
				sInstance = null;
			}
		}

		if (mMockService != null) {
			mConnectionManager.removeRequestInterceptor(mMockService);
			mMockService.shutdown();
			mMockService = null;
		}

		mAppInfoManager.stop(force);
		mAppInfoManager.removeOnAppInfoChangedListener(this);

		if (mServiceCache != null) {
			mServiceCache.shutdown();
			mServiceCache = null;
		}

		clearWebViews();

		mConnectionManager.removeConnectionStatusListener(this);
		mConnectionManager.forceShutdown(force);

		mBaseCacheList.close();

		PreloadedCacheManager.clear();
	}

	/**
	 * True only when accessibility is enabled and the enabled-service list for the given mask is
	 * non-empty; an exception from that query counts as false.
	 */
	private static boolean checkAccessibilityIsAvailable(Context ctx) {
		AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am.isEnabled()) {
			try {
				List<AccessibilityServiceInfo> services = am.getEnabledAccessibilityServiceList(33);
				return (services.size() > 0);
			} catch (Exception e) {
				Log.w(TAG, "Unknown Exception while checking enabled accessibility service list", e);
				return false;
			}
		} else {
			return false;
		}
	}
}
