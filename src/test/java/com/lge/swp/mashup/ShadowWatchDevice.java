package com.lge.swp.mashup;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.socket.spp.SPPConnectionManager;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import stubs.watch.webapps.WebAppServer;

/**
 * Hands every serial socket that the phone opens to the watch's web-app server, through the
 * streams of Robolectric's socket shadow.
 */
@Implements(BluetoothDevice.class)
public class ShadowWatchDevice extends ShadowBluetoothDevice {
	public static WebAppServer sServer;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// one socket each, where Robolectric's own shadow hands out one shared socket
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		sServer.start(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
		return socket;
	}

	/** Connects to the server's five serial connections, as WebOSConnectionManager does. */
	public static SPPConnectionManager connect(WebAppServer server) throws InterruptedException {
		sServer = server;
		final CountDownLatch connected = new CountDownLatch(1);
		SPPConnectionManager cm = new SPPConnectionManager("00:11:22:33:44:55", new IConnectionManager.ConnectionStatusListener() {
			@Override
			public void onConnected(IConnectionManager from) {
				connected.countDown();
			}

			@Override
			public void onDisconnected(IConnectionManager from) {
			}

			@Override
			public String getName() {
				return "test";
			}
		});
		connected.await(10, TimeUnit.SECONDS);
		return cm;
	}
}
