/*
 * Launches a fresh app and checks which activity and text come up. The first launch goes through
 * the permission screen to setup. A launch with setup_complete stored in local properties goes
 * straight to the main screen. An am start with the start-setup action brings setup back. The last
 * test posts setup's search results straight onto the event bus, to check that an empty second
 * search hides the candidate list.
 */
package com.lge.wman.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.properties.Properties;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.main.R;
import com.lge.wman.ui.permission.RequestPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The app's start: first launch, a launch after setup, and setup asked for again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public class AppStartTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host(System.out);
	}

	@Test
	public void firstLaunchAsksPermissionsThenShowsSetup() {
		host.launch();
		assertEquals(RequestPermissionActivity.class, host.top().getClass());

		// Allow is tapped on the permission screen and the host then grants the permissions, after
		// which setup runs.
		host.tap("Allow");
		host.grant();

		// setup searched, found no watch in reach and offers to connect again
		assertEquals(MainActivity.class, host.top().getClass());
		assertTrue(host.screen().toString(), host.screen().contains("Could not connect"));
	}

	@Test
	public void launchAfterSetupShowsDisconnectedMain() {
		// Setting setup_complete in local properties before the launch skips setup; with no watch
		// paired, the screen names the watch Unknown.
		Properties.fromLocal(host.app()).edit().putBoolean("setup_complete", true).commit();
		host.grant();
		host.launch();

		assertEquals(MainActivity.class, host.top().getClass());
		assertTrue(host.screen().toString(), host.screen().contains("Disconnected from Unknown."));
	}

	@Test
	public void startSetupActionShowsSetupAgain() {
		Properties.fromLocal(host.app()).edit().putBoolean("setup_complete", true).commit();
		host.grant();
		host.launch();

		// The words are given as a shell would split them: --ez puts the boolean extra
		// call_settings, set to true, on the start-setup action.
		host.command(Arrays.asList("am", "start", "-a", "com.lge.wman.action_start_setup", "--ez", "call_settings", "true"));

		assertTrue(host.screen().toString(), host.screen().contains("Connect new watch"));
	}

	@Test
	public void searchAgainThatFindsNoWatchLeavesNoCandidateListShowing() {
		host.launch();
		host.tap("Allow");
		host.grant();

		// a search finds two watches, and the one after "Search again" none
		Map<String, String> candidates = new LinkedHashMap<String, String>();
		candidates.put("W150 one", "00:11:22:33:44:01");
		candidates.put("W150 two", "00:11:22:33:44:02");
		// Posting the found-candidates event plays the part of a search result, and settle lets
		// the main thread handle it before the screen is read.
		EventBus.getDefault().post(new BluetoothEvent.PeerCandidateFound(candidates));
		host.settle();
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("- W150 one", "- W150 two")));
		assertTrue(host.screen().toString(), host.tap("Search again"));
		host.settle();
		// An empty map is the result of the search started by "Search again".
		EventBus.getDefault().post(new BluetoothEvent.PeerCandidateFound(new LinkedHashMap<String, String>()));
		host.settle();

		assertTrue(host.screen().toString(), host.screen().contains("Could not connect"));
		// the emptied list and its spinner are gone with it
		assertEquals(View.GONE, host.top().findViewById(R.id.setup_device_list_container).getVisibility());
	}
}
