/*
 * Base for tests of the watch clients. Before each test it builds a host that prints into a byte
 * buffer instead of standard output, connects the watch, and settles until the watch reports
 * connected. Subclasses drive the host with run, which passes its words as one command. They read
 * what the watch received through extra and received, which search a peer intent's typed extra
 * lists by name.
 */
package com.lge.wmanClients;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.watch.StandInWatch;

/**
 * The app set up with the stand-in watch and connected to it, as a client's jobs start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public abstract class WatchClientTestCase {
	// The host's output is collected here for subclasses to read; nothing clears it during a test.
	protected final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	protected Host host;
	protected StandInWatch watch;

	@Before
	public void connect() {
		// The stream flushes on each println, so the buffer holds every line as soon as it is
		// printed.
		host = new Host(new PrintStream(mOut, true));
		watch = host.connectWatch();
		// At most twenty settles wait for the connection, and the loop stops early once the watch
		// is connected; if it never connects, no failure is raised here.
		for (int i = 0; i < 20 && !watch.isConnected(); i++) {
			host.settle();
		}
		// One more settle after connecting lets the work that the connection started finish before
		// the test begins.
		host.settle();
	}

	protected void run(String... command) {
		host.command(Arrays.asList(command));
	}

	/** The first value of the intent's extra of any type, or null. */
	protected static Object extra(PeerIntent intent, String name) {
		// Each entry adds its value list when its name matches and null otherwise. The lists are
		// searched string, boolean, int, then long, so a name with values in two types returns the
		// string one. A matching entry with an empty list is skipped: a string "command" of
		// ["play"] gives "play".
		List<List<?>> entries = new ArrayList<List<?>>();
		for (PeerIntent.StringEntry entry : intent.getStringExtrasList()) {
			entries.add(entry.getName().equals(name) ? entry.getValueList() : null);
		}
		for (PeerIntent.BooleanEntry entry : intent.getBooleanExtrasList()) {
			entries.add(entry.getName().equals(name) ? entry.getValueList() : null);
		}
		for (PeerIntent.IntEntry entry : intent.getIntExtrasList()) {
			entries.add(entry.getName().equals(name) ? entry.getValueList() : null);
		}
		for (PeerIntent.LongEntry entry : intent.getLongExtrasList()) {
			entries.add(entry.getName().equals(name) ? entry.getValueList() : null);
		}
		for (List<?> values : entries) {
			if (values != null && !values.isEmpty()) {
				return values.get(0);
			}
		}
		return null;
	}

	/** The messages that the watch received with the string extra key=value, oldest first. */
	protected List<PeerIntent> received(String key, String value) {
		List<PeerIntent> found = new ArrayList<PeerIntent>();
		for (PeerIntent intent : watch.getReceived()) {
			for (PeerIntent.StringEntry entry : intent.getStringExtrasList()) {
				// The break adds an intent once even when several of its entries match; the value
				// may be any of the entry's values, not just its first.
				if (entry.getName().equals(key) && entry.getValueList().contains(value)) {
					found.add(intent);
					break;
				}
			}
		}
		return found;
	}
}
