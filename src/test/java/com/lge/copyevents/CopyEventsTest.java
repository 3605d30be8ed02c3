/*
 * Covers sending calendar events to the watch. startCopyWhileTheWatchIsBusy inserts two events,
 * holds the watch, broadcasts COPY_EVENTS and checks that the sending notification appears. Each
 * case then completes, breaks or cancels the copy. It checks what reached the watch through
 * called, and the outcome through the toast, notifications and screen.
 */
package com.lge.copyevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.CalendarContract.Events;

import com.lge.wmanClients.WatchClientTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Copying the phone's calendar events to the stand-in watch.
 */
public class CopyEventsTest extends WatchClientTestCase {
	private static final String ACTION = "com.lge.WatchManager.intent.action.";

	private void addEvent(String title) {
		// Every event gets the same fixed start and end in epoch milliseconds, with the end after
		// the start, so only the title tells the events apart.
		ContentValues event = new ContentValues();
		event.put(Events.TITLE, title);
		event.put(Events.DTSTART, 1704103200000L);
		event.put(Events.DTEND, 1704106800000L);
		host.app().getContentResolver().insert(Events.CONTENT_URI, event);
	}

	private void startCopyWhileTheWatchIsBusy() {
		addEvent("Lunch");
		addEvent("Review");
		watch.setHeld(true);
		host.command(Arrays.asList("am", "broadcast", "-a", ACTION + "COPY_EVENTS"));
		// While the watch is held, the notification has no text yet, which shows as null after the
		// colon.
		assertTrue(host.notifications().toString(), host.notifications().contains("Sending events…: null"));
	}

	private boolean called(String method) {
		return watch.getLog().stream().anyMatch(line -> line.startsWith("luna luna://com.lge.service.copycontact/" + method)
				|| line.startsWith("luna palm://com.lge.service.copycontact/" + method));
	}

	@Test
	public void buildsTheFileAndSendsIt() {
		startCopyWhileTheWatchIsBusy();
		host.tap("Sending events…");
		assertTrue(host.screen().toString(), host.screen().contains("Sending events to W150…"));
		watch.setHeld(false);
		host.settle();

		assertTrue(called("notifyPeerServiceStatus"));
		String vcs = new String(watch.getFile("system://Calendar/events.vcs"), StandardCharsets.UTF_8);
		// The file must open with a vCalendar 1.0 header and the first event's summary, with CRLF
		// line endings.
		assertTrue(vcs, vcs.startsWith("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Lunch\r\n"));
		// Events arrive in the order they were inserted.
		assertEquals(Arrays.asList("Lunch", "Review"), watch.getCopies().getEvents());
		assertEquals("Events sent", ShadowToast.getTextOfLatestToast());
		assertTrue(host.notifications().toString(), host.notifications().stream().noneMatch(n -> n.startsWith("Sending events")));
		assertFalse(host.screen().toString(), host.screen().contains("Sending events to W150…"));
	}

	@Test
	public void showsTheFailureWhenTheLinkDrops() {
		startCopyWhileTheWatchIsBusy();
		// The link drops while the watch is held, so the copy fails before anything is sent.
		watch.setPresent(false);
		host.settle();
		watch.setHeld(false);
		host.settle();

		assertTrue(host.notifications().toString(), host.notifications().contains("Sending events: Unsuccessful"));
		host.tap("Unsuccessful");
		assertTrue(host.screen().toString(), host.screen().contains("Events could not be sent to W150."));
		host.tap("OK");
		// Confirming the failure dialog also clears the failure notification.
		assertTrue(host.notifications().toString(), host.notifications().stream().noneMatch(n -> n.startsWith("Sending events")));
	}

	@Test
	public void stopsOnThePhonesCancel() {
		startCopyWhileTheWatchIsBusy();
		host.tap("Sending events…");
		host.tap("Cancel");
		host.settle();
		watch.setHeld(false);
		host.settle();

		assertTrue(called("stopCopyEvent"));
		// The cancel lands while the watch is held, so stopCopyEvent is called and no copy call is
		// made.
		assertFalse(called("copyEvent"));
		assertEquals("Sending canceled", ShadowToast.getTextOfLatestToast());
		assertTrue(host.notifications().toString(), host.notifications().stream().noneMatch(n -> n.startsWith("Sending events")));
	}

	@Test
	public void answersTheStatusQuery() {
		host.command(Arrays.asList("am", "startservice", "-a", ACTION + "GET_COPY_EVENTS_STATUS", "-n",
				"com.lge.wman/com.lge.copyevents.CopyEventsGetStatusService"));
		// Defaults are the opposite of the expected values, so a missing extra fails the check.
		assertFalse(host.lastBroadcast(ACTION + "COPY_EVENTS_STATUS").getBooleanExtra("EventsExist", true));
		addEvent("Lunch");
		host.command(Arrays.asList("am", "startservice", "-a", ACTION + "GET_COPY_EVENTS_STATUS", "-n",
				"com.lge.wman/com.lge.copyevents.CopyEventsGetStatusService"));
		assertTrue(host.lastBroadcast(ACTION + "COPY_EVENTS_STATUS").getBooleanExtra("EventsExist", false));
	}
}
