/*
 * Starts on the disconnected main screen, with the watch paired but not present, and walks through
 * the guide. It covers the sectioned title list opened from Help, a guide's pager moved with Next
 * and Previous, and the user guide's question and the intent it starts. It also covers the
 * disconnected screen's own link into the connect guide.
 */
package com.lge.wman.ui.main.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;
import com.lge.wman.host.ShadowLinkSocket;
import com.lge.wman.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The guide: its sectioned list from the menu, a guide's pages, the user guide's dialog, and the
 * link of the disconnected screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class, ShadowLinkSocket.class })
public class GuideTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host(System.out);
		host.attachWatch().setPresent(false);
		host.pair();
		host.launch();
	}

	private void tap(String text) {
		// Unlike MainScreensTest's helper, this one does not settle after the tap.
		assertTrue(host.screen() + " " + text, host.tap(text));
	}

	private int page() {
		// Reads the pager of whatever activity is in front, so it fails with an exception when no
		// guide is on top.
		return ((ViewPager) host.top().findViewById(R.id.guide_pager)).getCurrentItem();
	}

	@Test
	public void listOpensEachGuideOnItsPages() {
		tap("Help");
		// The first ten printed rows, headers and titles alike, in list order.
		assertEquals(Arrays.asList("- Basics", "- Key map", "- Touch keyboard", "- Back action", "- Do not disturb",
				"- Connect watch and phone", "- Advanced", "- Cloud link", "- Guide", "- User guide"),
				host.screen().subList(0, 10));

		// a row after the first section's reaches its own guide
		tap("Cloud link");
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Linking through the cloud", "OK")));
		tap("OK");

		// This guide has two pages: Next moves to index 1, where Previous and Done show, and Done
		// returns to the title list.
		tap("Connect watch and phone");
		tap("Next");
		assertEquals(1, page());
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Previous", "Done")));
		tap("Previous");
		assertEquals(0, page());
		tap("Next");
		tap("Done");
		assertEquals(GuideTitlesListActivity.class, host.top().getClass());
	}

	@Test
	public void userGuideAsksThenOpensTheManual() {
		tap("Help");
		tap("User guide");
		assertTrue(host.screen().toString(), host.screen().contains("Open the user guide of the watch for Watch Manager?"));
		tap("OK");

		// OK starts a VIEW intent whose data is the manual's address.
		Intent manual = host.started().get(host.started().size() - 1);
		assertEquals(Intent.ACTION_VIEW, manual.getAction());
		assertEquals("http://manuals.example/download/user_guide.pdf", manual.getDataString());
	}

	@Test
	public void disconnectedScreenLinksToTheConnectGuide() {
		// On the disconnected screen this text is a link that opens the connect guide's first page
		// directly.
		tap("Connect watch and phone");

		assertEquals(GuideContentsActivity.class, host.top().getClass());
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("Turn on Bluetooth", "Next")));
	}
}
