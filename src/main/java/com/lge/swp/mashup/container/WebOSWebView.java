/*
 * Hosts web apps in a WebView: it exposes three Java bridge objects to page JavaScript, sends
 * resource loads through a chain of caches, and reacts to page events reported by
 * WebOSWebViewClient. The constructor builds the cache chain, and init registers the bridges.
 * connect binds an activity and a progress callback. launch loads an app URL, while
 * launchContainerScript injects the app's script into an already loaded container page. Both first
 * rebuild the per-app cache. Page events then drive progress callbacks, history clearing, memory
 * trimming and recovery from container errors. mErrorCode, mIsContainerMode and mIsInitialLaunch
 * carry state between the launch methods and these events, and destroy tears everything down.
 */
package com.lge.swp.mashup.container;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.cache.ArrayCacheList;
import com.lge.swp.mashup.connectivity.cache.AsyncArrayCacheList;
import com.lge.swp.mashup.connectivity.cache.DiskCache;
import com.lge.swp.mashup.connectivity.cache.HardCache;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.connectivity.cache.LazyCache;
import com.lge.swp.mashup.connectivity.cache.ZipCache;
import com.lge.swp.mashup.container.internal.PreloadedCacheManager;
import com.lge.swp.mashup.container.proxy.LocalSystem;
import com.lge.swp.mashup.container.proxy.LunaServiceProxy;
import com.lge.swp.mashup.container.proxy.PalmSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Implements PageLoadStateListener so an installed WebOSWebViewClient reports page events here,
 * and ValueCallback<String> so the results of the service-response scripts come back to
 * onReceiveValue.
 */
@SuppressLint("ViewConstructor")
public class WebOSWebView extends WebView implements WebOSWebViewClient.PageLoadStateListener, ValueCallback<String>  {
    
    /**
     * Both methods are posted to the connected activity's UI thread, and only while not in
     * container mode. onFinish also fires when PalmSystem signals that the stage is ready.
     */
    public interface OnProgressCallback {
        void onStart(String loadedUrl);
        void onFinish();
    }

    /**
     * Fires once, when CONTAINER_URL finishes loading after loadContainer, and is cleared right
     * after.
     */
    public interface OnContainerReadyCallback {
        void onContainerReady(WebOSWebView webView);
    }

    private static final String TAG = "WebOSWebView";
    
    /**
     * Names under which the bridges are registered with addJavascriptInterface. The LunaService
     * name is also the prefix of the window-level callback function that init calls with service
     * responses.
     */
    private static final String JS_NAME_LOCAL_SYSTEM = "__MashUp_LocalSystem";
    private static final String JS_NAME_PALM_SYSTEM = "__MashUp_PalmSystem";
    private static final String JS_NAME_LUNA_SERVICE_PROXY = "__MashUp_LunaService";

    public static final String ABOUT_BLANK = "about:blank";
    /**
     * A load error on this page records mErrorCode and switches to mErrorPage;
     * launchContainerScript then loads the app URL directly instead of injecting script.
     */
    private static final String CONTAINER_URL = "file:///usr/palm/services/com.lge.service.mashupmanager/sunstone.html";
    private static final String APP_CACHE_DIR = "app_cache";
    private static final String PRELOADED_APP_CACHE_ROOT = "preloaded";

    /**
     * If this directory exists, init enables web contents debugging and AppCache adds a per-app
     * directory under it to the chain.
     */
    @SuppressLint("SdCardPath")
    private static final String DEV_CACHE_ROOT = "/sdcard/cache/dev_cache/";
    /**
     * Used by onExceededDatabaseQuota: 1 MiB for the first grant, and never more than 32 MiB.
     */
    private static final long MAX_DB_QUOTA = 32 * 1024 * 1024;
    private static final long INITIAL_DB_QUOTA = 1 * 1024 * 1024;

    /**
     * With the delay at 0, forceWebViewGC sends the trim signal synchronously rather than posting
     * it.
     */
    private static final boolean FORCE_WEBVIEW_GC = true;
    private static final long WEBVIEW_GC_DELAY = 0;
    private static final boolean FORCE_WEBVIEW_GC_AFTER_STAGE_READY = false;
    
    /**
     * Shown when the container fails to load. onPageFinished compares against it, so it must not
     * be set to null.
     */
    private String mErrorPage = ABOUT_BLANK;

