/*
 * Connects a client app to its counterpart on a paired watch through a separate manager app.
 * activate checks for the manager's property provider, then registers a receiver for send results
 * and incoming messages and an observer for this app id's local and peer properties. It also joins
 * the static sActivated list, through which connection changes reach each active instance, and
 * deactivate undoes all of this. Each send binds the manager's IPeerContext service, runs one task
 * and unbinds. Property calls go to the provider through WmanProperties keyed by mPartnerAppId, so
 * they need mContext from the two-argument constructor or from activate.
 */
package com.lge.watch.wman;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;
import com.lge.watch.impl.PeerInterface;
import com.lge.wman.api.r1.PeerIntentBundle;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Peer API over the watch manager: messages and files go through the manager's IPeerContext
 * service, properties through its provider, and what the watch sends back comes as broadcasts for
 * this partner app id.
 */
public class PeerForWman implements PeerInterface {
    private static final String TAG = PeerForWman.class.getSimpleName();

    private static final String WMAN_PACKAGE = "com.lge.wman";
    static final String WATCH_COMMON_ACTION = "com.lge.watch.WATCH_COMMON_ACTION";
    static final String SUCCESS_CB_ACTION = "com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION";
    static final String FAIL_CALLBACK_ACTION = "com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION";
    /**
     * Joined between an action and the app id to form that action's app-specific variant, e.g.
     * WATCH_COMMON_ACTION + BUILT_IN + "app.x" gives
     * "com.lge.watch.WATCH_COMMON_ACTION_BUILT_INapp.x".
     */
    static final String BUILT_IN = "_BUILT_IN";
    static final String KEY_PARTNER_APPLICATION_ID = "com.lge.watch.KEY_PARTNER_APPLICATION_ID";
    static final String KEY_ERROR_CODE = "com.lge.watch.KEY_ERROR_CODE";

    /**
     * ConnectionDelegate takes one listener; it hands connection changes to every activated peer.
     */
    private static final List<PeerForWman> sActivated = new CopyOnWriteArrayList<PeerForWman>();

    /**
     * A single object, so activate on any instance adds, and the last deactivate removes, the same
     * listener; its arguments are ignored and each peer re-reads the connection state itself.
     */
    private static final ConnectionDelegate.ConnectionPropertyListener sConnectionListener =
            new ConnectionDelegate.ConnectionPropertyListener() {
                @Override
                public void onConnectionPropertyChanged(boolean selfChange, Uri uri) {
                    for (PeerForWman peer : sActivated) {
                        peer.onConnectionChanged();
                    }
                }
            };

