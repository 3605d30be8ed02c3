/*
 * Sends the watch's requests to SorIntentService's app id and reads the answers addressed back to
 * the caller_application_id. It checks the installed-package query, the time query, and requests
 * that must go unanswered.
 */
package com.lge.wmanClients.supplyOnRequest;

import static org.junit.Assert.assertEquals;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.wmanClients.WatchClientTestCase;

import org.junit.Test;

import java.util.List;
import java.util.TimeZone;

public class SupplyOnRequestTest extends WatchClientTestCase {

	@Test
	public void watchHearsWhichPackagesAreInstalled() {
		run("install", "com.example.chat");
		// Answers carry the id back as a long, so they compare with 42L and 43L.
		run("watch", "message", SorIntentService.MY_APP_ID, "command=check_application_installed", "package=com.example.chat",
				"caller_application_id=com.lge.app.weather", "id:long=42");
		run("watch", "message", SorIntentService.MY_APP_ID, "command=check_application_installed", "package=com.example.none",
				"caller_application_id=com.lge.app.weather", "id:long=43");

		List<PeerIntent> answers = received("com.lge.wman.KEY_ORIGINATING_APP_ID", "com.lge.app.weather");
		assertEquals(2, answers.size());
		// Answers come in request order: an installed package answers with its version code, a
		// missing one with installed false and version_code -1.
		assertEquals(42L, extra(answers.get(0), "id"));
		assertEquals(true, extra(answers.get(0), "installed"));
		assertEquals(1, extra(answers.get(0), "version_code"));
		assertEquals(43L, extra(answers.get(1), "id"));
		assertEquals(false, extra(answers.get(1), "installed"));
		assertEquals(-1, extra(answers.get(1), "version_code"));
	}

	@Test
	public void watchGetsThePhonesTimeAndZone() {
		run("watch", "message", SorIntentService.MY_APP_ID, "command=get_current_timestamp", "caller_application_id=com.lge.app.clock",
				"id:long=7");

		List<PeerIntent> answers = received("com.lge.wman.KEY_ORIGINATING_APP_ID", "com.lge.app.clock");
		assertEquals(1, answers.size());
		assertEquals(7L, extra(answers.get(0), "id"));
		assertEquals(TimeZone.getDefault().getID(), extra(answers.get(0), "time_zone"));
		// offset is the raw offset, without any daylight-saving shift, as the default TimeZone
		// gives it.
		assertEquals(TimeZone.getDefault().getRawOffset(), extra(answers.get(0), "offset"));
	}

	@Test
	public void requestWithoutCallerOrKnownCommandGetsNoAnswer() {
		// The first request lacks caller_application_id and the second names an unknown command;
		// neither may send anything back.
		run("watch", "message", SorIntentService.MY_APP_ID, "command=get_current_timestamp", "id:long=8");
		run("watch", "message", SorIntentService.MY_APP_ID, "command=unknown", "caller_application_id=com.lge.app.clock");

		assertEquals(0, received("com.lge.watch.KEY_PARTNER_APPLICATION_ID", SorIntentService.MY_APP_ID).size());
	}
}
