/*
 * Checks the start and finish broadcasts that the manager sends to web apps as it comes to the
 * front and as it leaves. The helper keeps just those two actions from every broadcast the
 * application sent, in the order sent. One test goes home and comes back; the other opens a dialog
 * of the app's own over the main screen.
 */
package com.lge.wman.ui.main.webApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.host.ShadowLinkSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The manager tells the web apps when it comes to the front and when it has left it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class })
public class WebAppControllerTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host(System.out);
		host.attachWatch().setPresent(false);
		host.pair();
		host.launch();
	}

	private List<String> told() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
			if (intent.getAction().equals("com.lge.wman.start") || intent.getAction().equals("com.lge.wman.finish")) {
				actions.add(intent.getAction());
			}
		}
		return actions;
	}

	@Test
	public void startAndFinishFollowTheAppToTheFrontAndAway() {
		host.run("home");
		// Three seconds pass on the home screen before the relaunch, and a finish must be recorded
		// in that time.
		host.run("wait 3");
		host.run("launch");
		host.run("back");

		// The setup launch gives the first start; home, the relaunch and back then give finish,
		// start and finish.
		assertEquals(Arrays.asList("com.lge.wman.start", "com.lge.wman.finish", "com.lge.wman.start", "com.lge.wman.finish"), told());
	}

	@Test
	public void aScreenOfItsOwnInFrontIsNoFinish() {
		// The version dialog stays in front for three seconds, yet leaves just the launch's start:
		// the app's own screen is no finish.
		host.run("tap Version");
		host.run("wait 3");
		host.run("tap OK");

		assertEquals(Arrays.asList("com.lge.wman.start"), told());
	}
}