    private IConnectionManager mConnectionManager = null;

    private Activity mActivity = null;
    private JSONObject mAppInfo = null;

    private LunaServiceProxy mLunaServiceProxy = null;
    private LocalSystem mLocalSystem = null;
    private PalmSystem mPalmSystem = null;

    private WebOSWebViewClient mClient;
    
    /**
     * True only while an app runs as a script injected into the container; it suppresses the
     * progress callbacks.
     */
    private boolean mIsContainerMode = false;
    /**
     * Set by every loadUrl and cleared in onPageFinished, so the first page to finish after each
     * load clears the history.
     */
    private boolean mIsInitialLaunch = false;
    /**
     * Error code of the last failed container load; 0 means none.
     */
    private int mErrorCode = 0;
    
    /**
     * The chain handed to the client: the constructor's cache plus the current app's AppCache.
     * prepareApp swaps the AppCache.
     */
    private AsyncArrayCacheList mCache = new AsyncArrayCacheList();
    private AppCache mAppCache = null;

    private final File mAppCacheDir;
    private PreloadedCacheManager mPreloadedAppCacheManager;
    
    private OnProgressCallback mOnReadyCallback = null;

    private OnContainerReadyCallback mOnContainerReadyCallback = null;
    
    static final String ON_HEIGHT_CHANGED_EVENT_TEMPLATE = "{\"smaller\":%1$b, \"actualHeight\":%2$d, \"proposedHeight\":%3$d}";
    static final String ON_WIDTH_CHANGED_EVENT_TEMPLATE = "{\"smaller\":%1$b, \"actualWidth\":%2$d, \"proposedWidth\":%3$d}";
    static final String ON_RESIZE_EVENT_TEMPLATE = "{\"actualWidth\":%1$d, \"proposedWidth\":%2$d, \"actualHeight\":%3$d, \"proposedHeight\":%4$d}";
    
    /**
     * cm is stored before init because init hands mConnectionManager to the LunaServiceProxy. The
     * preloaded manager must be set before any AppCache is built, since AppCache reads it.
     */
    public WebOSWebView(Context context, IConnectionManager cm, ICache cache) {
    	super(context);
    	mConnectionManager = cm;
        mCache.add(cache);
		mAppCacheDir = new File(context.getCacheDir(), APP_CACHE_DIR);
		mPreloadedAppCacheManager = PreloadedCacheManager.getInstance(context.getApplicationContext(), PRELOADED_APP_CACHE_ROOT);
    	init(context);
    }
    
    public void setErrorPage(String errorPage) {
    	this.mErrorPage = errorPage;
    }
    
    public void connect(Activity activity) {
        connect(activity, null);
    }

