/*
 * Tests the phone side of find-my-watch. A play message from the watch opens the ringing activity
 * and asks for audio focus. A stop message from the watch ends the ringing and sends no dismiss
 * back. After a minute the phone stops by itself, gives up audio focus and sends the watch a
 * dismiss. A play during a call must leave the music volume unchanged. The helper polls the JVM's
 * threads for one named FmwPlayer to learn when the ringing has ended.
 */
package com.lge.wmanClients.findMyWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import com.lge.wmanClients.WatchClientTestCase;
import com.lge.wmanClients.findMyWatch.ui.FmwMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

public class FindMyWatchTest extends WatchClientTestCase {

	@Test
	public void watchRingsThePhoneForAMinuteAtMostThenHearsItStopped() throws InterruptedException {
		ShadowAudioManager audio = shadowOf(host.app().getSystemService(AudioManager.class));
		run("watch", "message", FmwContants.APP_ID, "command=" + FmwContants.FMW_CMD_PLAY);

		assertEquals(FmwMainActivity.class, host.top().getClass());
		// The focus request is polled for up to two seconds, 100 checks 20 ms apart.
		for (int i = 0; i < 100 && audio.getLastAudioFocusRequest() == null; i++) {
			Thread.sleep(20);
		}
		assertNotNull(audio.getLastAudioFocusRequest());

		// Moving the main looper's clock on by sixty seconds reaches the one-minute limit without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		host.settle();

		assertNotEquals(FmwMainActivity.class, host.top().getClass());
		assertNotNull(audio.getLastAbandonedAudioFocusListener());
		// When the phone stops the ringing itself, it sends the watch exactly one dismiss.
		assertEquals(1, received("command", FmwContants.FMW_CMD_DISMISS).size());
		// the ringing thread ends with the ringing
		assertFalse(ringingThreadStaysAlive());
	}

	@Test
	public void watchStopsTheRingingWithoutHearingBack() {
		run("watch", "message", FmwContants.APP_ID, "command=" + FmwContants.FMW_CMD_PLAY);
		run("watch", "message", FmwContants.APP_ID, "command=" + FmwContants.FMW_CMD_STOP);

		assertNotEquals(FmwMainActivity.class, host.top().getClass());
		// When the watch stops the ringing, the phone sends it no dismiss.
		assertEquals(0, received("command", FmwContants.FMW_CMD_DISMISS).size());
	}

	@Test
	public void ringingAskedDuringACallLeavesTheVolumeAlone() throws InterruptedException {
		AudioManager audioManager = host.app().getSystemService(AudioManager.class);
		// The phone is in a call with the music volume at 4, and the play must leave that volume
		// at 4.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		run("watch", "message", FmwContants.APP_ID, "command=" + FmwContants.FMW_CMD_PLAY);
		// no ringing during a call: the ringing thread ends at once
		ringingThreadStaysAlive();
		// The helper's result above is not checked; it only waits for the ringing thread to end
		// before the stop is sent.
		run("watch", "message", FmwContants.APP_ID, "command=" + FmwContants.FMW_CMD_STOP);

		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Waits up to five seconds for the ringing thread to end; true if it is still alive then. */
	private static boolean ringingThreadStaysAlive() throws InterruptedException {
		boolean ringing = true;
		// Each round sleeps 50 ms and then checks every thread for the name; 100 rounds make the
		// five seconds, and the first round that finds none ends the loop.
		for (int i = 0; i < 100 && ringing; i++) {
			Thread.sleep(50);
			ringing = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				ringing |= thread.getName().equals("FmwPlayer") && thread.isAlive();
			}
		}
		return ringing;
	}
}
