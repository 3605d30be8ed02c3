package com.lge.swp.mashup;

import android.bluetooth.BluetoothAdapter;

import com.lge.p2p.properties.Properties;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.watch.StandInWatch;

/**
 * The app started in its host and linked to the stand-in watch it was paired with; each step is a
 * command of the start, and its result is what the start prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public abstract class WebAppsTestCase {
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	protected Host host;
	protected StandInWatch watch;

	@Before
	public void linkWatch() {
		host = new Host(new PrintStream(mOut, true));
		watch = host.attachWatch();
		// a phone paired with the watch before, Bluetooth on
		Properties.fromLocal(host.app()).edit().putBoolean("setup_complete", true).putBoolean("qpair_on", true).commit();
		Properties.fromPeer(host.app()).edit().putString("bluetooth_address", StandInWatch.ADDRESS).commit();
		BluetoothAdapter.getDefaultAdapter().enable();
		host.grant();
		host.launch();
		// as on a phone, the container's process, told at the start that no watch is linked, ends
		// before the link comes up
		run("wait 1", "tap Connect");
		// linked once the container has prefetched the settings app's cache hint
		for (int i = 0; i < 50 && !watch.getLog().toString().contains("com.lge.app.settings\",\"files\""); i++) {
			host.settle();
		}
		run();
		// the container's process that the link started runs
		ShadowProcess.clearKilledProcesses();
	}

	/**
	 * The app's process ends with the test: the watch unlinks it, and the shared event bus that its
	 * modules stay subscribed to goes, or they would link the next test's app to their watch too.
	 */
	@After
	public void endProcess() {
		watch.disconnect();
		host.settle();
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** Runs the commands and returns what the start prints after them. */
	protected String run(String... commands) {
		for (String command : commands) {
			host.command(Arrays.asList(command.split(" ")));
		}
		if (commands.length == 0) {
			host.settle();
		}
		host.print();
		String printed = mOut.toString(StandardCharsets.UTF_8);
		mOut.reset();
		return printed;
	}
}
