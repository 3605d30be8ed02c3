package com.lge.wman.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import stubs.watch.StandInWatch;
import stubs.watch.webapps.WebAppServer;

/**
 * Hands each socket that the app opens to the stand-in watch while it is in reach: the link's own
 * socket to the watch, the web apps' serial sockets to its web-app server.
 */
@Implements(BluetoothDevice.class)
public class ShadowLinkDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice mDevice;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		StandInWatch watch = ShadowLinkAdapter.sWatch;
		if (watch == null || !watch.isPresent() || !StandInWatch.ADDRESS.equals(mDevice.getAddress())) {
			shadow.setConnectException(new IOException("no watch in reach"));
			socket.close();
		} else if (WebAppServer.isServiceUuid(uuid)) {
			watch.getWebApps().start(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
		} else {
			watch.accept(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
		}
		return socket;
	}
}
