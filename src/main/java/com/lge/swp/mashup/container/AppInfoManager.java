/*
 * Keeps a per-connection, file-backed cache of application descriptions in step with the
 * application manager service and tells registered listeners what changed. start loads the cache
 * file named after the connection id, opens a listApps subscription and registers this object as a
 * request interceptor, so getAppInfo calls and listLaunchPointsForLocale for the current locale
 * can be answered from memory. Each subscription response refreshes the launch-point cache, then
 * applies one added, updated or removed change or reconciles a full app list, and saves the cache
 * asynchronously. stop saves pending changes, clears both caches, cancels the subscription unless
 * told not to, and unregisters the interceptor.
 */
package com.lge.swp.mashup.container;

import android.util.Log;

import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.util.JSONStorage;
import com.lge.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoManager implements IServiceRequest.RequestInterceptor {
	
	private static final String TAG = "AppInfoManager";

	private static final String LUNA_URL_AM = "luna://com.webos.applicationManager";
	private static final String PALM_URL_AM = "palm://com.webos.applicationManager";
	private static final String AM_METHOD_LIST_APPS = "listApps";
	private static final String AM_METHOD_GET_APP = "getAppInfo";
	
	public static final String SETTING_APP_ID = "com.lge.app.settings";
	public static final String WM_SETTING_APP_ID = "com.lge.app.wm.settings";
	/**
	 * Set by onAdd when the matching id is seen; nothing here resets them, so they stay true
	 * across stop and start.
	 */
	public static boolean hasWMSetting = false;
	public static final String WM_APPS_APP_ID = "com.lge.app.wm.apps";
	public static boolean hasWMApps = false;
	
	private final WebOSConnectionManager mConnectionManager;
	/**
	 * Gets events from full-list reconciliation with updated=false; each list also serves as its
	 * own lock for add, remove and notification.
	 */
	private final ArrayList<OnAppInfoChangedListener> mOnAppInfoChangedListeners = 
			new ArrayList<OnAppInfoChangedListener>();
	/**
	 * Gets only single-change subscription events, with updated=true.
	 */
	private final ArrayList<OnAppInfoChangedListener> mOnAppInfoUpdatedListeners = 
			new ArrayList<OnAppInfoChangedListener>();
	
	/**
	 * Built over appCacheDir with the id key, so entries are looked up by each app's id value.
	 */
	private JSONStorage<String> mAppInfoCache = null;
	/**
	 * Id of the listApps subscription; null means none is open, which lets start avoid subscribing
	 * twice and lets stop skip the cancel.
	 */
	private String mMessageId = null;
	
	private static final String AM_METHOD_LIST_LAUNCHPOINT_FOR_LOCALE = "listLaunchPointsForLocale";
	private String mLocaleStr;
	private static final String PARAM_LOCALE = "locale";
	private static final String PARAM_APP_ID = "id";
	/**
	 * Last listLaunchPointsForLocale response; while null, those requests pass through to the
	 * service.
	 */
	private JSONObject mLaunchPointCache = null;
	
	public AppInfoManager(WebOSConnectionManager connectionManager, File appCacheDir) {
		mConnectionManager = connectionManager;
		// Read once here, so a later locale change is not seen; cached launch points are served
		// only for requests naming exactly this string.
		mLocaleStr = Util.getLocaleString();
		mAppInfoCache =  new JSONStorage<String>(appCacheDir, AppInfo.KEY_ID);
	}
	
	public static interface OnAppInfoChangedListener {
		public void onAdd(JSONObject appInfo, boolean updated);
		public void onRemove(JSONObject appInfo, boolean updated);
		public void onReplace(JSONObject appInfo, JSONObject oldAppInfo, boolean updated);
	}
	
	/**
	 * Every listener joins the changed list; updateOnly also adds it to the updated list, so it
	 * then receives both full-list and single-change events. Repeated registration is ignored.
	 */
	public void addOnAppInfoChangedListener(OnAppInfoChangedListener listener, boolean updateOnly){
		synchronized (mOnAppInfoChangedListeners) {
			if (!mOnAppInfoChangedListeners.contains(listener)) {
				mOnAppInfoChangedListeners.add(listener);
			}
		}
		if (updateOnly) {
			synchronized (mOnAppInfoUpdatedListeners) {
				if (!mOnAppInfoUpdatedListeners.contains(listener)) {
					mOnAppInfoUpdatedListeners.add(listener);
				}
			}
		}
	}
	

	public void removeOnAppInfoChangedListener(OnAppInfoChangedListener listener){
		synchronized (mOnAppInfoChangedListeners) {
			mOnAppInfoChangedListeners.remove(listener);
		}
		synchronized (mOnAppInfoUpdatedListeners) {
			mOnAppInfoUpdatedListeners.remove(listener);
		}
	}
	
	// implements IServiceRequest.RequestInterceptor

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public boolean onRequest(final String id, final String uri, String method,
			Object param, final IServiceRequest.ResponseCallback callback) {
		// Returning true consumes the request; false lets it reach the service. Hits are answered
		// through mConnectionManager.post rather than by calling the callback inline.
		if (LUNA_URL_AM.equals(uri) || PALM_URL_AM.equals(uri)) {
			if (AM_METHOD_GET_APP.equals(method)) {
				if (param instanceof JSONObject) {
					JSONObject paramObj = (JSONObject) param;
					if (paramObj.has(AppInfo.KEY_ID)) {
						try {
							String appId = paramObj.getString(AppInfo.KEY_ID);
							// A cache miss, or any exception, falls through to return false so the
							// real service answers; a hit is shaped as returnValue, appId and
							// appInfo.
							JSONObject appInfo = mAppInfoCache.get(appId);
							if (appInfo != null) {
								final JSONObject response = new JSONObject();
								response.put("returnValue", true);
								response.put("appId", appId);
								response.put("appInfo", appInfo);
								Log.d(TAG, "found appInfo from cache "+response.toString());
								mConnectionManager.post(new Runnable(){
									@Override
									public void run() {
										callback.onResponse(id, response, false);
									}}, true);
								return true;
							}
						} catch (Exception e) {
							Log.w(TAG, "Unexpected exception while intercepting "
									+AM_METHOD_GET_APP, e);
						}
					}
				}
			} else if (null != mLaunchPointCache
					&& AM_METHOD_LIST_LAUNCHPOINT_FOR_LOCALE.equals(method)) {
				if (param instanceof JSONObject) {
					JSONObject paramObj = (JSONObject) param;
					if (paramObj.has(PARAM_LOCALE)) {
						try {
							// check the cached locale string
							String paramLocale = paramObj.getString(PARAM_LOCALE);
							// Read into a local so a refresh that nulls the field cannot clear it
							// between this check and the posted callback.
							final JSONObject launchPoints = mLaunchPointCache;
							if (launchPoints != null && mLocaleStr.equals(paramLocale)) {
								Log.d(TAG, "found cached LaunchPoints for " + paramLocale);
								mConnectionManager.post(new Runnable() {
									@Override
									public void run() {
										callback.onResponse(id, launchPoints, false);
									}
								}, true);
								return true;
							}
						} catch (Exception e) {
							Log.w(TAG,
									"Unexpected exception while intercepting "
											+ AM_METHOD_LIST_LAUNCHPOINT_FOR_LOCALE,
									e);
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onCancel(String id) {
		return false;
	}

	// public interfaces
	public synchronized void start(){
		// The cache is loaded before subscribing, so the first full list is reconciled against
		// persisted entries and yields removals and replacements, not only additions.
		initCaches(mConnectionManager.getId());
		if(mMessageId==null){
			mMessageId = startWatchingAppInfo();
		}
		mConnectionManager.addRequestInterceptor(this);
	}

	public synchronized void stop(){
		stop(false);
	}

	public synchronized void stop(boolean skipCancel){
		// Pending changes are saved before the in-memory entries are cleared.
		if(mAppInfoCache.isDirty()){
			mAppInfoCache.saveAsync();
		}
		mAppInfoCache.clear();
		mLaunchPointCache = null;
		// With skipCancel, or when disconnected, no cancel is sent, yet the id below is still
		// dropped so the next start subscribes again.
		if(!skipCancel){
			if(mMessageId!=null){
				if(mConnectionManager.isConnected()){
					try {
						mConnectionManager.cancel(mMessageId);
					} catch (IOException e) {
						Log.w(TAG,"Unexpected IOException while canceling app info subscribing",e);
					} catch (JSONException e) {
						Log.w(TAG,"Unexpected JSONException while canceling app info subscribing",e);
					}
				}
			}
		}
		mMessageId = null;
		mConnectionManager.removeRequestInterceptor(this);
	}

	public static interface AppInfoCallback {
		public void onAppInfo(JSONObject appInfo);
		public void onError(JSONObject error);
	}
	
	/**
	 * The callback gets the appInfo member of a JSON response; onError gets the whole response
	 * when that member is missing or unreadable, and null for a non-JSON response or a send
	 * failure. If no request object is available, neither callback is called.
	 */
	public void get(final String appId, final AppInfoCallback callback){
		try {
			getAppInfo(mConnectionManager, appId,
					new IServiceRequest.ResponseCallback() {
						@Override
						public void onResponse(String id, Object o,
								boolean isSubscirbe) {
							if (o instanceof JSONObject) {
								JSONObject response = (JSONObject) o;
								if (response.has("appInfo")) {
									try {
										callback.onAppInfo(response
												.getJSONObject("appInfo"));
										return;
									} catch (JSONException e) {
										Log.w(TAG,
												"Invalid response "
														+ response.toString(),
												e);
									}
								}
								callback.onError(response);
							} else {
								Log.w(TAG, "Invalid response " + o.toString());
								callback.onError(null);
							}
						}
					});
		} catch (Exception e) {
			Log.w(TAG, "Fail to invoke " + AM_METHOD_GET_APP + " for "+ appId, e);
			callback.onError(null);
		}
	}

	// private methods
	private String startWatchingAppInfo(){
		// Returns the subscription id, or null if no request object exists or sending failed,
		// leaving mMessageId null after start.
		String id = null;
		try {
			id = getAppList(mConnectionManager, new IServiceRequest.ResponseCallback() {
				@Override
				public void onResponse(String id, Object o, boolean isSubscirbe) {
					if(o instanceof JSONObject){
						// Runs for every response, including single changes; the launch-point
						// cache is nulled at once, so locale requests pass through until the new
						// answer arrives.
						updateLaunchPointCache();

						JSONObject response = (JSONObject)o;
						try{
							// A "change" response carries one app and notifies only the updated
							// list; otherwise an "apps" array is treated as the complete list.
							if(response.has("change")){
								String change = response.getString("change");
								JSONObject app = response.getJSONObject("app");
								if("added".equalsIgnoreCase(change) || "updated".equalsIgnoreCase(change)){
									// The returned earlier entry decides between an add and a
									// replace notification.
									JSONObject old = onAdd(app);
									if (old == null) {
										notifyAppInfoAdded(app, true);
									} else {
										notifyAppInfoUpdated(app, old, true);
									}
								}else if("removed".equalsIgnoreCase(change)){
									onRemoved(AppInfo.getString(app, AppInfo.KEY_ID));
									notifyAppInfoRemoved(app, true);
								}
							}else if(response.has("apps")){
								mergeAppInfo(response.getJSONArray("apps"));
							}
						}catch(JSONException e){
							Log.w(TAG,"Unexpected exception while handing "+response.toString(),e);
						}
						// Saved after every JSON response, even when handling threw.
						mAppInfoCache.saveAsync();
					}else{
						Log.w(TAG,"Invalid response "+o.toString());
					}
				}
			}, true);
		} catch (Exception e) {
			Log.w(TAG,"Unexpected exception while requesting web app list",e);
		}
		return id;
		
	}
	
	
	/**
	 * For connection id "c1" the file is "apps_c1.json"; a failed load is logged and start
	 * continues.
	 */
	private void initCaches(String id) {
		try {
			if (mAppInfoCache
					.load("apps_" + id + ".json")) {
				Log.d(TAG, "AppInfoCache has been loaded from " + id + ".json");
			} else {
				Log.d(TAG, "AppInfoCache has not been loaded from " + id
						+ ".json. file may not exist");
			}
		} catch (IOException | JSONException e) {
			Log.w(TAG, "fail to load AppInfoCache from " + id + ".json", e);
		}
	}

/**
* request and cache launchpoints
*/
private void updateLaunchPointCache() {
  // Cleared before asking, so launch points from before the change are never served; it stays null
  // if no request object is available.
  mLaunchPointCache = null;

  IServiceRequest req = mConnectionManager.getServiceRequest();
  if (null != req) {
  	try {

		JSONObject param = new JSONObject();
		param.put(PARAM_LOCALE, mLocaleStr);
		req.serviceRequest(LUNA_URL_AM,
				AM_METHOD_LIST_LAUNCHPOINT_FOR_LOCALE, param, new IServiceRequest.ResponseCallback() {

					@Override
					public void onResponse(String id, Object response,
							boolean update) {
						if (response instanceof JSONObject) {
							mLaunchPointCache = (JSONObject) response;
						}
					}
				});
	} catch (JSONException e) {
		Log.w(TAG,
				"Unexpected JSONException while requesting "+ AM_METHOD_LIST_LAUNCHPOINT_FOR_LOCALE,
				e);
		return;
	} catch (IOException e) {
		Log.w(TAG,
				"Unexpected IOException while requesting "+AM_METHOD_LIST_LAUNCHPOINT_FOR_LOCALE,
				e);
		return;
	} finally {
		// Runs after the catch blocks return too, so the request object is released on both
		// success and failure while the response callback is still pending.
		req.release();
	}  

  }
}
	
	private JSONObject onRemoved(String id) {
		Log.v(TAG, "onRemove "+id);
		return mAppInfoCache.remove(id);
	}
	
	/**
	 * Returns the previous entry or null. An existing entry is replaced only when the incoming
	 * version is null or differs: cached "1.0" with incoming "1.0" keeps the old object, "1.1"
	 * replaces it. The old entry is returned either way, so callers still send a replace. A null
	 * id stores nothing and returns null.
	 */
	private JSONObject onAdd(JSONObject appInfo) {
		final String id = AppInfo.getString(appInfo,AppInfo.KEY_ID);
		final String version = AppInfo.getString(appInfo, AppInfo.KEY_VERSION);
		JSONObject old = null;
		
		Log.v(TAG, "onAdd " + id +", "+  version);

                if (id != null) {
                  if (id.equals(WM_SETTING_APP_ID)) {
                    hasWMSetting = true;
                  }
                  if (id.equals(WM_APPS_APP_ID)) {
                    hasWMApps = true;
                  }
 
			old = mAppInfoCache.get(id);
			if (old == null) {
				// new item
				mAppInfoCache.put(id, appInfo);
			} else {
				// overwrite only when version is different
				String oldVersion = AppInfo.getString(old,AppInfo.KEY_VERSION);
				if(version == null || !version.equals(oldVersion)){
					mAppInfoCache.put(id, appInfo);
				}
			}
		}
		return old; 
	}
	
	/**
	 * Reconciles the cache with a full list in passes: collect ids, remove cached ids not in the
	 * list, then add or update. The wm settings, wm apps and settings apps go first, in that
	 * order, so listeners see them before the rest. An element without an id throws during the
	 * first pass, before the cache is touched.
	 */
	private void mergeAppInfo(JSONArray apps) throws JSONException {
		HashSet<String> idSet = new HashSet<String>();

		JSONObject settingsAppInfo = null;
		JSONObject wmSettingsAppInfo = null;
		JSONObject wmAppsAppInfo = null;
		int l = apps.length();

		for (int i = 0; i < l; i++) {
			JSONObject obj = apps.getJSONObject(i);
			String id = obj.getString(AppInfo.KEY_ID);
			if (id != null) {
				idSet.add(id);
				if (AppInfoManager.SETTING_APP_ID.equals(id)) {
					settingsAppInfo = obj;
				}
				if (AppInfoManager.WM_SETTING_APP_ID.equals(id)) {
					wmSettingsAppInfo = obj;
				}
				if (AppInfoManager.WM_APPS_APP_ID.equals(id)) {
					wmAppsAppInfo = obj;
				}
			}
		}
		
		// remove deleted apps
		String[] keys = mAppInfoCache.keySet().toArray(new String[mAppInfoCache.size()]);
		for (String key : keys) {
			if (!idSet.contains(key)) {
				JSONObject app = onRemoved(key);
				notifyAppInfoRemoved(app, false);
			}
		}
		
		JSONObject old = null;
		
		if (wmSettingsAppInfo != null){
			old = onAdd(wmSettingsAppInfo);
			if (old == null) {
				notifyAppInfoAdded(wmSettingsAppInfo, false);
			} else {
				notifyAppInfoUpdated(wmSettingsAppInfo, old, false);
			}
		}
		if (wmAppsAppInfo != null){
			old = onAdd(wmAppsAppInfo);
			if (old == null) {
				notifyAppInfoAdded(wmAppsAppInfo, false);
			} else {
				notifyAppInfoUpdated(wmAppsAppInfo, old, false);
			}
		}
		if(settingsAppInfo!=null){
			old = onAdd(settingsAppInfo);
			if (old == null) {
				notifyAppInfoAdded(settingsAppInfo, false);
			} else {
				notifyAppInfoUpdated(settingsAppInfo, old, false);
			}
		}

		//add or update (retained) apps
		for (int i = 0; i < l; i++) {
			JSONObject obj = apps.getJSONObject(i);
			// Skips the three ids handled above so they are not notified twice.
			if (!AppInfoManager.SETTING_APP_ID.equals(obj.getString(AppInfo.KEY_ID))
					&& !AppInfoManager.WM_SETTING_APP_ID.equals(obj.getString(AppInfo.KEY_ID))
					&& !AppInfoManager.WM_APPS_APP_ID.equals(obj.getString(AppInfo.KEY_ID))) {
				old = onAdd(obj);
				if (old == null) {
					notifyAppInfoAdded(obj, false);
				} else {
					notifyAppInfoUpdated(obj, old, false);
				}
			}
		}
		
	}
	
	/**
	 * Returns the request id, or null without sending when no request object is available; the
	 * object is released after sending whatever the outcome.
	 */
	private static String getAppInfo(WebOSConnectionManager cm, String appId, final IServiceRequest.ResponseCallback responseCallback) throws IOException, JSONException {
		String id = null;
		IServiceRequest req = cm.getServiceRequest();
		if(req!=null){
			try{
				JSONObject param = new JSONObject();
				param.put(AppInfo.KEY_ID,appId);
				id = req.serviceRequest(LUNA_URL_AM, AM_METHOD_GET_APP, param, responseCallback);
			}finally{
				req.release();
			}
		}
		return id;
	}
	
	/**
	 * With subscribe, the service keeps delivering responses to the same callback, which
	 * startWatchingAppInfo relies on.
	 */
	private static String getAppList(WebOSConnectionManager cm, final IServiceRequest.ResponseCallback responseCallback, boolean subscribe) throws IOException, JSONException {
		String id = null;
		IServiceRequest req = cm.getServiceRequest();
		if(req!=null){
			try{
				JSONObject param = new JSONObject();
				if (subscribe) {
					param.put("subscribe", true);
				}
				id = req.serviceRequest(LUNA_URL_AM, AM_METHOD_LIST_APPS, param, responseCallback);
			}finally{
				req.release();
			}
		}
		return id;
	}

	/**
	 * updated picks the list; its lock is held while every listener runs, so another thread adding
	 * or removing listeners waits until notification ends.
	 */
	private void notifyAppInfoAdded(JSONObject appInfo, boolean updated){
		if(updated){
			synchronized (mOnAppInfoUpdatedListeners) {
				notifyAppInfoAdded(mOnAppInfoUpdatedListeners, appInfo, true);
			}
		}else{
			synchronized (mOnAppInfoChangedListeners) {
				notifyAppInfoAdded(mOnAppInfoChangedListeners, appInfo, false);
			}
		}
	}
	

	/**
	 * Each listener's Throwable is caught and logged so the remaining listeners are still called.
	 */
	private void notifyAppInfoAdded(List<OnAppInfoChangedListener> listeners, JSONObject appInfo, boolean updated){
		for(OnAppInfoChangedListener l: listeners){
			try{
				l.onAdd(appInfo, updated);
			}catch(Throwable t){
				Log.w(TAG,"Unexpected Throwable while invoking OnAppInfoChangedListener.onAdd ",t);
			}
		}
	}
	

	private void notifyAppInfoUpdated(JSONObject newAppInfo, JSONObject oldAppInfo, boolean updated){
		if(updated){
			synchronized (mOnAppInfoUpdatedListeners) {
				notifyAppInfoUpdated(mOnAppInfoUpdatedListeners, newAppInfo, oldAppInfo, true);
			}
		}else{
			synchronized (mOnAppInfoChangedListeners) {
				notifyAppInfoUpdated(mOnAppInfoChangedListeners, newAppInfo, oldAppInfo, false);
			}
		}
	}
	
	private void notifyAppInfoUpdated(List<OnAppInfoChangedListener> listeners, JSONObject newAppInfo, JSONObject oldAppInfo, boolean updated){
		for(OnAppInfoChangedListener l: listeners){
			try{
				l.onReplace(newAppInfo, oldAppInfo, updated);
			}catch(Throwable t){
				Log.w(TAG,"Unexpected Throwable while invoking OnAppInfoChangedListener.onReplace ",t);
			}
		}
	}
	
	private void notifyAppInfoRemoved(JSONObject appInfo, boolean updated){
		if(updated){
			synchronized (mOnAppInfoUpdatedListeners) {
				notifyAppInfoRemoved(mOnAppInfoUpdatedListeners, appInfo, true);
			}
		}else{
			synchronized (mOnAppInfoChangedListeners) {
				notifyAppInfoRemoved(mOnAppInfoChangedListeners, appInfo, false);
			}
		}
	}
	
	private void notifyAppInfoRemoved(ArrayList<OnAppInfoChangedListener> listeners, JSONObject appInfo, boolean refreshing){
		for(OnAppInfoChangedListener l: listeners){
			try{
				l.onRemove(appInfo, refreshing);
			}catch(Throwable t){
				Log.w(TAG,"Unexpected Throwable while invoking OnAppInfoChangedListener.onRemove ",t);
			}
		}
	}
}
