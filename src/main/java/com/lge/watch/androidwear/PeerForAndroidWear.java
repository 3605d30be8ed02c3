/*
 * Bridges a peer-link and peer-app interface onto the Wearable Data, Message and Node APIs through
 * one GoogleApiClient. activate builds and connects the client; only when the DataApi listener
 * registration succeeds is the instance marked activated, the activation listener told, and any
 * statically queued data events drained on a background thread. Properties are stored as data
 * items at paths of the form /property/<nodeId>/<key>; local reads, writes and removals use this
 * node's own id, while peer reads take an item under any other node id. Incoming data events go to
 * jobs from DataJobFactory, which call back into this object as property and message receiver, and
 * those callbacks fan out to the registered listener sets. Almost every operation does nothing, or
 * returns null or the default, unless isActivated() holds.
 */
package com.lge.watch.androidwear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lge.watch.androidwear.files.SendFileJob;
import com.lge.watch.androidwear.protocols.BundleMessage;
import com.lge.watch.androidwear.protocols.PeerBundle;
import com.lge.watch.impl.DummyActivationListener;
import com.lge.watch.impl.PeerInterface;
import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance serves as the Wearable data, message and node listener and is also passed to jobs
 * as their property, message and send-result callback, so every route ends in the listener sets
 * below.
 */
