/*
 * Single shared relay implementing the same callback interface it forwards to: each media event is
 * passed unchanged to the controller last set through setMediaController. Events arriving while no
 * controller is set are logged and discarded, so callers can fire events without checking
 * registration. Setting a new controller replaces the previous one for every later event.
 */
package com.lge.wmanClients.notification.api;

import android.content.Context;
import android.media.RemoteController;
import android.util.Log;

public class MusicLinker implements Music, Music.MediaController {
	
	private static final String T = "MusicLinker: ";

	private static MusicLinker sMusicLinker = new MusicLinker();

	/**
	 * Null until setMediaController is called; every forwarding method checks it first.
	 */
	private MediaController mMediaController = null;

	public static MusicLinker getInstance() {
		return sMusicLinker;
	}
	
	@Override
	public void setMediaController(MediaController controller) {
		Log.i("notification", T + "mMediaController is set by MUSIC.");

		mMediaController = controller;
	}

	@Override
	public void onClientChange(Context context, boolean forSet) {
		if (mMediaController == null) {
			Log.e("notification", T + "mMediaController is null !!!");
			return;
		}

		mMediaController.onClientChange(context, forSet);
	}

	@Override
	public void onClientPlaybackStateUpdate(Context context, int state) {
		if (mMediaController == null) {
			Log.e("notification", T + "mMediaController is null !!!");
			return;
		}

		mMediaController.onClientPlaybackStateUpdate(context, state);
	}

	/**
	 * The richer overload forwards position timing and speed as given, with no conversion.
	 */
	@Override
	public void onClientPlaybackStateUpdate(Context context, int state,long stateChangeTimeMs, long currentPosMs, float speed) {
		if (mMediaController == null) {
			Log.e("notification", T + "mMediaController is null !!!");
			return;
		}

		mMediaController.onClientPlaybackStateUpdate(context, state, stateChangeTimeMs, currentPosMs, speed);
	}

	@Override
	public void onClientTransportControlUpdate(Context context,int transportControlFlags) {
		if (mMediaController == null) {
			Log.e("notification", T + "mMediaController is null !!!");
			return;
		}

		mMediaController.onClientTransportControlUpdate(context, transportControlFlags);
	}

	@Override
	public void onClientMetadataUpdate(Context context, RemoteController.MetadataEditor metadataEditor) {
		if (mMediaController == null) {
			Log.e("notification", T + "mMediaController is null !!!");
			return;
		}

		mMediaController.onClientMetadataUpdate(context, metadataEditor);
	}
}
