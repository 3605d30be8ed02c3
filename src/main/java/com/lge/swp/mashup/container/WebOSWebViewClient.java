package com.lge.swp.mashup.container;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.util.IOUtil;
import com.lge.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * WebView internally can't reach to the remote server through the WebOS BT connection.
 * So we needed an implementation of {@link android.webkit.WebViewClient} to do following:
 * <ul>
 * <li>Intercept the request for external resources such as JS, CSS, and substitute the request to webOS</li>
 * <li>Intercept the OAuth process and launch it outside of the WebView</li>
 * </ul>
 */
public class WebOSWebViewClient extends WebViewClient {

    private static final String TAG = "WebOSWebViewClient";

    private static final String MIME_TYPE_JAVASCRIPT = "application/javascript";
    private static final String CHROME_ANDROID_VOX = "https://ssl.gstatic.com/accessibility/javascript/android/chromeandroidvox.js";

    private static final String ENCODING = "UTF-8";
    private static final String PREFIX_FILE = "file:///";
    private static final String PREFIX_ANDROID_ASSETS = "file:///android_asset";

    private static final String PREFIX_ANDROID_LOCAL = "file:///local_storage";
    private static final int LENGTH_PREFIX_ANDROID_LOCAL = PREFIX_ANDROID_LOCAL.length();

    /**
     * Extension overrides, keyed in lower case, that getMimeType checks before MimeTypeMap.
     */
    private static final HashMap<String, String> sCustomMimeMap = new HashMap<String, String>();
    static {
        sCustomMimeMap.put("js", MIME_TYPE_JAVASCRIPT);
        sCustomMimeMap.put("woff", "application/x-font-woff");
        sCustomMimeMap.put("ttf", "application/x-font-ttf");
        sCustomMimeMap.put("less", "text/css");
    }
    
    private PageLoadStateListener mStateListener = null;

    private final ConnectivityManager mCM;
    private final IConnectionManager mConnectionManager;

    private View mProgress = null;
    private Activity mActivity = null;

    private ICache mCache;

    /**
     * Volatile because setAppInfo swaps in a new set while requests run on the WebView's loading
     * thread. Readers copy the reference to a local and lock that same instance, as do the load
     * and store threads.
     */
    private volatile HashSet<String> mBlackList = new HashSet<String>();
    /**
     * Set when a new entry is added on a request thread and cleared by syncBlackList; no lock
     * guards it.
     */
    private boolean mBlackListDirty;
    private File mBlackListFile;

    /**
     * The page start time, used to log elapsed milliseconds on finish or error.
     */
    private long mPageStarted;

    private String mAppKey;
    private String mBasePath;
    
    public WebOSWebViewClient(Context appCtx, IConnectionManager connectionManager) {
        this(appCtx, connectionManager, null);
    }

    public WebOSWebViewClient(Context appCtx, IConnectionManager connectionManager, View progress) {
        mCM = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectionManager = connectionManager;
        mProgress = progress;
    }

    public void setCache(ICache cache) {
    	mCache = cache;
    }
    
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    
    public void setPageLoadStateListener(PageLoadStateListener stateListener) {
    	mStateListener = stateListener;
    }

    /**
     * Until this runs, mAppKey and mBasePath are null and failed fetches are not blacklisted.
     */
    public void setAppInfo(String appId, String appKey, String version, String basePath, File cacheRoot) {
    	mAppKey = appKey;
    	mBasePath = basePath;
        // Each call starts a new empty set, so entries from a previous app do not carry over. The
        // load thread fills this set asynchronously, so requests made before it finishes are not
        // yet blocked. With appId "a" and version "2", the file is "a_2.blacklist".
        mBlackList = new HashSet<String>();
        mBlackListDirty = false;
        mBlackListFile = new File(cacheRoot, appId + "_" + version + ".blacklist");
        if(mBlackListFile.exists()) {
            new BlackListLoadThread(mBlackListFile, mBlackList).start();
        }
    }