public class PeerForAndroidWear implements PeerInterface,
                                    DataApi.DataListener,
                                    MessageApi.MessageListener,
                                    NodeApi.NodeListener,
                                    MessageResultCallback,
                                    IPropertyChangeReceived,
                                    IMessageReceived {

    private static final String TAG = "PeerForAndroidWear";

    /**
     * Root of every property path; the segment after it is a node id and the last segment is the
     * key.
     */
    public static final String PROPERTY = "/property";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Listener sets are HashSets, so adding the same listener twice keeps a single entry and it is
     * notified once.
     */
    private final Set<PeerApp.MessageListener> mMessageListener = new HashSet<PeerApp.MessageListener>();
    private final Set<PeerApp.PropertyChangeListener> mPropertyChangeListener = new HashSet<PeerApp.PropertyChangeListener>();
    private Context mContext;
    /**
     * Static, so data events can be queued before any instance is activated; invokeDataEventQueue
     * empties it.
     */
    private static Queue<DataEvent> sDataEventQueue = new LinkedList<DataEvent>();

    private PeerLink.ConnectionChangeListener mConnectionChangeListener;
    /**
     * Written by the worker thread in isConnected and read back by the calling thread after the
     * latch opens.
     */
    boolean mIsConnected;

    /**
     * Starts as a dummy so callbacks can be invoked before activate supplies a listener without
     * null checks.
     */
    PeerLink.ActivationListener mActivationListener = new DummyActivationListener();
    /**
     * Set to true only in the DataApi addListener result callback, not when the client merely
     * connects.
     */
    AtomicBoolean mIsActivated = new AtomicBoolean(false);

    @Override
    public void activate(final Context context, PeerLink.ActivationListener listener) {

        // A null listener is replaced by a dummy so every later onActivated, onActivationFailed or
        // onDeactivated call is safe to make.
        mActivationListener = (listener == null) ? new DummyActivationListener() : listener;

        // Already active: report success at once without building or reconnecting a client.
        if (isActivated()) {
            mActivationListener.onActivated();
        } else {
            // The application context is kept; deactivate clears it, which on its own makes
            // isActivated return false.
            mContext = context.getApplicationContext();

            // When Play services are unavailable, failure is reported and no client is built, so
            // listener registration methods keep returning early.
            final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (result != ConnectionResult.SUCCESS) {
                Log.w(TAG, "GooglePlayServices is not available, result=" + result);
                mActivationListener.onActivationFailed();
            } else {
                // A previous client still in the middle of connecting is disconnected before the
                // field is replaced by a new one.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                                  .addApi(Wearable.API)
                                  .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                      @Override
                                      public void onConnected(Bundle connectionHint) {
                                          Log.d(TAG, "GoogleApiClient onConnected");

                                          Log.d(TAG, "addListener DataApi");
                                          // Activation waits for the DataApi listener to be
                                          // registered, so onDataChanged can receive events by the
                                          // time listeners hear onActivated.
                                          Wearable.DataApi.addListener(mGoogleApiClient, PeerForAndroidWear.this).setResultCallback(new ResultCallback<Status>() {
                                              @Override
                                              public void onResult(Status status) {
                                                  if (status.isSuccess()) {
                                                      Log.d(TAG, "addListener DataApi success");
                                                      mIsActivated.set(true);
                                                      mActivationListener.onActivated();
                                                      // Events queued through enqueueDataEvent before
                                                      // activation are processed now that the client and
                                                      // context are usable.
                                                      invokeDataEventQueue();
                                                  }
                                              }
                                          });

                                      }
                                      @Override
                                      public void onConnectionSuspended(int cause) {
                                          Log.d(TAG, "onConnectionSuspended");
                                          // A suspended connection is handled as a full
                                          // deactivate, which disconnects, clears the context and
                                          // calls onDeactivated.
                                          deactivate();
                                      }
                                      })
                                 .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                      @Override
                                      public void onConnectionFailed(ConnectionResult result) {
                                        Log.w(TAG, "onConnectionFailed: " + result);
                                        mIsActivated.set(false);
                                        mActivationListener.onActivationFailed();
                                      }
                                  })
                                 .build();
                Log.d(TAG, "try connect");
                // Reset before connecting so isActivated stays false until the addListener
                // callback sets it again.
                mIsActivated.set(false);
                mGoogleApiClient.connect();
            }

        }
    }

   /**
    * Drains the static queue on a new thread, turning each event into a job and invoking it, and
    * stops at the first null poll, that is, when the queue is empty.
    */
   public void invokeDataEventQueue() {
         new Thread() {
            public void run() {
                while(true) {
                    DataEvent dataEvent = sDataEventQueue.poll();
                    if (dataEvent == null)
                        break;
                    Log.w(TAG, "do dataEvents queue");
                    DataJobFactory.createDataJob(mContext, dataEvent, mGoogleApiClient, PeerForAndroidWear.this, PeerForAndroidWear.this, PeerForAndroidWear.this).invoke();
                }
                super.run();
            }
        }.start();
   }

    @Override
    public synchronized void deactivate() {
        // Disconnects when active or when a client is still connecting; onDeactivated is called in
        // every case, even if there was nothing to disconnect.
        if (this.isActivated() || mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
            Log.i(TAG, "mGoogleApiClient.disconnect()");
            mContext = null;
            mIsActivated.set(false);
        }
        mActivationListener.onDeactivated();
    }

    @Override
    public synchronized boolean isActivated() {
        // All four must hold, so a connected client after deactivate still counts as inactive
        // because mContext was cleared.
        return (mIsActivated.get() && mContext != null && mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * Asks for the connected nodes on a worker thread, waiting at most 100 ms, while the caller
     * blocks on a latch; true only when the returned node list is non-empty.
     */
    @Override
    public boolean isConnected() {
        boolean isConnected = false;

        if( isActivated() ){
            final PendingResult<NodeApi.GetConnectedNodesResult> pendingResult = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
            final CountDownLatch doneSignal = new CountDownLatch(1);


            new Thread(new Runnable() {

                @Override
                public void run() {
                    NodeApi.GetConnectedNodesResult getConnectedNodesResult = pendingResult.await(100, TimeUnit.MILLISECONDS);
                    List<Node> nodeList = getConnectedNodesResult.getNodes();

                    if (nodeList != null) {
                        mIsConnected = nodeList.isEmpty()?false:true;
                    } else {
                        mIsConnected = false;
                    }
                    doneSignal.countDown();
                }
            }).start();

            try {
                // Blocks the calling thread until the worker has stored its answer in
                // mIsConnected.
                doneSignal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait is reported as not connected.
                mIsConnected = false;
            }

            isConnected = mIsConnected;
        }
        return isConnected;
    }

    /**
     * Requires a built client, so it has no effect before activate; a single listener is kept and
     * a second call replaces the first.
     */
    @Override
     public void addConnectionChangeListener(PeerLink.ConnectionChangeListener listener) {
         if (mGoogleApiClient == null || listener == null) return;
         Wearable.NodeApi.addListener(mGoogleApiClient, this);
         mConnectionChangeListener = listener;
     }

     @Override
     public void removeConnectionChangeListener(PeerLink.ConnectionChangeListener listener) {
         if (mGoogleApiClient == null || listener == null) return;
         Wearable.NodeApi.removeListener(mGoogleApiClient, this);
         // Clears the stored listener whichever listener is passed, as long as it is non-null.
         mConnectionChangeListener = null;
    }

    @Override
    public void addMessageListener(PeerApp.MessageListener listener) {
        if (mGoogleApiClient == null || listener == null) return;
        // The MessageApi registration is made only for the first listener and dropped when the set
        // empties: add A, add B registers once; removing A keeps it, removing B unregisters.
        if (mMessageListener.isEmpty()) {
            Wearable.MessageApi.addListener(mGoogleApiClient, this);
        }
        mMessageListener.add(listener);
    }

    @Override
    public void removeMessageListener(PeerApp.MessageListener listener) {
        if (mGoogleApiClient == null || listener == null) return;
        mMessageListener.remove(listener);
        if (mMessageListener.isEmpty()) {
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        }
    }

    @Override
    public void addPropertyChangeListener(PeerApp.PropertyChangeListener listener) {
        // Property listeners need no API registration; they are fed through
        // onPropertyChangeReceived by property jobs.
        if (mGoogleApiClient == null || listener == null) return;
        mPropertyChangeListener.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PeerApp.PropertyChangeListener listener) {
        if (mGoogleApiClient == null || listener == null) return;
        mPropertyChangeListener.remove(listener);
    }

    @Override
    public void sendMessage(final Bundle message) {

        // When not activated the message is dropped and no success or failure callback follows.
        if (isActivated()) {
            new SendMessageJob(mContext, this, mGoogleApiClient, message).invoke();
        }
    }

    /**
     * Serializes a Bundle into PeerBundle bytes by filling a PeerBundle with
     * BundleMessage.makePeerBundle.
     */
    public static byte[] toByteArrayFromBundle(Bundle b) {
        PeerBundle message = new PeerBundle();
        BundleMessage.makePeerBundle(b, message);
        return message.toByteArray();
    }

    @Override
    public void sendFile(Bundle message) {
        if (isActivated()) {
            new SendFileJob(message, mGoogleApiClient, this).invoke();
        }
    }

    @Override
    public void setLocalProperty(String key, int value) {
        setGenericLocalProperty(key, value);
    }

    @Override
    public void setLocalProperty(String key, float value) {
        setGenericLocalProperty(key, value);
    }

    @Override
    public void setLocalProperty(String key, long value) {
        setGenericLocalProperty(key, value);
    }

    @Override
    public void setLocalProperty(String key, String value) {
        setGenericLocalProperty(key, value);
    }

    /**
     * Trims the key, looks up the local node id with a blocking call and writes to
     * /property/<id>/<key>; for node "abc" and key " vol " the path is "/property/abc/vol" and the
     * map entry key is "vol".
     */
    private void setGenericLocalProperty(String key, Object value) {
        if (isActivated()) {
            key = key.trim();
            NodeApi.GetLocalNodeResult result = Wearable.NodeApi.getLocalNode(mGoogleApiClient).await();
            String strLocalPath = result.getNode().getId();

            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PeerForAndroidWear.PROPERTY + "/" + strLocalPath + "/" + key);
            if (value instanceof String) {
                putDataMapRequest.getDataMap().putString(key, (String) value);
                Log.d(TAG,"putString : " + strLocalPath + "/" + key + " : " + value);
            } else if (value instanceof Integer) {
                putDataMapRequest.getDataMap().putInt(key, (Integer) value);
                Log.d(TAG,"putInt : " + strLocalPath + "/" + key + " : " + value);
            } else if (value instanceof Float) {
                putDataMapRequest.getDataMap().putFloat(key, (Float) value);
                Log.d(TAG,"putFloat : " + strLocalPath + "/" + key + " : " + value);
            } else if (value instanceof Long) {
                putDataMapRequest.getDataMap().putLong(key, (Long) value);
                Log.d(TAG,"putLong : " + strLocalPath + "/" + key + " : " + value);
            } else {

                // An unsupported type still reaches the put below, which writes the item with no
                // entry for the key.
                Log.d(TAG, "error : parameter Type");
            }
            // Blocks until the put completes, so the whole method is synchronous.
            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest()).await();
        }
    }

    /**
     * The helper returns null when not activated, so the numeric getters fall back to the default;
     * getLocalProperty("vol", 3) returns 3 then.
     */
    @Override
    public int getLocalProperty(String key, int defaultValue) {
        Integer value = getGenericLocalProperty(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public float getLocalProperty(String key, float defaultValue) {
        Float value = getGenericLocalProperty(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public long getLocalProperty(String key, long defaultValue) {
        Long value = getGenericLocalProperty(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public String getLocalProperty(String key, String defaultValue) {
        // No fallback here, so the String form returns null rather than the default when not
        // activated.
        return getGenericLocalProperty(key, defaultValue);
    }


    /**
     * Reads only this node's exact path; a missing item returns the passed default, while not
     * being activated returns null.
     */
    private <T> T getGenericLocalProperty(String key, T value){
        if (isActivated()) {
            key = key.trim();
            NodeApi.GetLocalNodeResult result = Wearable.NodeApi.getLocalNode(mGoogleApiClient).await();
            String strLocalPath = result.getNode().getId();

            DataItemBuffer dataItems = Wearable.DataApi.getDataItems(mGoogleApiClient).await();

            DataMapItem resultDataItem = null;
            Uri uri;
            for (DataItem dataitem : dataItems) {
                uri = dataitem.getUri();
                if (uri.getPath().equals(PeerForAndroidWear.PROPERTY + "/" + strLocalPath + "/" + key)) {
                    resultDataItem = DataMapItem.fromDataItem(dataitem);
                    break;
                }
            }
            // Released after the loop; the matching item was already converted to a DataMapItem
            // inside it.
            dataItems.release();

            if (resultDataItem == null) {
                Log.d(TAG, "error : resultDataItems == null");
                return value;
            }

            DataMap datamap = resultDataItem.getDataMap();
            value = getGenericValue(datamap, key, value);

        } else {
            value = null;
        }

        return value;
    }

    @SuppressWarnings( "unchecked" )
    private <T> T getGenericValue(DataMap dataMap, String key, T value) {
        if (value instanceof String) {
            return (T) dataMap.getString(key);
        } else if (value instanceof Integer) {
            return (T) Integer.valueOf(dataMap.getInt(key));
        } else if (value instanceof Float) {
            return (T) Float.valueOf(dataMap.getFloat(key));
        } else if (value instanceof Long) {
            return (T) Long.valueOf(dataMap.getLong(key));
        } else {

            Log.d(TAG, "error : parameter Type");
        }
        // For any other type the passed value comes back unchanged.
        return value;
    }

    /**
     * Same fallback as the local getters: the default is used when the helper returns null.
     */
    @Override
    public int getPeerProperty(String key, int defaultValue) {
        Integer value = getGenericPeerProperty(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public float getPeerProperty(String key, float defaultValue) {
        Float value = getGenericPeerProperty(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public long getPeerProperty(String key, long defaultValue) {
        Long value = getGenericPeerProperty(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public String getPeerProperty(String key, String defaultValue) {
        return getGenericPeerProperty(key, defaultValue);
    }


    /**
     * Takes the first item under /property/ that is outside this node's /property/<localNodeId>/
     * prefix and whose path ends with "/" and the key. For example, with local node "abc" and key "vol",
     * "/property/xyz/vol" matches. Returns null when not activated.
     */
    private <T> T getGenericPeerProperty(String key, T value){
        if (isActivated()) {
            key = key.trim();
            NodeApi.GetLocalNodeResult result = Wearable.NodeApi.getLocalNode(mGoogleApiClient).await();
            String strLocalPath = result.getNode().getId();

            DataItemBuffer dataItems = Wearable.DataApi.getDataItems(mGoogleApiClient).await();

            DataMapItem resultDataItem = null;
            Uri uri;
            for (DataItem dataitem : dataItems) {
                Log.e(TAG, "dataItems getUri : " + dataitem.getUri().getPath());
                uri = dataitem.getUri();
                // Keeps items under /property/, drops this node's own subtree, and requires the
                // path to end with the key, so "/property/abc/vol" is skipped for local node "abc"
                // while "/property/xyz/vol" matches.
                if (uri.getPath().startsWith(PROPERTY + "/") && !uri.getPath().startsWith(PROPERTY + "/" + strLocalPath + "/") && dataitem.getUri().getPath().endsWith("/" + key)) {
                    Log.e(TAG, "resultDataItems getUri : " + dataitem.getUri());
                    resultDataItem = DataMapItem.fromDataItem(dataitem);
                    break;
                }
            }
            dataItems.release();

            if (resultDataItem == null) {
                Log.d(TAG, "error : resultDataItems == null");
                return value;
            }

            DataMap datamap = resultDataItem.getDataMap();
            value = getGenericValue(datamap, key, value);

        } else {
            value = null;
        }

        return value;
    }

    /**
     * Deletes only this node's exact /property/<id>/<key> item; a missing key is logged and
     * nothing is deleted.
     */
    @Override
    public void removeLocalProperty(String key) {
        if (isActivated()) {
            key = key.trim();
            NodeApi.GetLocalNodeResult result = Wearable.NodeApi.getLocalNode(mGoogleApiClient).await();
            String strLocalPath = result.getNode().getId();

            DataItemBuffer dataItems = Wearable.DataApi.getDataItems(mGoogleApiClient).await();

            DataItem resultDataItems = null;

            Uri uri;
            for (DataItem dataitem : dataItems) {
                Log.e(TAG, "getUri : " + dataitem.getUri());
                uri = dataitem.getUri();
                if (uri.getPath().equals(PeerForAndroidWear.PROPERTY + "/" + strLocalPath + "/" + key)) {
                    // Frozen so the item and its URI stay usable after the buffer is released
                    // below.
                    resultDataItems = dataitem.freeze();
                    break;
                }
            }
            dataItems.release();

            if (resultDataItems == null) {
                Log.e(TAG, "remove key search error");
                return;
            }

            Log.e(TAG, "resultDataItems getUri : " + resultDataItems.getUri());
            final Uri dataItemUri = resultDataItems.getUri();
            // The delete is asynchronous; the method returns before it finishes and the result is
            // only logged.
            Wearable.DataApi.deleteDataItems(mGoogleApiClient, dataItemUri).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                @Override
                 public void onResult(DataApi.DeleteDataItemsResult deleteResult) {

                    if (deleteResult.getStatus().isSuccess()) {
                         Log.e(TAG, "Successfully deleted data item: " + dataItemUri);
                    }
                    else {
                         Log.e(TAG, "Failed to delete data item:" + dataItemUri);
                    }
                }
            });
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.i(TAG, "onDataChanged() on PeerforAndroidWear");
        // Frozen copies are taken so the events stay usable beyond the buffer handed to this
        // callback.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        for (DataEvent event : events) {
            // Each event is handled synchronously on the callback thread through a job that
            // reports back to this instance.
            DataJobFactory.createDataJob(mContext, event, mGoogleApiClient, this, this, this).invoke();
        }
    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived");
        Bundle message = new Bundle();
        try {
            // On a parse failure, the message is not passed to the listeners.
            BundleMessage.fromByteArray(message, messageEvent.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return;
        }
        // Hands the decoded Bundle to the overload below, which passes it to every message
        // listener.
        this.onMessageReceived(message);
    }

    @Override
    public void onPeerConnected(Node node) {
        Log.d(TAG, "onPeerConnected() node=" + node);
        // mConnectionChangeListener is set only by addConnectionChangeListener, which registers
        // this NodeApi listener in the same step, and removal clears both together.
        mConnectionChangeListener.onConnected();
    }

    @Override
    public void onPeerDisconnected(Node node) {
        Log.d(TAG, "onPeerDisconnected() node=" + node);
        mConnectionChangeListener.onDisconnected();
    }

    @Override
    public void onPropertyChangeReceived(boolean isLocalProperty, String changedKey) {
        for(PeerApp.PropertyChangeListener pcl : mPropertyChangeListener) {
            pcl.onPropertyChange(isLocalProperty, changedKey);
        }
    }

    @Override
    public void onMessageReceived(Bundle message) {
        for(PeerApp.MessageListener ml : mMessageListener){
            ml.onReceiveMessage(message);
        }
    }

    @Override
    public void onSendSuccess(Bundle message) {
        for(PeerApp.MessageListener ml : mMessageListener){
            ml.onSendSuccess(message);
        }
    }

    @Override
    public void onSendFailure(Bundle message, int error_code) {
        for(PeerApp.MessageListener ml : mMessageListener){
            ml.onSendFailure(message, error_code);
        }
    }

   /**
    * Static, so callers without an instance can queue events; they are processed the next time
    * activation succeeds.
    */
   public static void enqueueDataEvent(DataEvent dataEvent) {
        Log.d(TAG, "enDataEventQueue");
        sDataEventQueue.offer(dataEvent);
    }
}
