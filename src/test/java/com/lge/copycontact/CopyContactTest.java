/*
 * Exercises sending the phone's contacts to the watch. addContacts writes raw contacts, each with
 * a given-name row, and startCopy starts CopyContactService by component. lunaCalls reduces the
 * watch's log to the copycontact method names in call order. Holding the watch keeps the copy at
 * its start, so the progress notification, the screen or a cancel from either side can be checked
 * before release. releaseTheWatch then checks the canceled outcome that both stop cases share.
 */
package com.lge.copycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lge.wmanClients.WatchClientTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Copying the phone's contacts to the stand-in watch.
 */
public class CopyContactTest extends WatchClientTestCase {
	private static final String ACTION = "com.lge.WatchManager.intent.action.";

	private void addContacts(int count) {
		// Numbering starts at 1, giving Friend 1 to Friend count. Each name row points at its raw
		// contact through the id parsed from the last segment of the inserted URI.
		for (int i = 1; i <= count; i++) {
			ContentValues raw = new ContentValues();
			raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "local");
			Uri contact = host.app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
			ContentValues name = new ContentValues();
			name.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(contact.getLastPathSegment()));
			name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Friend " + i);
			host.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
		}
	}

	private void startCopy() {
		host.command(Arrays.asList("am", "startservice", "-n", "com.lge.wman/com.lge.copycontact.CopyContactService"));
	}

	/**
	 * Keeps luna lines that mention copycontact/ and cuts out the text between that 12-character
	 * marker and " ->". For example, "...copycontact/stop -> ..." gives stop. A matching line
	 * without " ->" makes substring throw.
	 */
	private List<String> lunaCalls() {
		List<String> calls = new java.util.ArrayList<>();
		for (String line : watch.getLog()) {
			if (line.startsWith("luna ") && line.contains("copycontact/")) {
				calls.add(line.substring(line.indexOf("copycontact/") + 12, line.indexOf(" ->")));
			}
		}
		return calls;
	}

	@Test
	public void sendsAllContactsInBatchesWithProgress() {
		// Twenty-five contacts must go over in exactly two copyContact calls, between
		// deleteAllContacts and stop.
		addContacts(25);
		watch.setHeld(true);
		startCopy();
		assertTrue(host.notifications().toString(), host.notifications().contains("Sending contacts: 0%"));

		host.tap("Sending contacts");
		assertTrue(host.screen().toString(), host.screen().contains("Sending contacts to W150… 0%"));
		// Released only after the progress notification and screen have been checked at 0%.
		watch.setHeld(false);
		host.settle();
		host.command(Arrays.asList("wait", "2"));

		assertEquals(Arrays.asList("start", "deleteAllContacts", "copyContact", "copyContact", "stop"), lunaCalls());
		assertEquals(25, watch.getCopies().getContacts().size());
		assertTrue(host.notifications().toString(), host.notifications().contains("Sending contacts: Successful"));
		assertEquals("Contacts sent", ShadowToast.getTextOfLatestToast());
		// The progress screen must be gone once the copy succeeds.
		assertFalse(host.screen().toString(), host.screen().contains("Contacts"));
	}

	private void startCopyAndHoldTheWatch() {
		addContacts(3);
		watch.setHeld(true);
		startCopy();
	}

	private void releaseTheWatch() {
		// Settling before release lets the cancel be handled while the watch is still held, so no
		// copy call can start.
		host.settle();
		watch.setHeld(false);
		host.settle();
		// Only start and stop reach the watch, and the stop is expected to report complete as
		// false.
		assertEquals(Arrays.asList("start", "stop"), lunaCalls());
		assertTrue(watch.getLog().toString(), watch.getLog().toString().contains("\"complete\": \"false\""));
		assertTrue(watch.getCopies().getContacts().isEmpty());
		assertTrue(host.notifications().toString(), host.notifications().stream().noneMatch(n -> n.startsWith("Sending contacts")));
		assertEquals("Sending canceled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopsOnThePhonesCancel() {
		startCopyAndHoldTheWatch();
		host.tap("Sending contacts");
		host.tap("Cancel");
		releaseTheWatch();
	}

	@Test
	public void stopsOnTheWatchsStop() {
		startCopyAndHoldTheWatch();
		// The stop arrives as a message from the watch carrying the STOP_COPY_CONTACTS action.
		watch.sendMessage("com.lge.copycontact", Collections.singletonMap("action", ACTION + "STOP_COPY_CONTACTS"));
		releaseTheWatch();
	}

	@Test
	public void answersTheStatusQuery() {
		host.command(Arrays.asList("am", "startservice", "-a", ACTION + "GET_COPY_CONTACTS_STATUS", "-n", "com.lge.wman/com.lge.copycontact.CopyContactHelperService"));
		// The default is the opposite of the expected value, so a missing extra fails the check
		// instead of passing it.
		assertFalse(host.lastBroadcast(ACTION + "COPY_CONTACTS_STATUS").getBooleanExtra("ContactExist", true));
		addContacts(1);
		host.command(Arrays.asList("am", "startservice", "-a", ACTION + "GET_COPY_CONTACTS_STATUS", "-n", "com.lge.wman/com.lge.copycontact.CopyContactHelperService"));
		assertTrue(host.lastBroadcast(ACTION + "COPY_CONTACTS_STATUS").getBooleanExtra("ContactExist", false));
		assertFalse(host.lastBroadcast(ACTION + "COPY_CONTACTS_STATUS").getBooleanExtra("STARTED", true));
	}
}
