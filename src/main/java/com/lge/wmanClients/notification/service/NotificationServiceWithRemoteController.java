/*
 * Same setup as NotificationServiceNoController, plus a RemoteController registered with
 * AudioManager. This service is the controller's listener and relays each media client update
 * unchanged to MusicLinker, passing itself as the context. Artwork is configured only when
 * registration succeeds.
 */
package com.lge.wmanClients.notification.service;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Bundle;
import android.util.Log;

import com.lge.wman.Manifest;
import com.lge.wmanClients.notification.api.MusicLinker;
import com.lge.wmanClients.notification.api.WatchLinker;
import com.lge.wmanClients.notification.utils.Utils;

public class NotificationServiceWithRemoteController extends NotificationService implements IRemoteControllerUpdateListener {

    /**
     * Artwork bitmaps are requested at 200 by 200 pixels.
     */
    private static final int ARTWORK_SIZE = 200;
    
    private RemoteController mRemoteController;
    private AudioManager mAudioManager;
    
    @Override
    public void onCreate() {
        super.onCreate();

        WatchLinker.getInstance().init(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.watch.WATCH_COMMON_ACTION");
        filter.addAction("com.lge.watch.WATCH_COMMON_ACTION_BUILT_INcom.lge.app.remotenotification");
        registerReceiver(mNotiListenerReceiver, filter, Manifest.permission.BROADCAST, null);

        Utils.PREFERENCE.setServerMissedCallDevices(getApplicationContext());

        // This service is passed as the listener because it implements
        // IRemoteControllerUpdateListener.
        mRemoteController = new RemoteController(getApplicationContext(), this);
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A false result is only logged. The controller stays assigned, so onDestroy still calls
        // unregisterRemoteController for it.
        boolean isRegistered = mAudioManager.registerRemoteController(mRemoteController);
        Log.d("notfication", "check registerRemoteController > " + isRegistered);
        
        if (isRegistered) {
            mRemoteController.setArtworkConfiguration(ARTWORK_SIZE, ARTWORK_SIZE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNotiListenerReceiver != null)
            unregisterReceiver(mNotiListenerReceiver);
        
        // The null checks cover a destroy that runs before onCreate set the fields; clearing them
        // afterwards drops the references.
        if (mAudioManager != null && mRemoteController != null)
            mAudioManager.unregisterRemoteController(mRemoteController);
        
        mAudioManager = null;
        mRemoteController = null;
    }

	/**
	 * This and the media callbacks below forward their arguments to the MusicLinker singleton,
	 * with this service as the context.
	 */
	@Override
	public void onClientChange(boolean clearing) {
		MusicLinker.getInstance().onClientChange(this, clearing);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		MusicLinker.getInstance().onClientPlaybackStateUpdate(this, state);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
			long currentPosMs, float speed) {
		MusicLinker.getInstance().onClientPlaybackStateUpdate(this, state, stateChangeTimeMs, currentPosMs, speed);
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		MusicLinker.getInstance().onClientTransportControlUpdate(this, transportControlFlags);
	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		MusicLinker.getInstance().onClientMetadataUpdate(this, metadataEditor);
    }

	/**
	 * Session events are accepted and ignored.
	 */
	@Override
	public void onClientSessionEvent(String eventName, Bundle data) {
	}
}
