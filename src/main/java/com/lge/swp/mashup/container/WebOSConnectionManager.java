/*
 * Keeps one shared manager that reads the paired peer's name and Bluetooth address from a property
 * content provider and wraps an SPPConnectionManager built for that address. Resource loaders and
 * service requests are handed off to that inner manager, which initConnection lazily recreates
 * whenever the link is flagged down or the peer address has changed. The instance registers itself
 * as a request interceptor on the inner manager and passes each request or cancel to its own
 * interceptors, newest first, while connection changes go out to its status listeners. getInstance
 * counts references and shutdown releases one, cancelling all subscriptions at zero; forceShutdown
 * tears the link down and drops the singleton.
 */
package com.lge.swp.mashup.container;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.socket.spp.SPPConnectionManager;
import com.lge.swp.mashup.container.util.WatchLink;
import com.lge.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/** 
* The implementation of {@link IConnectionManager} interface to connect to WebOS device.<br> 
*/

public class WebOSConnectionManager implements IConnectionManager, IServiceRequest.RequestInterceptor, IConnectionManager.ConnectionStatusListener { 

	private static final String TAG = "WebOSConnectionManager";
	
	/**
	 * Null until the first getInstance call, and reset to null by forceShutdown so that the next
	 * getInstance builds a fresh manager.
	 */
	private static WebOSConnectionManager sInstance = null;

	/**
	 * Interceptors in registration order, guarded by the list's own monitor; the request path
	 * reads only the reversed snapshot in mInterceptorArray.
	 */
	private final ArrayList<IServiceRequest.RequestInterceptor> mInterceptors = new ArrayList<IServiceRequest.RequestInterceptor>();
	private final ArrayList<IConnectionManager.ConnectionStatusListener> mListeners = new ArrayList<IConnectionManager.ConnectionStatusListener>();
	/**
	 * Set to true as soon as initConnection creates the inner manager, not when its link reports
	 * up. It is cleared by shutdownConnection, by a failed address lookup, or by onDisconnected
	 * once the inner manager reports no link.
	 */
	private boolean mConnected = false;
	private String mName = null;
	/**
	 * Built from "webos-" plus the peer address and passed through Util.toFSSafeString; it stays
	 * null until an address is first found.
	 */
	private String mID = null;
	/**
	 * Guarded by the class monitor, since getInstance is static synchronized and shutdown locks
	 * WebOSConnectionManager.class.
	 */
	private int mReference = 0;
	private SPPConnectionManager mSPPConnectionManager = null;
	/**
	 * A reversed copy that is rebuilt and replaced whole on every add or remove, so onRequest and
	 * onCancel can iterate it without locking.
	 */
	private IServiceRequest.RequestInterceptor[] mInterceptorArray = IServiceRequest.EMPTY_INTERCEPTORS;
	private Context mContext;

    /**
     * The singleton routine to get the shared instance of WebOSConnectionManager.
     * Every call increments the reference count.
     *  
     * @param ctx Application Context.
     * @return The WebOSConnectionManager
     */
     public static synchronized WebOSConnectionManager getInstance(Context ctx) {
         if (null == sInstance) {
         	// Only the application context is stored, so an Activity context passed in is not kept
         	// alive by the shared instance.
         	sInstance = new WebOSConnectionManager(ctx.getApplicationContext());
         }
         WebOSConnectionManager instance = sInstance;
         // Every call, including the one that creates the instance, adds a reference; each caller
         // balances it with one shutdown call.
         instance.incReference();
         return instance;
     }

