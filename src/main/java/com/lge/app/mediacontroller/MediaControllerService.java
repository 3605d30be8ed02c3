/*
 * Bridges phone media playback and music volume to a paired watch app. Player callbacks from the
 * notification linker and requests arriving from the watch are turned into Handler messages. State
 * updates, media key dispatch, volume changes and metadata sends therefore run in posting order on
 * one thread. Playback state and volume levels are published as local link properties, while
 * title, artist and album art go out as a message bundle. Nothing reaches the watch until the link
 * is activated, and metadata is sent only after the watch has reported the "start" peer status.
 */
package com.lge.app.mediacontroller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.watch.r1.PeerListenerService;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;
import com.lge.wmanClients.notification.api.Music;
import com.lge.wmanClients.notification.api.NotificationLinker;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaControllerService extends PeerListenerService{

    private static final String TAG = "MediaControllerClientApp";

    /**
     * Last playback state reported by the player, or 0 after a clearing client change. It is
     * republished on connect, on activation and on each state change, so a watch that links up
     * late still receives the current state.
     */
    private int mSavedPlaybackState = 0;

    private PeerForWatchManagerClient mPeer;
    /**
     * Set only when the watch sends the "start" peer status. Any other status, deactivation or
     * disconnect clears it, and metadata sends are dropped while it is false.
     */
    private AtomicBoolean mIsPeerStarted = new AtomicBoolean(false);
    /**
     * Shared holder of the latest track data: player callbacks write it, and the handler reads it
     * when it builds the metadata bundle.
     */
    private MetaData mMetaData = MetaData.getInstance();
    /**
     * True while a metadata send is in progress; the handler then re-posts the metadata request
     * 200 ms later instead of starting a second send.
     */
    private boolean mIsMetadataSending = false;
    /**
     * Fetched lazily by each method that needs it, so any of them can be the first to run.
     */
    private AudioManager mAudioManager;

    /**
     * WebP quality on the 0 to 100 scale of Bitmap.compress, applied to album art before it is
     * Base64 encoded.
     */
    private final int ALBUMART_QUALITY = 30;

    public static final String CLIENT_APP_NAME = "com.lge.app.mediacontroller";

    public static final String KEY_ORIGINATING_APP_ID = "com.lge.wman.KEY_ORIGINATING_APP_ID";
    /**
     * Serves both as the message key that carries a key code for play control and as the prefix of
     * the other keys; for example KEY_REQ_META becomes "media-controller-req-meta".
     */
    public static final String KEY_PLAYCONTROL = "media-controller";
    public static final String KEY_PROP_STATUS = KEY_PLAYCONTROL + "-player-status";
    public static final String KEY_PROP_VERSION = "version-code";
    public static final String KEY_REQ_META = KEY_PLAYCONTROL + "-req-meta";
    public static final String KEY_REQ_VOL_ADJUST = KEY_PLAYCONTROL + "-req-vol-adjust";
    public static final String KEY_REQ_VOL_SET = KEY_PLAYCONTROL + "-req-vol-set";
    public static final String KEY_REQ_VOL_VALUE = KEY_PLAYCONTROL + "-req-vol-value";
    public static final String KEY_PEER_STATUS = KEY_PLAYCONTROL + "-peer-status";
    public static final String KEY_RETURN_META_TITLE = KEY_PLAYCONTROL + "-meta-title";
    public static final String KEY_RETURN_META_ALBUMART = KEY_PLAYCONTROL + "-meta-albumart";
    public static final String KEY_RETURN_META_ARTIST = KEY_PLAYCONTROL + "-meta-artist";
    public static final String KEY_RETURN_PROP_VOL_MAX = KEY_PLAYCONTROL + "-volume-max";
    public static final String KEY_RETURN_PROP_VOL_CURRENT = KEY_PLAYCONTROL + "-volume-current";

    /**
     * Codes 1 to 6 label player events and codes 12 to 15 label watch requests, so both sources
     * share one handler switch.
     */
    private static final int MSG_REMOTECONTROLLER_CLIENT_CHANGE = 1;
    private static final int MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_1 = 2;
    private static final int MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_2 = 3;
    private static final int MSG_REMOTECONTROLLER_TRANSPORT_CONTROL_UPDATE = 4;
    private static final int MSG_REMOTECONTROLLER_METADATA_UPDATE = 5;
    private static final int MSG_REMOTECONTROLLER_NOMEDIAFILE_UPDATE = 6;

    private static final int MSG_WATCH_REQUEST_VOLUME_CURRENT_VALUE = 12;
    private static final int MSG_WATCH_REQUEST_VOLUME_ADJUST = 13;
    private static final int MSG_WATCH_REQUEST_PLAY_CONTROL = 14;
    private static final int MSG_WATCH_REQUEST_VOLUME_SET = 15;

    /**
     * Properties set before activation are rejected by setPropertyToWatch, so onActivated is the
     * first point where the snapshot of volume, maximum volume, playback state and version code
     * can reach the watch.
     */
    private PeerLink.ActivationListener mActLinstener = new PeerLink.ActivationListener() {
        @Override
        public void onActivated() {
            Log.i(TAG, "onActivated");

            setPropertyToWatch(KEY_RETURN_PROP_VOL_CURRENT, getCurrentMediaVolume());
            setPropertyToWatch(KEY_RETURN_PROP_VOL_MAX, getMaxMediaVolume());
            setPropertyToWatch(KEY_PROP_STATUS, mSavedPlaybackState);

            setPropertyToWatch(KEY_PROP_VERSION, 10200013);
        }

        @Override
        public void onActivationFailed() {
            Log.i(TAG, "onActivationFailed");
        }

        @Override
        public void onDeactivated() {
            Log.i(TAG, "onDeactivated");
            // A deactivated link cannot deliver anything, so metadata stays blocked until the
            // watch sends "start" again.
            mIsPeerStarted.set(false);
        }
    };

    /**
     * Only logs incoming messages and send results after the default handling; it changes no
     * state.
     */
    private PeerApp.MessageListener mMessageListener = new PeerApp.MessageListener() {
        @Override
        public void onReceiveMessage(Bundle message) {
            super.onReceiveMessage(message);
            Log.i(TAG, "mMessageListener.onReceiveMessage() : " + message);
        }

        @Override
        public void onSendSuccess(Bundle message) {
            super.onSendSuccess(message);
            Log.i(TAG, "mMessageListener.onSendSuccess() : " + message);
        }

        @Override
        public void onSendFailure(Bundle message, int errorCode) {
            super.onSendFailure(message, errorCode);
            Log.w(TAG, "mMessageListener.onSendFailure() message : " + message);
            Log.w(TAG, "mMessageListener.onSendFailure() errorCode : " + errorCode);

        }
    };

    /**
     * Player callbacks do no link work themselves; each one stores data or posts a handler
     * message, and the sending happens on the handler thread.
     */
    private Music.MediaController mRemoteControllerListener = new Music.MediaController() {

        @Override
        public void onClientChange(Context context, boolean clearing) {
            Log.i(TAG, "onClientChange - clearing = " + clearing );

            // Only a clearing change resets state: it wipes the stored metadata and queues
            // playback state 0 for the watch. Non-clearing changes are ignored here, because later
            // state and metadata callbacks bring the new player's data.
            if (clearing) {
                mMetaData.clearData();
                Message msg = mHandler.obtainMessage(MSG_REMOTECONTROLLER_CLIENT_CHANGE);
                msg.what = MSG_REMOTECONTROLLER_CLIENT_CHANGE;
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClientPlaybackStateUpdate(Context context, int state) {
            Log.i(TAG, "onClientPlaybackStateUpdate - state = " + state );

            // Both overloads lead to the same handler case; the timing, position and speed values
            // of the longer one are only logged.
            Message msg = mHandler.obtainMessage(MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_1);
            msg.what = MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_1;
            msg.arg1 = state;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onClientPlaybackStateUpdate(Context context, int state, long stateChangeTimeMs,
                long currentPosMs, float speed) {
            Log.i(TAG, "onClientPlaybackStateUpdate - state = " + state );
            Log.i(TAG, "onClientPlaybackStateUpdate - stateChangeTimeMs = " + stateChangeTimeMs );
            Log.i(TAG, "onClientPlaybackStateUpdate - currentPosMs = " + currentPosMs );
            Log.i(TAG, "onClientPlaybackStateUpdate - speed = " + speed );

            Message msg = mHandler.obtainMessage(MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_2);
            msg.what = MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_2;
            msg.arg1 = state;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onClientTransportControlUpdate(Context context, int transportControlFlags) {
            Log.i(TAG, "onClientTransportControlUpdate - transportControlFlags = " + transportControlFlags );
        }

        @Override
        public void onClientMetadataUpdate(Context context, RemoteController.MetadataEditor metadataEditor) {
            Log.i(TAG, "onClientMetadataUpdate - metadataEditor = " + metadataEditor );

            final String trackTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
            String artistName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
            // Falls back to the album artist when the track artist is missing. Title, artist and
            // artwork may all still be null, and they are stored as they are.
            if (null == artistName) {
                artistName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, null);
            }
            final Bitmap albumArt = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

            Log.i(TAG, "onClientMetadataUpdate - mAlbumArt = " + albumArt );
            // The data is stored before the message is posted, so a send always reads the newest
            // values, even when several updates collapse into one send.
            mMetaData.setMetaData(trackTitle, artistName, albumArt);

            // Removing any queued update first collapses a burst of metadata callbacks into a
            // single send of the latest data.
            mHandler.removeMessages(MSG_REMOTECONTROLLER_METADATA_UPDATE);
            mHandler.sendEmptyMessage(MSG_REMOTECONTROLLER_METADATA_UPDATE);
        }
    };

    /**
     * Each recognised key is handled on its own, so one bundle can carry several requests; they
     * are queued in the order of the checks below, whatever the key order in the bundle. Unknown
     * keys are ignored.
     */
    @Override
    public void onReceiveMessage(Bundle message) {
        Log.i(TAG, "onReceiveMessage msg = " + message );

        if (message != null) {
            if (message.containsKey(KEY_REQ_VOL_ADJUST)) {
                Log.d(TAG, "onReceiveMessage msg key = " + KEY_REQ_VOL_ADJUST);
                Message msg = mHandler.obtainMessage(MSG_WATCH_REQUEST_VOLUME_ADJUST);
                msg.what = MSG_WATCH_REQUEST_VOLUME_ADJUST;
                // sendVolumeKey compares this value with KEYCODE_VOLUME_UP. Any other value,
                // including the 0 that getInt yields for a missing or non-int value, lowers the
                // volume.
                msg.arg1 = message.getInt(KEY_REQ_VOL_ADJUST);
                mHandler.sendMessage(msg);
            }

            if(message.containsKey(KEY_PLAYCONTROL)) {
                Log.d(TAG, "onReceiveMessage msg key = " + KEY_PLAYCONTROL);
                Message msg = mHandler.obtainMessage(MSG_WATCH_REQUEST_PLAY_CONTROL);
                msg.what = MSG_WATCH_REQUEST_PLAY_CONTROL;
                // The received int is used as an Android key code and sent to the player as a
                // down-then-up media key press.
                msg.arg1 = message.getInt(KEY_PLAYCONTROL);
                mHandler.sendMessage(msg);
            }

            if(message.containsKey(KEY_REQ_VOL_VALUE)) {
                Log.d(TAG, "onReceiveMessage msg key = " + KEY_REQ_VOL_VALUE);
                mHandler.sendEmptyMessage(MSG_WATCH_REQUEST_VOLUME_CURRENT_VALUE);
            }

            if(message.containsKey(KEY_REQ_META)) {
                Log.d(TAG, "onReceiveMessage msg key = " + KEY_REQ_META);
                // Uses the same collapsing as the player callbacks. It resends the stored metadata
                // without a new player update, as long as the data is valid and the peer has
                // started.
                mHandler.removeMessages(MSG_REMOTECONTROLLER_METADATA_UPDATE);
                mHandler.sendEmptyMessage(MSG_REMOTECONTROLLER_METADATA_UPDATE);
            }

            if (message.containsKey(KEY_PEER_STATUS)) {
                Log.d(TAG, "onReceiveMessage msg key = " + KEY_PEER_STATUS);
                String value = message.getString(KEY_PEER_STATUS);
                Log.d(TAG, "onReceiveMessage value = " + value);

                // Only the exact string "start" marks the peer as started; null or any other
                // string clears it.
                if (value != null && value.equals("start")) {
                    mIsPeerStarted.set(true);
                } else {
                    mIsPeerStarted.set(false);
                }
            }

            if (message.containsKey(KEY_REQ_VOL_SET)) {
                Log.d(TAG, "onReceiveMessage msg key = " + KEY_REQ_VOL_SET);
                Message msg = mHandler.obtainMessage(MSG_WATCH_REQUEST_VOLUME_SET);
                msg.what = MSG_WATCH_REQUEST_VOLUME_SET;
                msg.arg1 = message.getInt(KEY_REQ_VOL_SET);
                // Any queued set request is dropped, so a quick run of requests applies only the
                // newest target volume.
                mHandler.removeMessages(MSG_WATCH_REQUEST_VOLUME_SET);
                mHandler.sendMessage(msg);
            }


        } else {
            Log.w(TAG, "onReceiveMessage msg is null - don`t any actions");
        }
    }

    @Override
    public void onPropertyChange(boolean isLocalProperty, String changedKey) {
        Log.d(TAG, "onPropertyChange()  isLocalProperty = " + isLocalProperty + ", changedKey = " + changedKey );
        super.onPropertyChange(isLocalProperty, changedKey);
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "onConnected");
        super.onConnected();

        // Republishes the same snapshot as onActivated. Each call silently does nothing if the
        // link is not yet activated.
        setPropertyToWatch(KEY_PROP_STATUS, mSavedPlaybackState);
        setPropertyToWatch(KEY_RETURN_PROP_VOL_CURRENT, getCurrentMediaVolume());
        setPropertyToWatch(KEY_RETURN_PROP_VOL_MAX, getMaxMediaVolume());

        setPropertyToWatch(KEY_PROP_VERSION, 10200013);
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "onDisconnected");
        // The flag is cleared before the superclass handles the disconnect, so a metadata send
        // after this point returns early.
        mIsPeerStarted.set(false);
        super.onDisconnected();
    }

    @Override
    public void onStartCommandPeerListenerService(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommandPeerListenerService");

        // A new link is activated when there is no peer yet or its link is no longer activated; a
        // live link is kept. Unlike onCreatePeerListenerService, this path does not register the
        // player listener.
        if (mPeer == null) {
            mPeer = Watch.Link.activateForWebOs(this, CLIENT_APP_NAME, mActLinstener);

        } else if (mPeer != null && !mPeer.Link.isActivated()) {
            mPeer = Watch.Link.activateForWebOs(this, CLIENT_APP_NAME, mActLinstener);
        }

        // The intent action is only logged; it does not change behaviour.
        if(intent != null) {
            String action_key = intent.getAction();
            Log.d(TAG, "action_key = " + action_key);
        }
    }

    @Override
    public void onDestroyPeerListenerService() {
        Log.i(TAG, "onDestroyPeerListenerService");

        // Dropping the reference makes every later property, message or file send fail its mPeer
        // check and return false.
        if (mPeer != null) {
            mPeer = null;
        }
    }
    @Override
    public void onCreatePeerListenerService() {
        Log.i(TAG, "onCreatePeerListenerService");

        // Both branches activate the link and register the player callbacks. They run only when
        // there is no peer or its link is inactive, so a live link is not registered twice.
        if (mPeer == null) {
            Log.i(TAG, "onCreatePeerListenerService is Activated");
            mPeer = Watch.Link.activateForWebOs(this, CLIENT_APP_NAME, mActLinstener);

            NotificationLinker.MUSIC.setMediaController(mRemoteControllerListener);
        } else if (mPeer != null && !mPeer.Link.isActivated()) {
            Log.i(TAG, "onCreatePeerListenerService is Activated");
            mPeer = Watch.Link.activateForWebOs(this, CLIENT_APP_NAME, mActLinstener);

            NotificationLinker.MUSIC.setMediaController(mRemoteControllerListener);
        }
    }

    public void sendVolumeKey(int keytype) {

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // Moves the music stream one step. Flags 0 means no volume UI is shown. The new level is
        // not pushed back here; the watch has to ask for it with KEY_REQ_VOL_VALUE.
        if (keytype == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.i(TAG,"volume up");
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, 0);
        } else {
            Log.i(TAG,"volume down");
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, 0);
        }
    }
    public void sendControlKey(int keytype) {

        // Both events are built up front and dispatched down first, then up, so the player sees
        // one complete key press.
        KeyEvent evup = new KeyEvent(KeyEvent.ACTION_UP, keytype);
        KeyEvent evdown = new KeyEvent(KeyEvent.ACTION_DOWN, keytype);

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        Log.i(TAG, "controller + key = " + keytype);
        mAudioManager.dispatchMediaKeyEvent(evdown);
        mAudioManager.dispatchMediaKeyEvent(evup);
    }

    public void setVolumeValue(int value){

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        int max = getMaxMediaVolume();

        // Both bounds are inclusive: with a maximum of 15, the values 0 and 15 are applied, while
        // -1 or 16 are only logged. After a successful set, the current and maximum volume are
        // queued for publishing so the watch sees the result.
        if (value >= 0 && value <= max) {
            Log.i(TAG, "setVolume :: " + value);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            mHandler.sendEmptyMessage(MSG_WATCH_REQUEST_VOLUME_CURRENT_VALUE);

        } else {
            Log.w(TAG, "out of range :: " + value);
        }
    }

    /** Send property to Watch App
     * @param key
     * @param value
     * @return boolean
     */
    private synchronized boolean setPropertyToWatch(String key, int value) {

        // Returns false without sending when the key is null, there is no peer, or the link is
        // inactive. Callers ignore the result, so such values are lost until the next republish.
        if (key != null && mPeer != null && mPeer.Link.isActivated()) {
            mPeer.App.setLocalProperty(key, value);
            Log.d(TAG, "setPropertyToWatch() key = " + key + ", value = " + value);

            return true;
        }
        return false;
    }

    private synchronized boolean sendMessageToWatch(Bundle msg) {

        // Uses the same guard as the property path; the metadata bundle is delivered through here.
        if (msg != null && mPeer != null && mPeer.Link.isActivated()) {
            mPeer.App.sendMessage(msg);
            Log.i(TAG, "sendMessageToWatch");
            return true;
        }
        return false;
    }

    private synchronized boolean sendFileToWatch(Bundle msg) {

        // Same guard as the other send helpers, but the bundle is handed to the link's file
        // transfer call instead.
        if (msg != null && mPeer != null && mPeer.Link.isActivated()) {
            mPeer.App.sendFile(msg);
            Log.i(TAG, "sendFileToWatch");
            return true;
        }
        return false;
    }

    private void sendMetadataToWatchUsingMessage() {
        Log.i(TAG, "sendMetadataToWatchUsingMessage :: Start");
        try {
            // Both checks return early; the finally block still runs and clears the sending flag.
            if (!mIsPeerStarted.get()) {
                Log.w(TAG, "Peer not started - return direct");
                return;
            }

            if (!mMetaData.isValidData()) {
                Log.w(TAG, "MetaData is invalid...");
                return;
            }

            // Stays set until the finally block, which clears it on every exit, including early
            // returns and exceptions.
            mIsMetadataSending = true;

            String track = mMetaData.getTitle();
            String artist = mMetaData.getArtist();
            Bitmap albumart = mMetaData.getAlbumArt();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String albumartString = null;
            // The art is compressed to WebP at quality 30, and Base64 NO_WRAP keeps the encoded
            // string free of line breaks in the bundle.
            if (albumart != null){
                albumart.compress(Bitmap.CompressFormat.WEBP, ALBUMART_QUALITY, baos);
                albumartString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            }

            Bundle msg = new Bundle();

            Log.d(TAG, "MetaData Send...");
            msg.putString(KEY_ORIGINATING_APP_ID, CLIENT_APP_NAME);
            msg.putString(KEY_RETURN_META_TITLE, track);
            msg.putString(KEY_RETURN_META_ARTIST, artist);

            // Missing art is sent as an empty string rather than left out, so the watch always
            // finds the key. Title and artist are put in even when they are null.
            if (albumart != null){
                msg.putString(KEY_RETURN_META_ALBUMART, albumartString);
            } else {
                msg.putString(KEY_RETURN_META_ALBUMART, "");
            }

            sendMessageToWatch(msg);
            Log.d(TAG, "MetaData - track = " + track + ", artist = " + artist);
            Log.d(TAG, "MetaData - albumartString = " + albumartString);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            Log.i(TAG, "sendMetadataToWatchUsingMessage :: End");
            mIsMetadataSending = false;
        }
    }

    private int getCurrentMediaVolume() {

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // The result is a step index between 0 and getMaxMediaVolume(), the same scale that
        // setVolumeValue accepts.
        int mCurVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "getCurrentMediaVolume mCurVol = " + mCurVol);
        return mCurVol;
    }

    private int getMaxMediaVolume() {

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        int mMaxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "getMaxMediaVolume mMaxVol = " + mMaxVol);
        return mMaxVol;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service. Every case below runs there, one at a time, in posting order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_1:
                case MSG_REMOTECONTROLLER_PLAYBACK_STATE_UPDATE_2:
                {
                    // For example, state 3 is stored and published, and then a metadata send is
                    // queued so the watch gets the track info when playback starts.
                    mSavedPlaybackState = msg.arg1;
                    setPropertyToWatch(KEY_PROP_STATUS, mSavedPlaybackState);
                    Log.d(TAG, "Handler - MSG : 2 argus : " + mSavedPlaybackState);
                    // state 3 means playing
                    if (msg.arg1 == 3) {
                        Log.d(TAG,"Send Message(MSG_REMOTECONTROLLER_METADATA_UPDATE by changing status to PLAYING");
                        mHandler.removeMessages(MSG_REMOTECONTROLLER_METADATA_UPDATE);
                        mHandler.sendEmptyMessage(MSG_REMOTECONTROLLER_METADATA_UPDATE);
                    }
                }
                    break;

                case MSG_REMOTECONTROLLER_CLIENT_CHANGE:
                {
                    Log.d(TAG,"Handler - MSG : 1");
                    // onClientChange always posts arg1 0, so the watch is told the state is 0.
                    mSavedPlaybackState = msg.arg1;
                    setPropertyToWatch(KEY_PROP_STATUS, mSavedPlaybackState);
                }
                break;

                case MSG_WATCH_REQUEST_VOLUME_CURRENT_VALUE:
                {
                    // The maximum is sent alongside the current value, so the watch can scale it
                    // without a separate request.
                    setPropertyToWatch(KEY_RETURN_PROP_VOL_CURRENT, getCurrentMediaVolume());
                    setPropertyToWatch(KEY_RETURN_PROP_VOL_MAX, getMaxMediaVolume());
                    Log.d(TAG, "Handler - MSG : 12");
                }
                    break;

                case MSG_WATCH_REQUEST_VOLUME_ADJUST:
                {
                    sendVolumeKey(msg.arg1);
                    Log.d(TAG, "Handler - MSG : 13 argus : " + msg.arg1);
                }
                    break;

                case MSG_WATCH_REQUEST_PLAY_CONTROL:
                {
                    sendControlKey(msg.arg1);
                    Log.d(TAG, "Handler - MSG : 14 argus : " + msg.arg1);
                }
                    break;

                case MSG_WATCH_REQUEST_VOLUME_SET:
                {
                    setVolumeValue(msg.arg1);
                    Log.d(TAG, "Handler - MSG : 15 argus : " + msg.arg1);
                }
                    break;

                case MSG_REMOTECONTROLLER_METADATA_UPDATE:
                    // A request that arrives during a send is retried 200 ms later rather than
                    // dropped; removeMessages elsewhere keeps such retries collapsed.
                    if (mIsMetadataSending) {
                        mHandler.sendEmptyMessageDelayed(MSG_REMOTECONTROLLER_METADATA_UPDATE, 200);
                    } else {
                        sendMetadataToWatchUsingMessage();
                    }
                    break;

                default :
                    break;
            }
        }
    };

    /**
     * Holds the latest track title, artist and album art. The data counts as valid only after
     * setMetaData, until the next clearData. The setter and getters lock mDataLock.
     */
    public static class MetaData {

        public static MetaData sInstance = null;
        private final Object mDataLock = new Object();

        /**
         * The "unknown" defaults apply only before the first set or after a clear, because
         * setMetaData stores nulls as it receives them.
         */
        private String mTrackTitle = "unknown";
        private String mArtist = "unknown";
        private Bitmap mAlbumArt = null;

        private boolean mValid = false;

        private MetaData() {
            // no-op
        }

        /**
         * Created on first use, and every later call returns that same instance.
         */
        public static MetaData getInstance() {
            if (sInstance == null) {
                sInstance = new MetaData();
            }
            return sInstance;
        }

        public boolean isValidData() {
            return mValid;
        }

        public void clearData() {
            mTrackTitle = "unknown";
            mArtist = "unknown";
            mAlbumArt = null;
            mValid = false;
            Log.i(TAG, "Clear MetaData");
        }

        /**
         * Stores the result of createBitmap for the new art, or null, and then recycles the
         * previously stored bitmap to free its pixel memory. The data is marked valid even when
         * every value is null.
         */
        public void setMetaData(String title, String artist, Bitmap bitmap) {
            synchronized (mDataLock) {
                mTrackTitle = title;
                mArtist = artist;
                Bitmap oldAlbumArt = mAlbumArt;
                if (bitmap != null) {
                    mAlbumArt = Bitmap.createBitmap(bitmap);
                } else {
                    mAlbumArt = null;
                }

                if (oldAlbumArt != null) {
                    oldAlbumArt.recycle();
                }

                mValid = true;
                Log.i(TAG, "MetaData - mTrackTitle = " + mTrackTitle + ", mArtist = " + mArtist);
                Log.i(TAG, "MetaData - mAlbumArt = " + mAlbumArt);
            }
        }

        public String getTitle() {
            synchronized (mDataLock) {
                return mTrackTitle;
            }
        }
        public String getArtist() {
            synchronized (mDataLock) {
                return mArtist;
            }
        }
        public Bitmap getAlbumArt() {
            synchronized (mDataLock) {
                return mAlbumArt;
            }
        }
    }
}
