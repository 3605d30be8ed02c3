package com.lge.wman.host;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * A socket that the app closes ends both its streams, as a real one does, so that the readers at
 * either end of the link see its end at once.
 */
@Implements(BluetoothSocket.class)
public class ShadowLinkSocket extends ShadowBluetoothSocket {
	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		getOutputStream().close();
		getInputStreamFeeder().close();
	}
}
