package com.lge.wman.ui.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * The find-my-watch button of the connected screen: it asks, then has the watch ring, and shows
 * the watch's dismiss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class })
public class FmwButtonTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host(System.out);
		host.attachWatch();
		host.pair();
		host.launch();
		host.run("tap Connect");
		host.run("back");
	}

	private List<String> rings() {
		List<String> rings = new ArrayList<>();
		for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
			if (intent.getAction().startsWith("com.lge.wman.r.fmw.")) {
				assertEquals("com.lge.wman", intent.getPackage());
				rings.add(intent.getAction());
			}
		}
		return rings;
	}

	@Test
	public void buttonRingsTheWatchAndShowsItsDismiss() {
		host.run("tap Ring the watch");
		assertTrue(host.screen().toString(), host.screen().contains("Do not show again [x]"));
		host.run("tap OK");
		assertEquals(Arrays.asList("com.lge.wman.r.fmw.play"), rings());
		assertTrue(host.screen().toString(), host.screen().contains("[Stop ringing] (disabled)"));

		host.run("wait 1");
		// as the find-my-watch client tells the dismiss that the watch sent
		host.run("am broadcast -a com.lge.wman.r.fmw.dismiss -p com.lge.wman");
		assertTrue(host.screen().toString(), host.screen().contains("[Ring the watch]"));

		// "do not show again" was left checked: the next tap rings at once
		host.run("tap Ring the watch");
		assertEquals(Arrays.asList("com.lge.wman.r.fmw.play", "com.lge.wman.r.fmw.dismiss", "com.lge.wman.r.fmw.play"), rings());
	}

	@Test
	public void aQuestionClosedWithBackRingsNot() {
		host.run("tap Ring the watch");
		host.run("back");
		assertEquals(Arrays.asList(), rings());

		host.run("tap Ring the watch");
		host.run("tap OK");
		assertEquals(Arrays.asList("com.lge.wman.r.fmw.play"), rings());
	}
}
