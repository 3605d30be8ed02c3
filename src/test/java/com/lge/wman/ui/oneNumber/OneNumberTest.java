/*
 * Sets the phone's operator before launching, then checks the One Number button. With another
 * operator the button is not shown. With the matching one, the button offers the store when the
 * app is missing, asks for an update when the installed version is too low, and otherwise opens
 * the app by its callhelper link. last reads the newest intent the app started.
 */
package com.lge.wman.ui.oneNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.host.ShadowLinkSocket;
import com.lge.wman.ui.utils.DialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The One-Number button of the main screen: shown on the operator's phones, it opens the app, or
 * the store when the app is missing or too old.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class })
public class OneNumberTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host(System.out);
		host.attachWatch().setPresent(false);
		host.pair();
	}

	private Intent last() {
		return host.started().get(host.started().size() - 1);
	}

	@Test
	public void buttonOpensTheAppOrTheStore() {
		// The operator is set through the host's phone command before the launch that builds the
		// main screen.
		host.run("phone operator LG U+");
		host.launch();

		host.run("tap One Number");
		assertTrue(host.screen().toString(), host.screen().contains("Install the One Number app to use One Number with Watch Manager."));
		host.run("tap OK");
		// OK on the install question opens the store page for the app's package.
		assertEquals("market://details?id=lgt.call", last().getDataString());

		// Version 42399 counts as too old and 42400 as new enough, so the limit lies between the
		// two.
		host.run("phone install lgt.call 42399");
		host.run("tap One Number");
		assertTrue(host.screen().toString(), host.screen().contains("Update the One Number app to use One Number with Watch Manager."));
		// After No, the newest started intent names DialogActivity, not the store.
		host.run("tap No");
		assertEquals(DialogActivity.class.getName(), last().getComponent().getClassName());

		host.run("phone install lgt.call 42400");
		host.run("tap One Number");
		// With a recent enough version, the tap opens the app by its link and asks no question.
		assertEquals(Intent.ACTION_VIEW, last().getAction());
		assertEquals("callhelper://lgtcall?cmd=onenumberjoin", last().getDataString());
	}

	@Test
	public void otherOperatorsHaveNoButton() {
		host.run("phone operator Other");
		host.launch();

		assertFalse(host.screen().toString(), host.screen().contains("One Number"));
	}
}