    public void syncBlackList() {
        // Writes only when an entry was added since the last sync. The flag is cleared before the
        // thread starts, and the thread takes its copy under the set's lock.
        if(mBlackListDirty) {
            mBlackListDirty = false;
            new BlackListStoreThread(mBlackListFile, mBlackList).start();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// Forwards the URL string, so both API levels share one implementation.
		return shouldInterceptRequest(view, request.getUrl().toString());
	}

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    	if(url.startsWith(PREFIX_FILE)) {
    		if(url.endsWith("MashupService.js") || url.endsWith("mockPalmService.js") || url.endsWith("lunaProxyService.js") || url.endsWith("mockPalmServiceBridge.js")) {
    			return new WebResourceResponse(MIME_TYPE_JAVASCRIPT, ENCODING, 
            			view.getResources().openRawResource(R.raw.luna_service_proxy_min));
    			
    		} else if(url.startsWith(PREFIX_ANDROID_LOCAL)) {
                String filePath = url.substring(LENGTH_PREFIX_ANDROID_LOCAL, url.length());
                File file = new File(filePath);
                if(file.exists()) {
                    String mimeType = getMimeType(filePath);
                    try {
                        // Only a file whose canonical path lies inside the external storage
                        // directory is served. The appended separator stops a sibling such as
                        // "/sdcard2" from matching "/sdcard". Files outside, missing files, and IO
                        // errors all fall through to the default at the end.
                        if(file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                            return new WebResourceResponse(mimeType, ENCODING, new FileInputStream(file));
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "Unable to open " + filePath, e);
                    }
                }
                
            } else if(url.startsWith(PREFIX_ANDROID_ASSETS)) {
                /* 
                 * This will trigger the default behaviour which load from the android assets
                 */
            } else {
            	// URLs matching a fixed prefix in sBlackList skip loading and reach the return of
            	// null below.
            	if(filter(url)) {
                    // The fragment is dropped, so "page.html#top" and "page.html" share one fetch
                    // key and one blacklist entry.
                    int i = url.indexOf('#');
                    String resKey = (i != -1) ? url.substring(0,i) : url;
                    HashSet<String> blackList = mBlackList;
                    boolean blocked;
                    synchronized (blackList) {
                        blocked = blackList.contains(resKey);
                    }
                    if(!blocked) {
                    	// Uses the access key from setAppInfo; a null loader means no connection
                    	// is available.
                    	IResourceLoader resourceLoader = mConnectionManager.getResourceLoader(mAppKey);
                        if(resourceLoader != null) {
                        	try {
		                        // mCache is null unless setCache was called.
		                        InputStream ins = resourceLoader.getResource(resKey,mCache);
		                        if(ins != null) {
		                        	String mimeType = getMimeType(resKey);
		                            return new WebResourceResponse(mimeType, ENCODING, ins);
		                        } else {
		                            Log.w(TAG, "fail to get InputStream for " + url);
		                            // Only keys under the app base path are blacklisted, so other
		                            // failing URLs are tried again on the next load.
		                            if(mBasePath != null && resKey.startsWith(mBasePath)) {
		                            	Log.d(TAG, "add " + resKey + " into BlackList");
			                            synchronized (blackList) {
			                                blackList.add(resKey);
			                            }
			                            mBlackListDirty = true;
		                            }
		                        }
                        	} catch (Exception e) {
                        		Log.w(TAG, "fail to get InputStream for " + url, e);
                        	} finally {
                        		// The loader is released on every path, including after its stream
                        		// has been wrapped and returned.
                        		resourceLoader.release();
                        	}
                        } else {
                        	Log.w(TAG, "Unable to get RemoteResourceLoader. The connection may not available ");
                        }
                        
                    } else {
                        Log.v(TAG, resKey + " is in black list. skip loading");
                    }
                }
            	// Every remaining file URL returns null here, never reaching the super call, so
            	// the WebView applies its own default handling.
            	return null;
            }
    	} else if(CHROME_ANDROID_VOX.equals(url)){
            // The bundled copy is served only with no active network, no connection, or while
            // roaming; otherwise the request goes to the network.
            NetworkInfo netInfo = mCM.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected() || netInfo.isRoaming()) {
                return new WebResourceResponse(MIME_TYPE_JAVASCRIPT, "UTF-8",
                        view.getResources().openRawResource(R.raw.chromeandroidvox));
            }
    	}
    	return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        Log.d(TAG, "shouldOverrideUrlLoading:" + url);
        // Matched as a substring anywhere in the URL.
        String googleOAuthUrl = "https://accounts.google.com/o/oauth2/auth";
        /**
         * Do not handle Oauth process internally within WebView. Instead, launch the OAuth popup Activity.
         */
        if (url.contains(googleOAuthUrl)) {
            final Intent intent = new Intent();
            intent.setAction("com.lge.swp.mashup.action.OAUTH_POPUP");
            intent.putExtra("url", Uri.parse(url).toString());
            Activity activity = mActivity;
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mActivity is read again on the UI thread, so an Activity cleared through
                        // setActivity(null) in the meantime is not used.
                        Activity activity = mActivity;
                        if(activity != null) {
                        	activity.startActivity(intent);
                        }
                    }
                });
            }
            // Returns true even when no Activity is set, so the WebView never loads the OAuth page
            // itself.
            ret = true;
        }
        return ret;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "start loading " + url);
        mPageStarted = System.currentTimeMillis();
        super.onPageStarted(view, url, favicon);
        PageLoadStateListener stateListener = mStateListener;
        if(stateListener != null) {
        	try {
        		stateListener.onPageStarted(view, url, favicon);
        	} catch (Throwable t) {
        		Log.w(TAG, "Unexpected Throwable while invoking stateListener callback ",t);
        	}
        }
        View p = mProgress;
        if(p != null) {
            // Shows the progress view and raises it above its siblings in the parent.
            p.setVisibility(View.VISIBLE);
            p.bringToFront();
        }        
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Logs the elapsed time since onPageStarted in milliseconds.
        Log.d(TAG, "finish loading " + url + " (" + (System.currentTimeMillis() - mPageStarted) + ")");
        super.onPageFinished(view, url);
        View p = mProgress;
        if(p != null) {
            p.setVisibility(View.GONE);
        }
        PageLoadStateListener stateListener = mStateListener;
        if(stateListener != null) {
        	try {
	        	stateListener.onPageFinished(view, url);
        	} catch (Throwable t) {
        		Log.w(TAG, "Unexpected Throwable while invoking stateListener callback ",t);
        	}
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "fail to loading " + failingUrl + " (" + (System.currentTimeMillis() - mPageStarted) + ")");
        Log.w(TAG, "errorCode=" + errorCode + ",  description=" + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
        View p = mProgress;
        if(p != null) {
            p.setVisibility(View.GONE);
        }
        PageLoadStateListener stateListener = mStateListener;
        if(stateListener != null) {
            try {
            	stateListener.onReceivedError(view, errorCode, description, failingUrl);
            } catch (Throwable t) {
            	Log.w(TAG, "Unexpected Throwable while invoking stateListener callback ",t);
            }
        }
        if(mCache != null) {
        	// Drops the cached entry for the failing URL, so a later load does not come from it.
        	mCache.remove(failingUrl);
        }
    }

    /**
     * Guess the MIME type for given url(file)
     * The default Android api {@link MimeTypeMap} can't resolve some generic web file types such as 'js', 'woff', etc.
     * @param url the file name or url
     * @return the mime-type of given url
     */
    @SuppressLint("DefaultLocale")
	private String getMimeType(String url) {
		// Checks the custom map, then MimeTypeMap, then falls back to octet-stream. Example:
		// "app.js" gives extension "js", found in the custom map as application/javascript;
		// "logo.png" is not in the map, so MimeTypeMap answers; a URL with no extension resolves
		// to nothing and falls back to octet-stream.
		String mimeType = "application/octet-stream";
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if(extension != null) {
			mimeType = sCustomMimeMap.get(extension.toLowerCase());
			if(mimeType == null) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
		}
		return (mimeType != null) ? mimeType : "application/octet-stream";
	}

    /**
     * Fixed URL prefixes that are never fetched remotely, separate from the per-app mBlackList
     * that is learned at runtime.
     */
    private static String[] sBlackList = {
    	"file:///usr/palm/services/com.lge.service.mashupmanager/resources",
    };
    
    /**
     * Returns false at the first prefix that matches and true when none do.
     */
    private static boolean filter(String file) {
        boolean allowed = true;
    	for(String p: sBlackList) {
    		if(file.startsWith(p)) {
                Log.v(TAG, file + " is in blacklist pattern. block");
                allowed = false;
                break;
            }
    	}
        return allowed;
    }
    
    /**
     * Called after the client's own work: on start after the progress view is shown, on finish and
     * error after it is hidden. Any Throwable a callback throws is caught and logged.
     */
    public static interface PageLoadStateListener {
		void onPageFinished(WebView view, String url);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
    
    /**
     * Reads the whole file and splits it on newlines into the shared set under its lock, adding to
     * the set without clearing it.
     */
    private static class BlackListLoadThread extends Thread {
    	final File mFile;
    	final HashSet<String> mBlackList;
    	private BlackListLoadThread(File f, HashSet<String> blackList) {
    		this.mFile = f;
    		this.mBlackList = blackList;
    	}
		@Override
		public void run() {
            try {
				String str = IOUtil.loadString(mFile, ENCODING);
				synchronized (mBlackList) {
					Util.splitInto(str, '\n', mBlackList);
				}
                Log.v(TAG, mBlackList.size() + " items are loaded into BlackList from " + mFile.getAbsolutePath());
			} catch (IOException e) {
                // On a read failure, the set keeps whatever it already held.
                Log.w(TAG, "Fail to load BlackList from " + mFile.getAbsolutePath());
			}
		}
    }

    private static class BlackListStoreThread extends Thread {
    	final File mFile;
    	final HashSet<String> mBlackList;
    	private BlackListStoreThread(File f, HashSet<String> blackList) {
    		this.mFile = f;
    		this.mBlackList = blackList;
    	}

		@Override
		public void run() {
            try {
            	String str;
            	synchronized (mBlackList) {
            		// Builds the newline-joined text under the lock, then writes it outside the
            		// lock, so request threads are not blocked during file IO.
            		str = Util.toString(mBlackList, '\n');
            	}
                IOUtil.saveString(str, mFile, ENCODING);
                Log.v(TAG, mBlackList.size() + " items has been stored into " + mFile.getAbsolutePath());
                
            } catch (IOException e) {
                // A failed write is only logged; the dirty flag was already cleared, so those
                // entries are written only after a later addition marks the set dirty again.
                Log.w(TAG, "Fail to store BlackList into " + mFile.getAbsolutePath());
            }
		}
    }
}
