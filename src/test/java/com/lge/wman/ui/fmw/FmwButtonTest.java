/*
 * Checks the connected screen's ring button end to end. Each test starts on the main screen with
 * the watch connected, drives it with the host's text commands, and reads two things: the printed
 * screen and the find-my-watch commands the watch has received. The commands helper flattens the
 * watch's received intents into their "command" values, so a test can compare the whole sequence
 * after each step. The tests cover a confirmed ring, a question closed with back, and a dismiss
 * from the watch that arrives right after a ring.
 */
package com.lge.wman.ui.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.host.ShadowLinkSocket;
import com.lge.wmanClients.findMyWatch.FmwContants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The find-my-watch button of the connected screen: it asks, then has the watch ring or stop (as the
 * watch receives it), and shows the watch's dismiss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class })
public class FmwButtonTest {
	private Host host;

	@Before
	public void setUp() {
		// Pairing and tapping Connect bring the watch into the connected state, and the back
		// closes what the connection put in front, so each test begins on the main screen.
		host = new Host(System.out);
		host.attachWatch();
		host.pair();
		host.launch();
		host.run("tap Connect");
		host.run("back");
	}

	/** The find-my-watch commands that the watch received, oldest first. */
	private List<String> commands() {
		List<String> commands = new ArrayList<>();
		for (PeerIntentProtocol.PeerIntent intent : host.watch().getReceived()) {
			for (PeerIntentProtocol.PeerIntent.StringEntry entry : intent.getStringExtrasList()) {
				// An intent with no extra named "command" adds nothing, and a matching entry adds
				// just its first value, so each command extra counts once.
				if (entry.getName().equals("command")) {
					commands.add(entry.getValue(0));
				}
			}
		}
		return commands;
	}

	@Test
	public void buttonRingsAndStopsTheWatchAndShowsItsDismiss() {
		// The first tap asks before ringing, and the question's "do not show again" box comes up
		// already checked.
		host.run("tap Ring the watch");
		assertTrue(host.screen().toString(), host.screen().contains("Do not show again [x]"));
		host.run("tap OK");
		assertEquals(Arrays.asList(FmwContants.FMW_CMD_PLAY), commands());
		// Right after OK the stop button is still disabled, which is why the test waits a second
		// before tapping it.
		assertTrue(host.screen().toString(), host.screen().contains("[Stop ringing] (disabled)"));

		host.run("wait 1");
		host.run("tap Stop ringing");
		assertEquals(Arrays.asList(FmwContants.FMW_CMD_PLAY, FmwContants.FMW_CMD_STOP), commands());

		// "do not show again" was left checked: the next tap rings at once, until the watch is dismissed
		host.run("wait 1");
		host.run("tap Ring the watch");
		assertTrue(host.screen().toString(), host.screen().contains("[Stop ringing] (disabled)"));
		// A dismiss from the watch, sent as a message to the find-my-watch app id, puts the button
		// back to ringing without the phone sending a stop, so the list ends with a third play and
		// no second stop.
		host.run("watch message " + FmwContants.APP_ID + " command=" + FmwContants.FMW_CMD_DISMISS);
		assertTrue(host.screen().toString(), host.screen().toString().contains("[Ring the watch]"));
		assertEquals(Arrays.asList(FmwContants.FMW_CMD_PLAY, FmwContants.FMW_CMD_STOP, FmwContants.FMW_CMD_PLAY), commands());
	}

	@Test
	public void aQuestionClosedWithBackRingsNot() {
		// Back on the question sends nothing, and the next tap followed by OK sends a single play.
		host.run("tap Ring the watch");
		host.run("back");
		assertEquals(Arrays.asList(), commands());

		host.run("tap Ring the watch");
		host.run("tap OK");
		assertEquals(Arrays.asList(FmwContants.FMW_CMD_PLAY), commands());
	}

	@Test
	public void aDismissRightAfterTheTapLeavesTheButtonUsable() {
		host.run("tap Ring the watch");
		host.run("tap OK");
		// The dismiss comes before any wait, while the button is in its disabled ringing state; a
		// second later it must be enabled again.
		host.run("watch message " + FmwContants.APP_ID + " command=" + FmwContants.FMW_CMD_DISMISS);
		host.run("wait 1");
		assertTrue(host.screen().toString(), host.screen().contains("[Ring the watch]"));
		assertFalse(host.screen().toString(), host.screen().toString().contains("[Ring the watch] (disabled)"));

		// The box was left checked, so this tap rings with no question and the second play shows
		// without an OK.
		host.run("tap Ring the watch");
		assertEquals(Arrays.asList(FmwContants.FMW_CMD_PLAY, FmwContants.FMW_CMD_PLAY), commands());
	}
}
