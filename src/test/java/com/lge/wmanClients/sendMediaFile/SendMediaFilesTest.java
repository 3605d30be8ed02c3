/*
 * Drives the send-files-to-watch screens: it opens them by action, taps folders and files, and
 * checks what the watch stores, the notification the phone shows and which activity ends up on
 * top. Two tests pause Robolectric's AsyncTask executor so the folder load is still pending while
 * the user leaves or the activity is recreated, then run it and settle.
 */
package com.lge.wmanClients.sendMediaFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lge.wmanClients.WatchClientTestCase;
import com.lge.wmanClients.sendMediaFile.main.MainActivity;
import com.lge.wmanClients.sendMediaFile.media.MediaListActivity;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class SendMediaFilesTest extends WatchClientTestCase {

	private void open() {
		run("am", "start", "-a", "com.lge.wman.ACTION_SEND_FILE_TO_WATCH_MAIN");
	}

	@Test
	public void picturesPickedByFolderReachTheWatchWithProgress() throws Exception {
		File cat = host.addMedia("Pictures/Cats/cat1.jpg");
		host.addMedia("Pictures/Cats/cat2.jpg");
		host.addMedia("Pictures/Dogs/dog.png");
		open();
		// Images lists an "All images" entry beside one entry for each folder holding pictures.
		run("tap", "Images");
		assertTrue(host.screen().toString(), host.screen().containsAll(Arrays.asList("All images", "Cats", "Dogs")));

		run("tap", "Cats");
		run("tap", "cat1.jpg");
		run("tap", "cat2.jpg");
		assertTrue(host.screen().toString(), host.screen().contains("2 selected"));
		run("tap", "Send");

		// After Send the picker closes back to MainActivity; only the two chosen files reach the
		// watch's download folder, cat1 byte for byte, and the summary counts 2 sent, 0 failed.
		assertEquals(MainActivity.class, host.top().getClass());
		assertArrayEquals(Files.readAllBytes(cat.toPath()), watch.getFile("download:///cat1.jpg"));
		assertTrue(watch.getFile("download:///cat2.jpg") != null && watch.getFile("download:///dog.png") == null);
		assertTrue(host.notifications().toString(), host.notifications().contains("Send files to watch: 2 sent, 0 failed"));
	}

	@Test
	public void songsAreListedByTheirFolder() {
		host.addMedia("Music/Jazz/blue.mp3");
		host.addMedia("Music/Rock/loud.mp3");
		open();
		run("tap", "Music");
		run("tap", "Jazz");

		assertEquals(MediaListActivity.class, host.top().getClass());
		assertTrue(host.screen().toString(), host.screen().contains("blue.mp3") && !host.screen().contains("loud.mp3"));
	}

	@Test
	public void leavingWhileTheFoldersLoadEndsTheLoadQuietly() {
		host.addMedia("Pictures/Cats/cat1.jpg");
		open();
		// Tasks given to this executor wait until runAll, so the load started by tapping Images
		// stays unfinished.
		PausedExecutorService loading = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loading);
		run("tap", "Images");
		run("back");
		run("back");
		assertEquals(MainActivity.class, host.top().getClass());
		// Finishing the load after the list screen has gone must not open anything over
		// MainActivity.
		loading.runAll();
		host.settle();
		assertEquals(MainActivity.class, host.top().getClass());
	}

	@Test
	public void turningThePhoneWhileTheFoldersLoadClosesTheOldScreensDialog() {
		host.addMedia("Pictures/Cats/cat1.jpg");
		open();
		PausedExecutorService loading = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loading);
		run("tap", "Images");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Recreating the activity while the loading dialog shows must close that dialog; the load,
		// once finished, then fills the new screen with Cats.
		host.top().recreate();
		host.idle();
		assertFalse(dialog.isShowing());
		loading.runAll();
		host.settle();
		assertTrue(host.screen().toString(), host.screen().contains("Cats"));
	}

	@Test
	public void watchWithoutRoomOrOnUsbTurnsTheSenderAway() {
		run("watch", "usb", "on");
		open();
		assertTrue(host.screen().toString(), host.screen().contains("USB connected"));
		run("tap", "OK");
		// OK on the USB notice leaves the sender, so MainActivity is no longer on top.
		assertTrue(host.top() == null || host.top().getClass() != MainActivity.class);

		run("watch", "usb", "off");
		run("watch", "storage", "1");
		host.addMedia("Pictures/Cats/cat1.jpg");
		open();
		assertTrue(host.screen().toString(), !host.screen().contains("Watch storage full"));
		run("tap", "Images");
		run("tap", "Cats");
		run("tap", "cat1.jpg");
		run("tap", "Send");
		// The storage notice shows only when the screens are opened after a send, not before it.
		open();
		assertTrue(host.screen().toString(), host.screen().contains("Watch storage full"));
	}
}
