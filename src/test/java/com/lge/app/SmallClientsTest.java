package com.lge.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent;
import com.lge.wman.host.ShadowCallTelephony;
import com.lge.wmanClients.WatchClientTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.health.SDService;
import stubs.watch.StandInWatch;

/**
 * The small built-in clients' jobs, from the watch, the phone and the other apps through the
 * connected app: U+ music, CGV, call link, media controller, health bridge and voice memo.
 */
@Config(shadows = { ShadowCallTelephony.class })
public class SmallClientsTest extends WatchClientTestCase {

	private Intent broadcast(String action) {
		Intent found = null;
		// The whole list is scanned and later matches replace earlier ones, so the newest
		// broadcast with the action is returned, or null if none was sent.
		for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
			found = action.equals(intent.getAction()) ? intent : found;
		}
		return found;
	}

	/** The first message that the watch got from the app for the partner app. */
	private PeerIntent message(String appId) {
		// Messages are matched on the originating-app-id key, so replies sent for other clients
		// are ignored.
		List<PeerIntent> messages = received("com.lge.wman.KEY_ORIGINATING_APP_ID", appId);
		return messages.isEmpty() ? null : messages.get(0);
	}

	/** The watch's launches of its call app, by whichever listener sent them. */
	private List<String> launchesOfTheCallApp() {
		List<String> launches = new ArrayList<>();
		for (String line : watch.getLog()) {
			// Launch lines are matched by text alone, so a second listener launching the same app
			// would show up as a second entry.
			if (line.contains("applicationManager/launch]") && line.contains("com.lge.app.calllink")) {
				launches.add(line);
			}
		}
		return launches;
	}

	private int callState() {
		// The call state comes through TelephonyManager, which the class-level Config backs with
		// ShadowCallTelephony.
		return ((TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
	}

	@Test
	public void uPlusMusicAsksForTheSessionAndPublishesItToTheWatch() {
		// The session request is broadcast without any prompt and is addressed to the music app's
		// package.
		assertEquals("lg.uplusbox", broadcast("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID").getPackage());

		host.run("am broadcast -a lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID --ez extra_result true -e extra_session_id S-42");
		assertEquals("S-42", watch.getPhoneProperty("com.lge.app.music", "sessionid"));

		// A later change broadcast replaces the published session id, with no request first.
		host.run("am broadcast -a lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED -e extra_session_id S-43");
		assertEquals("S-43", watch.getPhoneProperty("com.lge.app.music", "sessionid"));
	}

	@Test
	public void cgvPublishesTheAccountAndRefreshesTheWatchAfterABookingOrCancel() {
		host.run("watch message com.lge.app.cgv mode=appstatus");
		// Before the movie app is installed, the app-status reply reports it as missing.
		assertEquals("none", watch.getPhoneProperty("com.lge.app.cgv", "isexist"));

		host.run("install movieapp");
		host.run("movieapp signin mia 7777");
		assertEquals("mia", watch.getPhoneProperty("com.lge.app.cgv", "userid"));
		host.run("watch message com.lge.app.cgv mode=appstatus");
		assertEquals("exist", watch.getPhoneProperty("com.lge.app.cgv", "isexist"));
		assertEquals("7777", watch.getPhoneProperty("com.lge.app.cgv", "useripin"));
		assertEquals("4.3.1", watch.getPhoneProperty("com.lge.app.cgv", "cgvappversion"));
		assertEquals("1", watch.getPhoneProperty("com.lge.app.cgv", "managerversion"));

		for (String booking : new String[] { "movieapp book Dune Yongsan F12", "movieapp cancel 1" }) {
			int from = watch.getLog().size();
			host.run(booking);
			List<String> log = watch.getLog().subList(from, watch.getLog().size());
			// indexOf gives -1 for a missing line, so this passes only if refresh=1 and then
			// refresh=0 both appear within this command's slice of the log, in that order.
			assertTrue(log.toString(), log.indexOf("phone property com.lge.app.cgv/refresh=1") >= 0
					&& log.indexOf("phone property com.lge.app.cgv/refresh=1") < log.indexOf("phone property com.lge.app.cgv/refresh=0"));
		}

		host.run("movieapp signout");
		// Signing out publishes an empty user id rather than removing the property.
		assertEquals("", watch.getPhoneProperty("com.lge.app.cgv", "userid"));
	}

	@Test
	public void cgvKeepsTheMovieAppsSessionWhenAnotherAppBroadcastsItsOwn() {
		host.run("install movieapp");
		host.run("movieapp signin mia 7777");
		// A plain broadcast from the shell with other user values must not replace the account
		// already published from the movie app.
		host.run("am broadcast -a CGVMOVIEAPP_ACTION_BROADCAST --es ActionType 00 --es Id eve --es Ipin 1234");
		assertEquals("mia", watch.getPhoneProperty("com.lge.app.cgv", "userid"));
		assertEquals("7777", watch.getPhoneProperty("com.lge.app.cgv", "useripin"));
	}

	@Test
	public void cgvCarriesOutTheWatchsModes() {
		host.run("install movieapp");
		host.run("watch message com.lge.app.cgv mode=launchapp");
		host.run("watch message com.lge.app.cgv mode=launchstore");
		// mOut collects the started intents. launchapp opens the app's main activity, and
		// launchstore opens its store page.
		assertTrue(mOut.toString().contains("intent started: android.intent.action.MAIN com.braroza.android.movieapp/.MainActivity"));
		assertTrue(mOut.toString().contains("intent started: android.intent.action.VIEW market://details?id=com.braroza.android.movieapp"));

		AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
		// The mode names are sent exactly as the client matches them, and the ringer mode follows
		// each one.
		host.run("watch message com.lge.app.cgv mode=setslient");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		host.run("watch message com.lge.app.cgv mode=setnormal");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void callLinkShowsTheRingingCallOnTheWatchAndAnswersOrDeclinesOnItsCommand() {
		host.run("phone ring 01012345678");
		assertEquals("com.lge.app.calllink", watch.getWebApps().getForeground());
		// the call link alone launches it, with the number
		assertEquals(watch.getLog().toString(), 1, launchesOfTheCallApp().size());
		assertTrue(launchesOfTheCallApp().get(0).contains("\"number\": \"01012345678\""));

		host.run("watch message com.lge.app.calllink action=answer senderId=com.lge.app.calllink");
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, callState());
		// Answering moves the call off the hook and takes the call app out of the foreground. The
		// call is then ended so the next ring starts from idle.
		assertNull(watch.getWebApps().getForeground());
		host.run("phone end");

		host.run("phone ring 01012345678");
		host.run("watch message com.lge.app.calllink action=decline senderId=com.lge.app.calllink");
		// Declining returns the phone to idle and also clears the watch's foreground app.
		assertEquals(TelephonyManager.CALL_STATE_IDLE, callState());
		assertNull(watch.getWebApps().getForeground());
	}

	@Test
	public void callLinkLeavesACallFromTheWatchsOwnNumberAlone() {
		host.run("phone ring " + StandInWatch.PHONE_NUMBER);
		// A ring from the watch's own number launches nothing.
		assertEquals(0, launchesOfTheCallApp().size());
	}

	@Test
	public void callLinkTurnedOffByTheUserLeavesTheWatchOutOfCalls() {
		// The user's notification preference for the call app is turned off before the ring.
		host.run("pref notification_pref com.lge.app.calllink false");
		host.run("phone ring 01012345678");
		assertEquals(watch.getLog().toString(), 0, launchesOfTheCallApp().size());
	}

	@Test
	public void mediaControllerMirrorsThePlayerAndAppliesTheWatchsKeysAndVolume() {
		host.run("player playing Yesterday Beatles");
		assertEquals("3", watch.getPhoneProperty("com.lge.app.mediacontroller", "media-controller-player-status"));
		// the watch's player is not up yet: no title
		assertNull(message("com.lge.app.mediacontroller"));

		host.run("watch message com.lge.app.mediacontroller media-controller-peer-status=start");
		host.run("watch message com.lge.app.mediacontroller media-controller-req-meta=1");
		PeerIntent meta = message("com.lge.app.mediacontroller");
		assertEquals("Yesterday", extra(meta, "media-controller-meta-title"));
		assertEquals("Beatles", extra(meta, "media-controller-meta-artist"));
		assertTrue(((String) extra(meta, "media-controller-meta-albumart")).length() > 0);

		// 85 is the platform's play/pause key code. The client dispatches it as a press followed
		// by a release, so the second event is an ACTION_UP.
		host.run("watch message com.lge.app.mediacontroller media-controller:int=85");
		AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
		List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(0).getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());

		host.run("watch message com.lge.app.mediacontroller media-controller-req-vol-set:int=7");
		assertEquals("7", watch.getPhoneProperty("com.lge.app.mediacontroller", "media-controller-volume-current"));
		host.run("watch message com.lge.app.mediacontroller media-controller-req-vol-set:int=16");
		host.run("watch message com.lge.app.mediacontroller media-controller-req-vol-adjust:int=24");
		host.run("watch message com.lge.app.mediacontroller media-controller-req-vol-value=1");
		// Only the volume published after the last three requests is checked, not each step.
		assertEquals("8", watch.getPhoneProperty("com.lge.app.mediacontroller", "media-controller-volume-current"));

		host.run("player gone");
		// When the player goes away, the published status drops to 0.
		assertEquals("0", watch.getPhoneProperty("com.lge.app.mediacontroller", "media-controller-player-status"));
	}

	@Test
	public void healthBridgeOffersToInstallTheMissingServiceThenRelaysSyncToIt() {
		host.run("watch message com.lge.bioservice.data type=SyncOptionByUser interval:int=60");
		// With no health service installed, the sync request is answered with an error code
		// instead of being relayed.
		assertEquals("NO_SDSERVICE", extra(message("com.lge.bioservice.data"), "errorCode"));
		host.run("tap Yes");
		// Confirming the offer opens the service's store page.
		assertTrue(mOut.toString().contains("intent started: android.intent.action.VIEW "
				+ "https://play.google.com/store/apps/details?id=com.lge.bioitplatform.sdservice.service"));

		host.run("install health");
		assertNotNull(host.runningService(SDService.class));
		Intent on = broadcast("com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_ON");
		// After the install, the service runs and the earlier 60-minute interval is relayed. The
		// bundle is stored under an extra named after the action.
		assertEquals(60, on.getBundleExtra(on.getAction()).getInt("interval"));

		host.run("watch message com.lge.bioservice.data type=SyncOptionByUser interval:int=0");
		// An interval of 0 switches sync off rather than sending an interval.
		assertNotNull(broadcast("com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_OFF"));
		host.run("watch message com.lge.bioservice.data type=Steps count:int=100");
		Intent steps = broadcast("com.lge.bioitplatform.sdservice.WATCH_RECEIVE_MESSAGE");
		// Other message types are relayed as received messages, carrying the watch's fields in the
		// same kind of bundle.
		assertEquals(100, steps.getBundleExtra(steps.getAction()).getInt("count"));
	}

	@Test
	public void healthBridgeStartsTheInstalledServiceWhenItIsNotRunning() {
		host.run("install health");
		host.runningService(SDService.class).stopSelf();
		// settle lets the stop take effect before the service is checked as not running.
		host.settle();
		assertNull(host.runningService(SDService.class));

		host.run("watch message com.lge.bioservice.data type=SyncOptionByUser interval:int=60");
		assertNotNull(host.runningService(SDService.class));
		// The request starts the stopped service, and the watch is told it is starting instead of
		// getting the sync result.
		assertEquals("STARTING_LG_HEALTH_AGENT", extra(message("com.lge.bioservice.data"), "errorCode"));
	}

	@Test
	public void healthBridgeTakesNoDisconnectionFromAnotherApp() throws Exception {
		host.run("install com.example.other");
		// The disconnect comes from another package's context, and settle delivers it before the
		// check.
		host.app().createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.lge.bioitplatform.sdservice.intent.ON_DISCONNECTED"));
		host.settle();
		assertNull(broadcast("com.lge.bioitplatform.sdservice.WATCH_DISCONNECT"));
	}

	@Test
	public void voiceMemoHandsTheWatchsTwoFileNamesToTheMemoApp() {
		host.run("watch message com.lge.voicememocast file_names[]=/media/a.amr,/media/b.amr,/media/c.amr");
		// A list of three names is not passed on, and no copied broadcast is sent.
		assertNull(broadcast("com.lge.qmemoplus.action.VOICE_MEMO_COPIED"));

		host.run("watch message com.lge.voicememocast file_names[]=/media/a.amr,/media/b.amr");
		Intent copied = broadcast("com.lge.qmemoplus.action.VOICE_MEMO_COPIED");
		// Two names are sent to the memo app's package, in the watch's order.
		assertEquals("com.lge.qmemoplus", copied.getPackage());
		assertEquals(Arrays.asList("/media/a.amr", "/media/b.amr"), Arrays.asList(copied.getStringArrayExtra("file_names")));
	}
}
