package com.lge.wman.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.watch.StandInWatch;

/**
 * Discovery on the host finds the stand-in watch while it is in reach.
 */
@Implements(BluetoothAdapter.class)
public class ShadowLinkAdapter extends ShadowBluetoothAdapter {
	/**
	 * Null means no watch is in reach.
	 */
	static StandInWatch sWatch;

	/**
	 * Turning Bluetooth on tells the apps, as on a device.
	 */
	@Implementation
	@Override
	protected boolean enable() {
		boolean enabled = super.enable();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		return enabled;
	}

	@Implementation
	@Override
	protected boolean startDiscovery() {
		boolean started = super.startDiscovery();
		// Posting defers both broadcasts, so startDiscovery returns before the app hears any
		// results.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sWatch != null && sWatch.isPresent()) {
					// This is the address that ShadowLinkDevice checks before it connects sockets
					// to the watch.
					BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInWatch.ADDRESS);
					shadowOf(device).setName(StandInWatch.NAME);
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, StandInWatch.NAME));
				}
				// This is sent whether or not the watch was found, so every scan ends.
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
		});
		return started;
	}
}