    /**
     * Constructor
     * Use {@link #getInstance(Context)} to obtain the instance.
     */
    private WebOSConnectionManager(Context applicationContext) {
		Log.d(TAG, "WebOSConnectionManager private constructor");
        mContext = applicationContext;
        // Connects at once. If no address is found, mConnected stays false and a later
        // getConnectionManager call retries.
        initConnection(mContext);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getId() {
        return mID;
    }

    @Override
    public IResourceLoader getResourceLoader(String accessKey) {
        // May trigger a reconnect attempt; the result is null when no inner manager exists.
        IConnectionManager conn = getConnectionManager();
        return conn != null ? conn.getResourceLoader(accessKey) : null;
    }

    public IResourceLoader getResourceLoader() {
        return getResourceLoader("com.lge.swp.mashup");
    }

    @Override
    public IServiceRequest getServiceRequest(String accessKey) {
        IConnectionManager conn = getConnectionManager();
        return conn != null ? conn.getServiceRequest(accessKey) : null;
    }

    public IServiceRequest getServiceRequest() {
        return getServiceRequest("com.lge.swp.mashup");
    }

    @Override
    public boolean cancel(String messageId) throws IOException, JSONException {
        // Returns false when there is no inner manager, without asking anything.
        return mSPPConnectionManager != null && mSPPConnectionManager.cancel(messageId);
    }

    /**
     * Decrements the reference count. When it reaches zero, all pending subscriptions are cancelled.
     */
    @Override
    public void shutdown() {
        synchronized (WebOSConnectionManager.class) {
            // Calls made at zero are ignored, so the count never goes negative. Example: two
            // getInstance calls give 2; the first shutdown drops it to 1 and cancels nothing; the
            // second drops it to 0 and cancels every subscription, while the inner manager itself
            // stays open.
            if (mReference > 0) {
                Log.d(TAG, "decReference ref-count=" + mReference);
                if (--mReference == 0 && mSPPConnectionManager != null) {
                    try {
                        // A null id is passed to cancel all pending subscriptions; a failure is
                        // only logged, so the count has already dropped.
                        mSPPConnectionManager.cancel(null);
                    } catch (Exception e) {
                        Log.d(TAG, "Fail to cancel subscribes", e);
                    }
                }
            }
        }
    }

    public void forceShutdown() {
        forceShutdown(false);
    }

    /**
     * Ignores the reference count entirely. After this, the next getInstance creates a new
     * instance whose count starts from zero again.
     */
    public void forceShutdown(boolean skipCancel) {
        Log.i(TAG, "shutdown connection skipCancel=" + skipCancel);
        shutdownConnection(skipCancel);
        sInstance = null;
    }

    @Override
    public void addRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
        synchronized (mInterceptors) {
            mInterceptors.add(interceptor);
            // The snapshot is rebuilt inside the same lock, so it always matches the list.
            mInterceptorArray = getReverseArray(mInterceptors);
        }
    }

    @Override
    public void removeRequestInterceptor(IServiceRequest.RequestInterceptor interceptor) {
        synchronized (mInterceptors) {
            mInterceptors.remove(interceptor);
            mInterceptorArray = getReverseArray(mInterceptors);
        }
    }

    @Override
    public void addConnectionStatusListener(IConnectionManager.ConnectionStatusListener listener) {
        Log.d(TAG, "addConnectionStatusListener " + listener.getName());
        synchronized (mListeners) {
            mListeners.add(listener);
        }
        // A late listener is told right away when the link is already flagged up; the call runs
        // outside the lock and any Throwable is logged.
        if (mConnected) {
            try {
                listener.onConnected(this);
            } catch (Throwable t) {
                Log.w(TAG, "unexpected exception from listener " + listener.getName(), t);
            }
        }
    }