    private Context mContext;
    private String mPartnerAppId;
    private boolean mActivated = false;
    /**
     * Last state reported to connection listeners, seeded in activate so that only a real change
     * fires a callback.
     */
    private Boolean mLastConnected;
    /**
     * Copy-on-write lists: dispatch walks a snapshot, so a listener may add or remove listeners
     * during a callback, and the change applies from the next dispatch.
     */
    private final List<ConnectionChangeListener> mConnectionListeners = new CopyOnWriteArrayList<ConnectionChangeListener>();
    private final List<MessageListener> mMessageListeners = new CopyOnWriteArrayList<MessageListener>();
    private final List<PropertyChangeListener> mPropertyListeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    private ActivationListener mActivationListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Prefix tests match both registered forms of each action; anything that is neither
            // result, i.e. WATCH_COMMON_ACTION bare or app-specific, counts as a message from the
            // watch.
            String action = intent.getAction();
            // Listeners never see null extras, and all of them share the one Bundle.
            Bundle message = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            for (MessageListener listener : mMessageListeners) {
                if (action.startsWith(SUCCESS_CB_ACTION)) {
                    listener.onSendSuccess(message);
                } else if (action.startsWith(FAIL_CALLBACK_ACTION)) {
                    // A result without KEY_ERROR_CODE reports SEND_MESSAGE_FAIL.
                    listener.onSendFailure(message, message.getInt(KEY_ERROR_CODE, SEND_MESSAGE_FAIL));
                } else {
                    listener.onReceiveMessage(message);
                }
            }
        }
    };

    /**
     * The main-looper Handler makes onChange and the property listeners run on the main thread.
     */
    private final ContentObserver mPropertyObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only local|peer/<appId>/<key> passes; a null uri, or a notification on an app's base
            // path (two segments) as registered in activate, is dropped.
            if (uri == null || uri.getPathSegments().size() != 3) {
                return;
            }
            // Any first segment other than "local" counts as peer, e.g. .../peer/app.x/vol gives
            // (false, "vol").
            boolean isLocal = "local".equals(uri.getPathSegments().get(0));
            for (PropertyChangeListener listener : mPropertyListeners) {
                listener.onPropertyChange(isLocal, uri.getLastPathSegment());
            }
        }
    };

    /**
     * Leaves context and app id null; activate then takes the context from its argument and the
     * package name as the app id.
     */
    public PeerForWman() {
    }

    public PeerForWman(Context context, String partnerApplicationId) {
        mContext = context.getApplicationContext();
        mPartnerAppId = partnerApplicationId;
    }

    @Override
    public boolean isActivated() {
        return mActivated;
    }

    @Override
    public boolean isConnected() {
        return mContext != null && ConnectionDelegate.getInstance(mContext).getConnectionProperty();
    }

    @Override
    public void activate(Context context, final ActivationListener activationListener) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (mPartnerAppId == null) {
            mPartnerAppId = mContext.getPackageName();
        }
        mActivationListener = activationListener;
        // Without the provider nothing is registered and the peer stays inactive;
        // onActivationFailed is called at once, not posted like onActivated.
        if (!ConnectionDelegate.hasContentProvider(mContext, "com.lge.wman.property")) {
            Log.e(TAG, "no watch manager for " + mPartnerAppId);
            if (activationListener != null) {
                activationListener.onActivationFailed();
            }
            return;
        }
        // A repeated activate skips registration, but still replaces the stored listener and posts
        // onActivated again.
        if (!mActivated) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[] { WATCH_COMMON_ACTION, SUCCESS_CB_ACTION, FAIL_CALLBACK_ACTION }) {
                filter.addAction(action);
                filter.addAction(action + BUILT_IN + mPartnerAppId);
            }
            mContext.registerReceiver(mReceiver, filter);
            // Registered with descendants, so every key under local/<appId> and peer/<appId>
            // notifies; one observer object covers both, which lets deactivate remove it in a
            // single call.
            mContext.getContentResolver().registerContentObserver(WmanProperties.uri(true, mPartnerAppId, null), true,
                    mPropertyObserver);
            mContext.getContentResolver().registerContentObserver(WmanProperties.uri(false, mPartnerAppId, null), true,
                    mPropertyObserver);
            mLastConnected = isConnected();
            sActivated.add(this);
            // The peer joins sActivated before the shared listener is added, so the first change
            // after this already reaches it.
            ConnectionDelegate.getInstance(mContext).addListener(sConnectionListener);
            mActivated = true;
        }
        if (activationListener != null) {
            // as a bound service's answer comes: after activate has returned, on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activationListener.onActivated();
                }
            });
        }
    }

    @Override
    public void deactivate() {
        if (!mActivated) {
            return;
        }
        mActivated = false;
        sActivated.remove(this);
        // The shared listener is removed only when no active peer is left.
        if (sActivated.isEmpty()) {
            ConnectionDelegate.getInstance(mContext).removeListener(sConnectionListener);
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver of " + mPartnerAppId + " was gone: " + e.getMessage());
        }
        mContext.getContentResolver().unregisterContentObserver(mPropertyObserver);
        if (mActivationListener != null) {
            mActivationListener.onDeactivated();
        }
    }

    private void onConnectionChanged() {
        boolean connected = isConnected();
        // Only transitions pass: with last false, a true state calls onConnected on each listener,
        // and a second true notification then returns here.
        if (mLastConnected != null && mLastConnected == connected) {
            return;
        }
        mLastConnected = connected;
        for (ConnectionChangeListener listener : mConnectionListeners) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void addConnectionChangeListener(ConnectionChangeListener listener) {
        mConnectionListeners.add(listener);
    }

    @Override
    public void removeConnectionChangeListener(ConnectionChangeListener listener) {
        mConnectionListeners.remove(listener);
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        mMessageListeners.add(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        mMessageListeners.remove(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        mPropertyListeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        mPropertyListeners.remove(listener);
    }

    @Override
    public void sendMessage(final Bundle message) {
        withPeerContext(new PeerContextTask() {
            @Override
            public void run(IPeerContext peerContext) throws RemoteException {
                // The fail and success callbacks, in that argument order, carry the same message;
                // their actions are among those the receiver was registered for, where they map to
                // onSendFailure and onSendSuccess.
                peerContext.sendBroadcastOnPeer(newMessageIntent(peerContext, message),
                        newCallback(peerContext, FAIL_CALLBACK_ACTION, message),
                        newCallback(peerContext, SUCCESS_CB_ACTION, message));
            }
        });
    }

    /**
     * Sends the file at info's KEY_FILE_URL, or each file of its "com.lge.wman.KEY_FILE_URI_LIST" in
     * turn, into the directory KEY_FILE_DESTINATION on the watch.
     */
    @Override
    public void sendFile(final Bundle info) {
        withPeerContext(new PeerContextTask() {
            @Override
            public void run(IPeerContext peerContext) throws RemoteException {
                List<String> sources = info.getStringArrayList("com.lge.wman.KEY_FILE_URI_LIST");
                for (String source : sources != null ? sources
                        : Collections.singletonList(Uri.parse(info.getString(KEY_FILE_URL)).getPath())) {
                    // One intent and one callback pair per file, all within a single binding;
                    // every callback carries the whole info bundle.
                    IPeerIntent intent = newMessageIntent(peerContext, info);
                    intent.setData(source);
                    // The target is destination, separator, then the source file name: "/music"
                    // and "/sdcard/a.mp3" give "/music/a.mp3", and with no destination the target
                    // is "/a.mp3".
                    peerContext.startServiceOnPeerWithFile(intent,
                            info.getString(KEY_FILE_DESTINATION, "") + File.separator + new File(source).getName(),
                            newCallback(peerContext, FAIL_CALLBACK_ACTION, info),
                            newCallback(peerContext, SUCCESS_CB_ACTION, info));
                }
            }
        });
    }

    /**
     * Addressed to mPartnerAppId with the common action, the app id as an extra and the caller's
     * bundle attached through PeerIntentBundle; newCallback builds the same minus the package,
     * with a result action.
     */
    private IPeerIntent newMessageIntent(IPeerContext peerContext, Bundle message) throws RemoteException {
        IPeerIntent intent = peerContext.newPeerIntent();
        intent.setAction(WATCH_COMMON_ACTION);
        intent.setPackage(mPartnerAppId);
        intent.putStringExtra(KEY_PARTNER_APPLICATION_ID, mPartnerAppId);
        PeerIntentBundle.setExtra(intent, message);
        return intent;
    }

    private IPeerIntent newCallback(IPeerContext peerContext, String action, Bundle message) throws RemoteException {
        IPeerIntent callback = peerContext.newPeerIntent();
        callback.setAction(action);
        callback.putStringExtra(KEY_PARTNER_APPLICATION_ID, mPartnerAppId);
        PeerIntentBundle.setExtra(callback, message);
        return callback;
    }

    private interface PeerContextTask {
        void run(IPeerContext peerContext) throws RemoteException;
    }

    private void withPeerContext(final PeerContextTask task) {
        // The intent names both action and package, so only the manager's service is bound;
        // BIND_AUTO_CREATE starts it if needed.
        Intent service = new Intent(ACTION_WMAN_SERVICE);
        service.setPackage(WMAN_PACKAGE);
        mContext.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Runs on the main thread after the send method has returned; a RemoteException is
                // only logged and never reaches the caller.
                IPeerContext peerContext = IPeerContext.Stub.asInterface(binder);
                try {
                    if (peerContext == null) {
                        Log.e(TAG, "no peer context for " + mPartnerAppId);
                    } else {
                        task.run(peerContext);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "send failed", e);
                }
                // Each send thus holds the binding for one task only; the next send binds again.
                mContext.unbindService(this);
            }

            // Nothing to release, since onServiceConnected already unbinds.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setLocalProperty(String key, float value) {
        setLocal(key, value);
    }

    @Override
    public void setLocalProperty(String key, int value) {
        setLocal(key, value);
    }

    @Override
    public void setLocalProperty(String key, long value) {
        setLocal(key, value);
    }

    @Override
    public void setLocalProperty(String key, String value) {
        setLocal(key, value);
    }

    @Override
    public void removeLocalProperty(String key) {
        setLocal(key, null);
    }

    /**
     * Values are stored as strings and null as a null value, which removeLocalProperty uses; e.g.
     * int 3 is stored as "3" and 1.5f as "1.5".
     */
    private void setLocal(String key, Object value) {
        ContentValues values = new ContentValues();
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, String.valueOf(value));
        }
        mContext.getContentResolver().update(WmanProperties.uri(true, mPartnerAppId, key), values, null, null);
    }

    /**
     * The boxed default chooses the parse in WmanProperties.read: with "3" stored,
     * getLocalProperty("vol", 0) returns 3, and with "abc" stored it returns 0.
     */
    @Override
    public float getLocalProperty(String key, float defaultValue) {
        return WmanProperties.read(mContext, true, mPartnerAppId, key, defaultValue);
    }

    @Override
    public int getLocalProperty(String key, int defaultValue) {
        return WmanProperties.read(mContext, true, mPartnerAppId, key, defaultValue);
    }

    @Override
    public long getLocalProperty(String key, long defaultValue) {
        return WmanProperties.read(mContext, true, mPartnerAppId, key, defaultValue);
    }

    @Override
    public String getLocalProperty(String key, String defaultValue) {
        return WmanProperties.read(mContext, true, mPartnerAppId, key, defaultValue);
    }

    /**
     * Same read under peer/<appId>; no method here writes that side.
     */
    @Override
    public float getPeerProperty(String key, float defaultValue) {
        return WmanProperties.read(mContext, false, mPartnerAppId, key, defaultValue);
    }

    @Override
    public int getPeerProperty(String key, int defaultValue) {
        return WmanProperties.read(mContext, false, mPartnerAppId, key, defaultValue);
    }

    @Override
    public long getPeerProperty(String key, long defaultValue) {
        return WmanProperties.read(mContext, false, mPartnerAppId, key, defaultValue);
    }

    @Override
    public String getPeerProperty(String key, String defaultValue) {
        return WmanProperties.read(mContext, false, mPartnerAppId, key, defaultValue);
    }
}
