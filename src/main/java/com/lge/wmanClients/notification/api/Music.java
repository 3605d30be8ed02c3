/*
 * Contract through which a music component registers a controller that receives remote media
 * client changes, playback state with or without position and speed, transport control flags and
 * metadata updates.
 */
package com.lge.wmanClients.notification.api;

import android.content.Context;
import android.media.RemoteController;

public interface Music {

	public interface MediaController {
		public void onClientChange(Context context, boolean forSet);

		public void onClientPlaybackStateUpdate(Context context, int state);

		public void onClientPlaybackStateUpdate(Context context, int state,
				long stateChangeTimeMs, long currentPosMs, float speed);

		public void onClientTransportControlUpdate(Context context,
				int transportControlFlags);

		public void onClientMetadataUpdate(Context context,
				RemoteController.MetadataEditor metadataEditor);
	}

	public void setMediaController(MediaController controller);
}