    @Override
    public void removeConnectionStatusListener(IConnectionManager.ConnectionStatusListener listener) {
        Log.d(TAG, "removeConnectionStatusListener " + listener.getName());
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean isConnected() {
        // Asks the inner manager for the live link state, which can differ from the mConnected
        // flag.
        return mSPPConnectionManager != null && mSPPConnectionManager.isConnected();
    }

    @Override
    public boolean isTerminated() {
        return mSPPConnectionManager != null && mSPPConnectionManager.isTerminated();
    }

    @Override
    public void flush() {
        if (mSPPConnectionManager != null) {
            mSPPConnectionManager.flush();
        }
    }

    @Override
    public void post(Runnable r, boolean inbound) {
        // The field is copied to a local so that a concurrent shutdownConnection, which nulls it,
        // cannot cause a null dereference between the check and the call.
        SPPConnectionManager conn = mSPPConnectionManager;
        if (conn != null) {
            conn.post(r, inbound);
        }
    }

    public boolean onWatchManagerConnected() {
        Log.d(TAG, "onWatchManagerConnected");
        // Retries the connection only when it is flagged down; returns whether it is flagged up
        // afterwards.
        if (!mConnected) {
            initConnection(mContext);
        }
        return mConnected;
    }

    public void onWatchManagerDisconnected() {
        Log.d(TAG, "onWatchManagerDisconnected");
        // Tears down with skipCancel set to true, so the inner manager is shut down without
        // cancelling pending requests.
        shutdownConnection(true);
    }

    @Override
    public void onConnected(IConnectionManager from) {
        Log.d(TAG, "onConnected to " + from.getName());
        // initConnection has already set the flag and notified listeners, so an inner onConnected
        // arriving afterwards is ignored rather than reported twice.
        if (!mConnected) {
            mConnected = true;
            notifyConnected();
        }
    }

    @Override
    public void onDisconnected(IConnectionManager from) {
        Log.d(TAG, "onDisconnected from " + from.getName());
        // The live inner state decides. Listeners are told and the flag is cleared only when the
        // inner manager reports no link; otherwise the event is just logged.
        if (!isConnected()) {
            notifyDisconnected();
            mConnected = false;
        } else {
            Log.d(TAG, "Has been received onDisconnected event from " + from.getName()
                    + " but still have available connection.");
        }
    }

    @Override
    public boolean onRequest(String id, String url, String method, Object param,
            IServiceRequest.ResponseCallback callback) {
        // Reads the snapshot once. The first interceptor returning true, which is the most
        // recently added one, claims the request, and later ones are not asked. An interceptor
        // that throws is logged and treated as declining.
        IServiceRequest.RequestInterceptor[] interceptors = mInterceptorArray;
        for (IServiceRequest.RequestInterceptor interceptor : interceptors) {
            try {
                if (interceptor.onRequest(id, url, method, param, callback)) {
                    Log.d(TAG, "the request command (" + id + "," + url + "," + method + ") has been intercepted by "
                            + interceptor.getName());
                    return true;
                }
            } catch (Throwable t) {
                Log.w(TAG, "Unexpected exception while intercepting the request command from " + interceptor.getName(), t);
            }
        }
        return false;
    }

    @Override
    public boolean onCancel(String id) {
        IServiceRequest.RequestInterceptor[] interceptors = mInterceptorArray;
        for (IServiceRequest.RequestInterceptor interceptor : interceptors) {
            try {
                if (interceptor.onCancel(id)) {
                    Log.d(TAG, "the cancel command (" + id + ") has been intercepted by " + interceptor.getName());
                    return true;
                }
            } catch (Throwable t) {
                Log.w(TAG, "Unexpected exception while intercepting the cancel command from " + interceptor.getName(), t);
            }
        }
        return false;
    }

    public IConnectionManager getConnectionManager() {
        // Lazy reconnect. It returns null when no address was ever found, and the returned manager
        // may exist while its link is not yet up.
        if (!mConnected) {
            initConnection(mContext);
        }
        return mSPPConnectionManager;
    }

    private synchronized boolean initConnection(Context applicationContext) {
        Log.d(TAG, "initConnection");
        mName = getDeviceName();
        Log.d(TAG, "BT Device=" + mName);
        String btAddress = getBTAddress();
        Log.d(TAG, "BT Address=" + btAddress);
        // getProperty returns "" when the property is absent, so an empty or blank address counts
        // as missing.
        if (btAddress != null && btAddress.trim().length() > 0) {
            mID = Util.toFSSafeString("webos-" + btAddress);
            // The paired device has changed or the link was lost; drop the old connection.
            if (mSPPConnectionManager != null && (!mConnected || !btAddress.equals(mSPPConnectionManager.getAddress()))) {
                mConnected = false;
                mSPPConnectionManager.removeRequestInterceptor(this);
                mSPPConnectionManager.shutdown();
            }
            if (!mConnected) {
                // WatchLink.startupMashupManager runs before each new inner manager is created.
                // Listeners are then notified while this instance's lock is held.
                WatchLink.getInstance(applicationContext).startupMashupManager();
                mSPPConnectionManager = new SPPConnectionManager(btAddress, this);
                mSPPConnectionManager.addRequestInterceptor(this);
                mConnected = true;
                notifyConnected();
            }
        } else {
            Log.e(TAG, "Unable to find BT Address");
            // Any existing inner manager is kept as it is; only the flag drops, so the next
            // getConnectionManager call retries.
            mConnected = false;
        }
        return mConnected;
    }

    private void shutdownConnection(boolean skipCancel) {
        // Acts only while flagged connected, so repeated calls do nothing. The finally block tells
        // listeners even if the inner shutdown throws.
        if (mConnected) {
            mConnected = false;
            try {
                if (mSPPConnectionManager != null) {
                    Log.d(TAG, "shutdown BluetoothConnectionManager");
                    // This object is unhooked before shutdown, so callbacks from the closing inner
                    // manager no longer reach onDisconnected or onRequest.
                    mSPPConnectionManager.removeConnectionStatusListener(this);
                    mSPPConnectionManager.removeRequestInterceptor(this);
                    mSPPConnectionManager.shutdown(skipCancel);
                    mSPPConnectionManager = null;
                }
            } finally {
                notifyDisconnected();
            }
        }
    }

    private void notifyConnected() {
        synchronized (mListeners) {
            // Listeners are called while the list lock is held; each one's Throwable is caught, so
            // one failing listener does not stop the rest.
            for (IConnectionManager.ConnectionStatusListener listener : mListeners) {
                try {
                    listener.onConnected(this);
                } catch (Throwable t) {
                    Log.w(TAG, "Unexpected throwable from listener " + listener.getName(), t);
                }
            }
        }
    }

    private void notifyDisconnected() {
        synchronized (mListeners) {
            for (IConnectionManager.ConnectionStatusListener listener : mListeners) {
                try {
                    listener.onDisconnected(this);
                } catch (Throwable t) {
                    Log.w(TAG, "Unexpected throwable from listener " + listener.getName(), t);
                }
            }
        }
    }

    private String getDeviceName() {
        String deviceName = getProperty("/peer/qpair/device_name");
        return deviceName;
    }

    private String getBTAddress() {
        String btAddress = getProperty("/peer/qpair/bluetooth_address");
        return btAddress;
    }

    private void incReference() {
        // Called only from getInstance, under the class lock.
        mReference++;
        Log.d(TAG, "incReference refcount=" + mReference);
    }

    /**
     * Returns the interceptors in reverse order so the most recently added one is asked first.
     */
    private static IServiceRequest.RequestInterceptor[] getReverseArray(ArrayList<IServiceRequest.RequestInterceptor> interceptors) {
        // Swaps mirror pairs up to the middle. Example: [A,B,C] has size 3 and middle 1, so only
        // indexes 0 and 2 swap, giving [C,B,A]. An empty list yields the shared EMPTY_INTERCEPTORS
        // array.
        int size = interceptors.size();
        IServiceRequest.RequestInterceptor[] reversed;
        if (size > 0) {
            reversed = interceptors.toArray(new IServiceRequest.RequestInterceptor[size]);
            int middle = size / 2;
            for (int i = 0; i < middle; i++) {
                int end = size - i - 1;
                IServiceRequest.RequestInterceptor t = reversed[end];
                reversed[end] = reversed[i];
                reversed[i] = t;
            }
        } else {
            reversed = IServiceRequest.EMPTY_INTERCEPTORS;
        }
        return reversed;
    }

    /**
     * Reads a property value from the watch manager's property provider.
     * Returns an empty string when the property is not available.
     */
    private String getProperty(String key) {
        // The key path is appended to the provider URI, and the first column of the first row is
        // returned. The finally block closes the cursor even on that early return.
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse("content://com.lge.wman.property" + key), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Reached when the provider gives no cursor or no rows. A row whose first column is null
        // returns null instead.
        return "";
    }
}