    /**
     * The progress callback read at run time is the field, so a later disconnect or reconnect
     * changes which callback, if any, receives events.
     */
    public void connect(Activity activity, OnProgressCallback onReadyCallback) {
        mActivity = activity;
        mOnReadyCallback = onReadyCallback;
        
        mLocalSystem.setActivity(activity);
        
        if (mClient != null) {
        	mClient.setActivity(activity);
        }
        
        mPalmSystem.setStageReadyCallback(new Runnable() {
            @Override
            public void run() {
                // Re-checked because the stage-ready signal can arrive after disconnect has
                // cleared the activity; the inner check covers a disconnect between posting and
                // running.
                if(mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mOnReadyCallback != null) {
                                mOnReadyCallback.onFinish();
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Unbinds the activity and JS event handler without destroying anything, so connect can rebind
     * the same view later.
     */
    public void disconnect() {
        mActivity = null;
        mOnReadyCallback = null;
        if (mLocalSystem != null) {
        	mLocalSystem.setActivity(null);
        	mLocalSystem.unsetEventHandler();
        }
        if (mPalmSystem != null) {
            mPalmSystem.setStageReadyCallback(null);
        }
        if (mClient != null) {
        	mClient.setActivity(null);
        }
    }
    
    @Override
    public void destroy() {
    	// Disconnecting first stops callbacks from reaching the activity during teardown. The
    	// finally block ensures super.destroy runs even if teardown throws.
    	try {
    		disconnect();
        	destroyInternal();
    	} finally {
    		super.destroy();
    	}
    }

    /**
     * prepareApp runs before loadUrl so the new app's cache is in the chain before its first
     * request. Clearing container mode lets the progress callbacks fire.
     */
    public void launch(JSONObject appInfo, String url, String param, String deviceInfo) {
    	Log.d(TAG, "Launch " + url + ", " + param);
    	mAppInfo = appInfo;
    	mPalmSystem.setLaunchParams(param);
    	mPalmSystem.setDeviceInfo(deviceInfo);
    	
    	prepareApp(appInfo);
    	
    	mIsContainerMode = false;
    	
        loadUrl(url);
    }

    /**
     * Injects js only if the container loaded without error and the required bundle version is
     * null or equal to the container's. For example, required "2.5" against container "2.4" loads
     * url as a normal page instead.
     */
    public void launchContainerScript(JSONObject appInfo, String url, String param, String deviceInfo, String js, String enyoBundleVersion) {
    	Log.d(TAG, "launchContainerScript " + appInfo.toString() + ", " + param);
    	String containerEnyoBundleVersion = mPalmSystem.getEnyoBundleVersion();
    	mAppInfo = appInfo;
    	mPalmSystem.setLaunchParams(param);
    	mPalmSystem.setDeviceInfo(deviceInfo);

        prepareApp(appInfo);
        if (mErrorCode == 0) {
            if (enyoBundleVersion != null && !enyoBundleVersion.equals(containerEnyoBundleVersion)) {
            	Log.d(TAG, "enyo bundle version number mismatch require=" + enyoBundleVersion + ", container=" + containerEnyoBundleVersion + 
            			". replace location to " + url);
            	mIsContainerMode = false;
            	mErrorCode = 0; // reset error code
                loadUrl(url);
            } else {
                mIsContainerMode = true;
                // The result is ignored here; only service-response scripts report back to
                // onReceiveValue.
                evaluateJavascript(js, null);
            }
        } else {
        	Log.w(TAG, "Container has an error(" + mErrorCode + "). replace location to " + url);
        	mIsContainerMode = false;
        	mErrorCode = 0; // reset error code
            loadUrl(url);
        }
    }

    /**
     * Does nothing until a launch has created mAppCache. Otherwise it fills the lazy slot with the
     * zip and switches the accepted key prefix to basePath.
     */
    public void loadZipCacheFile(File zipFile, String basePath) throws IOException {
        if (mAppCache != null) {
            mAppCache.loadZipFile(zipFile, basePath);
        }
    }

    public JSONObject getAppInfo() {
        return mAppInfo;
    }
    
    /**
     * A second call before the container finishes replaces the pending callback.
     */
    public void loadContainer(OnContainerReadyCallback callback) {
        mOnContainerReadyCallback = callback;
        loadUrl(CONTAINER_URL);
    }
    
    @Override
    public void loadUrl(String url) {
    	// Loads are gated on the connection manager, which destroyInternal nulls, so loads after
    	// destroy are logged and dropped. Resetting the code and setting the initial-launch flag
    	// prepares onPageFinished for this load.
    	if (mConnectionManager != null) {
    		mErrorCode = 0;
    		mIsInitialLaunch = true;
    		super.loadUrl(url);
    	} else {
    		Log.w(TAG, "Connection Manager is not ready");
    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mLocalSystem != null) {
        	mLocalSystem.onResume();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (mLocalSystem != null) {
        	mLocalSystem.onPause();
        }
    }

    /**
     * Not WebView lifecycle methods; the host activity must forward onStart and onStop itself.
     */
    public void onStart() {
        if (mLocalSystem != null) {
            mLocalSystem.onStart();
        }
    }

    public void onStop() {
        if (mLocalSystem != null) {
            mLocalSystem.onStop();
        }
    }
    
    @Override
    public void setWebViewClient(WebViewClient client) {
    	super.setWebViewClient(client);
    	// Only a WebOSWebViewClient receives the cache chain and listener; any other client leaves
    	// mClient unchanged. If an app is already launched, its data is passed on just as
    	// prepareApp does, so the order of setWebViewClient and launch does not matter.
    	if (client instanceof WebOSWebViewClient) {
    		mClient = (WebOSWebViewClient) client;
    		mClient.setCache(mCache);
    		mClient.setPageLoadStateListener(this);
    		if (mAppInfo != null) {
    			String appId = AppInfo.getString(mAppInfo, "id");
    			String appKey = appId;
    			String version = AppInfo.getFetchVersion(mAppInfo);
    			String basePath = "file://" + AppInfo.getAppPath(mAppInfo);
    			mClient.setAppInfo(appId, appKey, version, basePath, mAppCacheDir);
    		}
    	}
	}
    
    @Override
    public void onReceiveValue(String value) {
        // The value is the result of a service-response script. Anything other than null, "null"
        // or "undefined" is treated as a message id the page had no callback for, and that request
        // is cancelled on the connection manager.
        if (value != null && !"null".equals(value) &&!"undefined".equals(value)) {
            Log.v(TAG, "no callback found from web app, cancel " + value);
            try {
                mConnectionManager.cancel(value);
            } catch (Exception e) {
                Log.w(TAG, "Fail to cancel " + value, e);
            }
        }
    }
    
	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		// A fresh container load starts error-free. Blank and container pages also clear the
		// proxy's state, so services held for the old page do not carry over.
		if (CONTAINER_URL.equals(url)) {
			mErrorCode = 0;
		}
		if (ABOUT_BLANK.equals(url) || CONTAINER_URL.equals(url)) {
			if (mLunaServiceProxy != null) {
				mLunaServiceProxy.clear();
			}
		}
		if((!mIsContainerMode) && (mActivity != null) && (mOnReadyCallback != null)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mOnReadyCallback != null) {
						mOnReadyCallback.onStart(url);
					}
				}
			});
		}
	}

    @Override
    public void onPageFinished(WebView view, String url) {
        if ((!mIsContainerMode) && (mActivity != null) && (mOnReadyCallback != null)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mOnReadyCallback != null) {
                        mOnReadyCallback.onFinish();
                    }
                }
            });
        }
        // Clearing history on the first page after a load, the container, the error page and
        // about:blank keeps back navigation from returning to them or to a previous app. The trim
        // signal then asks for memory to be released.
        if (mIsInitialLaunch || CONTAINER_URL.equals(url) || mErrorPage.equals(url) || ABOUT_BLANK.equals(url)) {
        	clearHistory();
        	forceWebViewGC();
        }
        mIsInitialLaunch = false;
        if (mOnContainerReadyCallback != null && CONTAINER_URL.equals(url)) {
            mOnContainerReadyCallback.onContainerReady(this);
            mOnContainerReadyCallback = null;
        }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, final String url) {
		Log.w(TAG, "errorCode=" + errorCode + ",  description=" + description + ", url=" + url);
		// Only container failures are handled. The posted runnable saves the code because its own
		// loadUrl resets mErrorCode to 0, then restores it. For example, code -6 becomes 0 in
		// loadUrl and is put back as -6, so the next launchContainerScript loads the app URL
		// directly.
		if (CONTAINER_URL.equals(url)) {
			mErrorCode = errorCode;
			post(new Runnable() {
				@Override
				public void run() {
					int code = mErrorCode;
					stopLoading();
					loadUrl(mErrorPage);
					mErrorCode = code;
				}
			});
		}
	}

    /**
     * If the page has bound JS events, the back key goes to JavaScript and its result is returned.
     * Otherwise the topmost other WebOSWebView sibling goes back, or is removed and destroyed if
     * it has no history. Failing both, this view goes back. False tells the caller nothing handled
     * the key.
     */
    public boolean onBackPressed() {
    	boolean handled = false;
    	if (mLocalSystem != null && mLocalSystem.isEventBound()) {
    		handled = mLocalSystem.sendJsEvent("onkeypress", "{\"keycode\":\"backkey\"}");
		} else {
			final ViewGroup parent = (ViewGroup) getParent();
			int l = parent.getChildCount();
			// Counts down from the child count and indexes i - 1, so with 3 children it checks
			// indexes 2, 1, 0, from the topmost child down. The break stops after the first
			// sibling found.
			for (int i = l; i > 0; i--) {
				View view = parent.getChildAt(i - 1);
				if (view instanceof WebOSWebView && view != this) {
					final WebOSWebView child = (WebOSWebView) view;
					handled = true;
					if (child.canGoBack()) {
						child.goBack();
					} else {
						parent.removeViewAt(i - 1);
						child.destroy();
					}
					break;
				}
			}

			// Previous view not found
			if (!handled && canGoBack()) {
				handled = true;
				goBack();
			}
		}
    	return handled;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (mLocalSystem != null) {
    		mLocalSystem.onActivityResult(requestCode, resultCode, data);
    	}
    }

    private void forceWebViewGC() {
    	if (FORCE_WEBVIEW_GC) {
    		if (WEBVIEW_GC_DELAY == 0) {
	    		if (isAttachedToWindow()) {
	    		}
	    		sendTrimMemorySignal();
    		} else {
        		postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				sendTrimMemorySignal();
        			}
        		}, WEBVIEW_GC_DELAY);
    		}
    	}
	}
    
    /**
     * Finds the Application through the view's context; a context that is neither an Application
     * nor an Activity sends nothing.
     */
    final void sendTrimMemorySignal() {
		Context ctx = getContext();
		if (ctx instanceof Application) {
			sendTrimMemorySignal((Application) ctx);
		} else if (ctx instanceof Activity) {
			sendTrimMemorySignal(((Activity) ctx).getApplication());
		}
    }
    
    public void sendTrimMemorySignal(Application appCtx) {
    	Log.d(TAG, "sendTrimMemorySignal");
		// TRIM_MEMORY_COMPLETE is the strongest trim level and asks the application's listeners to
		// release as much memory as they can.
		appCtx.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Resize events are sent only when JS has bound events, and only when the proposed size
    	// differs from the current one. super.onMeasure always runs afterwards, so measurement
    	// itself is unaffected.
    	if (mLocalSystem != null && mLocalSystem.isEventBound()) {
    		int proposedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int actualWidth = getWidth();
            
            int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
            int actualHeight = getHeight();
            
            if (actualWidth != proposedWidth || actualHeight != proposedHeight) {
            	String param = String.format(ON_RESIZE_EVENT_TEMPLATE, 
            			actualWidth, proposedWidth, actualHeight, proposedHeight);
            	mLocalSystem.sendJsEvent("onResize", param);
            	
				if(actualWidth != proposedWidth) {
					// "smaller" is true when the current size exceeds the proposed one. For
					// example, shrinking from 1920 to 1280 sends {"smaller":true,
					// "actualWidth":1920, "proposedWidth":1280}.
					param = String.format(ON_WIDTH_CHANGED_EVENT_TEMPLATE, actualWidth > proposedWidth, actualWidth, proposedWidth);
					mLocalSystem.sendJsEvent("onWidthChanged", param);
				}
				
				if(actualHeight != proposedHeight) {
					param = String.format(ON_HEIGHT_CHANGED_EVENT_TEMPLATE, actualHeight > proposedHeight, actualHeight, proposedHeight);
					mLocalSystem.sendJsEvent("onHeightChanged", param);
				}
            }
    	}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    private void prepareApp(JSONObject appInfo) {
        // The previous app's cache is removed from the chain and closed first, so at most one
        // AppCache is ever in mCache.
        if (mAppCache != null) {
            mCache.remove(mAppCache);
            mAppCache.close();
            mAppCache = null;
        }

        if (appInfo != null) {
			String appId = AppInfo.getString(appInfo, "id");
			// The app key is simply the app id, and it is passed to both the client and the
			// service proxy.
			String appKey = appId;
			String version = AppInfo.getFetchVersion(appInfo);
			String basePath = "file://" + AppInfo.getAppPath(appInfo);
			mAppCache = new AppCache(this.mAppCacheDir, appId, version, basePath);
			mCache.add(mAppCache);
    		if (mClient != null) {
    			mClient.setAppInfo(appId, appKey, version, basePath, mAppCacheDir);
    		}
            if (mLunaServiceProxy != null) {
                mLunaServiceProxy.setAppKey(appKey);
            }
		} else {
			// Without app info there is no AppCache and the proxy's key is cleared.
			if (mLunaServiceProxy != null) {
				mLunaServiceProxy.setAppKey(null);
			}
		}
    }
    
    /**
     * True only when accessibility is enabled and at least one spoken or braille feedback service
     * is on. An exception while listing services counts as unavailable.
     */
    private static boolean checkAccessibilityIsAvailable(Context ctx) {
		boolean available = false;
		AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am.isEnabled()) {
			try {
				List<AccessibilityServiceInfo> enabledList = am.getEnabledAccessibilityServiceList(
						AccessibilityServiceInfo.FEEDBACK_SPOKEN | AccessibilityServiceInfo.FEEDBACK_BRAILLE);
				if (enabledList.size() > 0) {
					available = true;
				}
			} catch (Exception e) {
				Log.w(TAG, "Unknown Exception while checking enabled accessibility service list", e);
			}
		}
		return available;
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        // In layout-editor mode only the chrome client is installed; no bridges or settings are
        // set up.
        if (!isInEditMode()) {
            mLunaServiceProxy = new LunaServiceProxy(mConnectionManager, new IServiceRequest.ResponseCallback() {
                @Override
                public void onResponse(final String messageId, final Object response, final boolean isSubscribe) {
                    // Responses that arrive while no activity is connected are dropped. Others run
                    // on the UI thread, where WebView calls must be made. For message id 7,
                    // response {"a":1} and no subscription, the script is
                    // window.__MashUp_LunaServiceCallback('7', {"a":1},false), so
                    // response.toString() must be a valid JS literal.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String script = "window." + JS_NAME_LUNA_SERVICE_PROXY + 
                                        "Callback('" + messageId + "', " + response.toString() + "," + isSubscribe + ")";
                                evaluateJavascript(script, WebOSWebView.this);
                            }
                        });
                    }
                }
            });
            
    
            mLocalSystem = new LocalSystem(context, this);
            mPalmSystem = new PalmSystem(context);
    
            addJavascriptInterface(mLunaServiceProxy, JS_NAME_LUNA_SERVICE_PROXY);
            addJavascriptInterface(mPalmSystem, JS_NAME_PALM_SYSTEM);
            addJavascriptInterface(mLocalSystem, JS_NAME_LOCAL_SYSTEM);
    
            WebSettings settings = getSettings();
    
            // Bypasses the WebView's own HTTP cache; the cache chain is given to the client
            // instead.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true); 
            settings.setLoadWithOverviewMode(true);
    
            settings.setJavaScriptEnabled(true);
    
            settings.setAppCacheEnabled(false);
            settings.setDomStorageEnabled(true);
            // File access, including from file URLs, lets pages loaded from file paths such as
            // CONTAINER_URL reach files and other origins.
            settings.setAllowFileAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
    
            settings.getUserAgentString();
    
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(true);
                settings.setAllowUniversalAccessFromFileURLs(true);
    
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    File devCacheFile = new File(DEV_CACHE_ROOT);
                    if (devCacheFile.exists() || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        setWebContentsDebuggingEnabled(true);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, so secure pages may load insecure
                        // content.
                        settings.setMixedContentMode(0);
                    }
                }
            }
        }
        setWebChromeClient(new WebOSWebChromeClient());
    }

    private void destroyInternal() {
    	mOnContainerReadyCallback = null;
    	try {
			// The client is detached first so late page events do not reach a half-torn-down view.
			// JavaScript is disabled before the bridges are removed and released.
			if (mClient != null) {
				mClient.syncBlackList();
				mClient.setPageLoadStateListener(null);
				mClient.setCache(null);
			}
			getSettings().setJavaScriptEnabled(false);
			
			if (mLunaServiceProxy != null) {
				removeJavascriptInterface(JS_NAME_LUNA_SERVICE_PROXY);
				mLunaServiceProxy.release();
			}
			if (mPalmSystem != null) {
				removeJavascriptInterface(JS_NAME_PALM_SYSTEM);
				mPalmSystem.clear();
			}
			if (mLocalSystem != null) {
				removeJavascriptInterface(JS_NAME_LOCAL_SYSTEM);
				mLocalSystem.clear();
			}
			
			if (mAppCache != null) {
			    mAppCache.close();
			}
			
			detachAllViewsFromParent();
			removeAllViews();
		} catch (Throwable t) {
		    Log.w(TAG, "Unexpected Throwable while destroying the webview ", t);
		} finally {
		    // Runs even after a Throwable, so every reference is dropped. Later loadUrl calls are
		    // then ignored because mConnectionManager is null.
		    mPreloadedAppCacheManager = null;
			mClient = null;
			mLunaServiceProxy = null;
			mPalmSystem = null;
			mLocalSystem = null;
			mConnectionManager = null;
	    	mActivity = null;
	        mOnReadyCallback = null;
	        mAppInfo = null;
	        mCache = null;
	        mAppCache = null;
        }
    }

	class WebOSWebChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The first request gets 1 MiB. Later ones get twice the estimated size, capped at 32
            // MiB: an estimate of 10 MiB gives 20 MiB, and 20 MiB gives 32 MiB.
            if (currentQuota == 0 ) {
                quotaUpdater.updateQuota(INITIAL_DB_QUOTA);
            } else {
                long quota = 2 * estimatedSize;
                if (quota > MAX_DB_QUOTA) {
                    quota = MAX_DB_QUOTA;
                }
                quotaUpdater.updateQuota(quota);
            }
		}

		@TargetApi(21)
		@Override
		public void onPermissionRequest(final PermissionRequest request) {
			// On API 21 and above every requested resource is granted; below that the request is
			// left unanswered.
			if (Build.VERSION.SDK_INT >= 21) {
				request.grant(request.getResources());
			}
		}
	}
	
	/**
	 * The per-app cache list, built in this order: a writable disk cache in the app cache
	 * directory, a lazy slot holding the preloaded asset cache or a zip, and an optional dev
	 * cache. Each operation only serves keys under the app's base path.
	 */
	private class AppCache extends ArrayCacheList {
	    private LazyCache mAppCache = new LazyCache();
	    private String mBasePath;
	    private AppCache(File appCacheDir, String appId, String version, String basePath) {
	        ArrayList<ICache> caches = new ArrayList<ICache>(3);
            Log.v(TAG, "Create App Cache(" + appId + "," + version + "," + basePath + ")");
            mBasePath = basePath;
            // The directory name joins app id and version, so each version gets its own directory.
            File appCache = new File(appCacheDir, appId + "_" + version);
            ICache dickCache = new DiskCache(appCache, "^"+ basePath + "/*");
            caches.add(new HardCache(dickCache, true));
            caches.add(mAppCache);
            
            // A preloaded cache wins; the zip file is only checked when there is none.
            ICache preLoaded = mPreloadedAppCacheManager.getAssetCache(appId, version, basePath);
            
            if (preLoaded != null) {
                Log.v(TAG, "Found Preloaded Cache for (" + appId + "," + version + "," + basePath + ")");
                mAppCache.setCache(preLoaded);
            } else {
                File zipCache = new File(mAppCacheDir, appId + "_" + version + ".zip");
                if (zipCache.exists()) {
                    Log.v(TAG, "Found Zip Cache " + zipCache.getAbsolutePath());
                    try {
                       ICache cache = new ZipCache(new ZipFile(zipCache), "^" + basePath + "/*");
                       mAppCache.setCache(cache);
                    } catch (IOException e) {
                        Log.w(TAG, "Fail to open Zip Cache " + zipCache.getAbsolutePath(), e);
                    }
                }
            }

            // Added last and only when the directory exists and is a directory.
            File devCache = new File(WebOSWebView.DEV_CACHE_ROOT + appId);
            if (devCache.exists() && devCache.isDirectory()) {
                Log.v(TAG, "Found Dev Cache " + devCache.getAbsolutePath());
                ICache cache = new DiskCache(devCache, "^" + basePath + "/*", true);
                caches.add(new HardCache(cache, true));
            }
            addAll(caches);
        }
        
        private void load(ICache cache) {
            mAppCache.setCache(cache);
        }
        
        /**
         * The base path changes only after the ZipFile opens, so an IOException leaves both the
         * slot and the prefix as they were.
         */
        private void loadZipFile(File zipFile, String basePath) throws IOException {
            load(new ZipCache(new ZipFile(zipFile), "^" + basePath + "/*"));
            this.mBasePath = basePath;
        }
        
        @Override
        public ICache.ICacheEntry getCacheEntry(String key) throws IOException {
            return mBasePath != null && key.startsWith(mBasePath) ? super.getCacheEntry(key) : null;
        }
        
        @Override
        public synchronized long getTimestamp(String key) throws IOException {
            // Out-of-path keys report timestamp 0, and get and put likewise return null.
            return mBasePath != null && key.startsWith(mBasePath) ? super.getTimestamp(key) : 0;
        }
        @Override
        public synchronized InputStream get(String key) throws IOException {
            return mBasePath != null && key.startsWith(mBasePath) ? super.get(key) : null;
        }
        @Override
        public synchronized OutputStream put(String key, long timestamp, long size) throws IOException {
            return mBasePath != null && key.startsWith(mBasePath) ? super.put(key, timestamp, size) : null;
        }
    }

}
