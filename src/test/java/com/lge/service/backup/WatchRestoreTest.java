package com.lge.service.backup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lge.service.backup.service.WatchService;
import com.lge.wman.host.ExitTrap;
import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import stubs.watch.StandInWatch;

/**
 * Restoring a watch from the phone's backup of it: the backup goes to the watch, then the store
 * reinstalls its apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public class WatchRestoreTest {
	// Collects everything the host prints. withoutBackupTheScreenEndsTheRestore reads the activity
	// result from it.
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private Host host;

	@Before
	public void setUp() {
		ExitTrap.install();
		host = new Host(new PrintStream(mOut, true));
	}

	@After
	public void tearDown() {
		ExitTrap.uninstall();
	}

	// Writes size zero bytes to <time>.lwbf in the public Documents folder, creating the folder
	// first, and returns the file.
	private File backup(String time, int size) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), time + ".lwbf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/**
	 * The watch has reported its backup of the apps given; the user opens the restore screen and taps
	 * Restore, and the newest backup reaches the watch.
	 */
	private StandInWatch restore(String report, File older) throws Exception {
		StandInWatch watch = host.connectWatch();
		// The newest file's bytes are read now, so they can be compared with what the watch
		// receives.
		byte[] newest = Files.readAllBytes(backup("20250101120000", 3000).toPath());
		// The reported time stamp matches the newest file's name. report adds the app list as a
		// key_backup_app_list[] entry.
		host.command(asList("watch", "message", "com.lge.service.backup", "key_backup_complete=20250101120000", report));
		host.command(asList("am", "start", "-a", "com.lge.wman.action_restore_watch"));
		// The older backup is already gone once the restore screen opens, before any tap.
		assertFalse(older.exists());
		host.command(asList("tap", "Restore"));
		// the service that sends the backup ends once the watch has it
		for (int i = 0; i < 40 && host.runningService(WatchService.class) != null; i++) {
			host.settle();
		}
		// The watch keeps the backup under newfile/ with the same name.
		assertArrayEquals(newest, watch.getFile("newfile/20250101120000.lwbf"));
		return watch;
	}

	/**
	 * The backup of the apps given reaches the watch, the watch restores its data, and the user lets the
	 * store reinstall the apps.
	 */
	private StandInWatch restoreApps(String apps) throws Exception {
		host.command(asList("install", "lgworld"));
		// The store app is installed first. The older 10-byte backup must be removed when the
		// restore screen opens.
		StandInWatch watch = restore("key_backup_app_list[]=" + apps, backup("20240101120000", 10));
		// The watch's report that its data is restored makes the phone ask about the apps.
		host.command(asList("watch", "message", "com.lge.service.backup", "key_restore_data_complete=1"));
		assertTrue(host.screen().toString(), host.screen().toString().contains("Restore the apps?"));
		host.command(asList("tap", "Yes"));
		return watch;
	}

	@Test
	public void newestBackupGoesToTheWatchThenTheStoreRestoresItsApps() throws Exception {
		// Here the store fails on the golf app only, as the fail list logged to the watch shows.
		StandInWatch watch = restoreApps("com.lge.app.voicememo,com.lge.app.golf");

		assertTrue(host.screen().toString(), host.screen().contains("Some items were not restored."));
		String log = watch.getLog().toString();
		assertTrue(log, log.contains("key_restore_app_fail_list=[com.lge.app.golf]"));
		assertTrue(log, log.contains("key_restore_app_fail=[1]"));
	}

	@Test
	public void restoreCompletesWhenTheStoreRestoresEveryApp() throws Exception {
		StandInWatch watch = restoreApps("com.lge.app.voicememo,com.lge.app.weather");

		assertTrue(host.screen().toString(), host.screen().contains("Restore completed"));
		assertTrue(watch.getLog().toString(), watch.getLog().toString().contains("key_restore_app_complete=[finish]"));
	}

	@Test
	public void restoreStartedAgainWhileTheFirstWaitsGoesOn() throws Exception {
		StandInWatch watch = host.connectWatch();
		File newest = backup("20250101120000", 3000);
		host.command(asList("watch", "message", "com.lge.service.backup", "key_backup_complete=20250101120000", "key_backup_app_list[]="));
		host.command(asList("am", "start", "-a", "com.lge.wman.action_restore_watch"));
		host.command(asList("tap", "Restore"));
		// A second start of WatchService, with the same file while the first send waits, must not
		// break the transfer: the file still arrives whole and the screen stays on Restoring….
		host.command(asList("am", "startservice", "-n", "com.lge.wman/com.lge.service.backup.service.WatchService",
				"--es", "KEY_BACKUP_FILEPATH", newest.getPath()));
		for (int i = 0; i < 40 && host.runningService(WatchService.class) != null; i++) {
			host.settle();
		}

		assertArrayEquals(Files.readAllBytes(newest.toPath()), watch.getFile("newfile/20250101120000.lwbf"));
		assertTrue(host.screen().toString(), host.screen().contains("Restoring…"));
	}

	@Test
	public void withoutBackupTheScreenEndsTheRestore() {
		// No backup was written or reported, so the activity finishes at once with result code 100
		// and RESTORE_END set to true.
		host.command(asList("am", "start", "-a", "com.lge.wman.action_restore_watch"));

		assertTrue(mOut.toString(), mOut.toString().contains("result of WatchRestoreActivity: 100 RESTORE_END=true"));
	}

	@Test
	public void failedDataRestoreOnTheWatchShowsTheFailure() throws Exception {
		restore("key_backup_app_list[]=", backup("20240101120000", 10));

		// key_restore_data_fail takes the place of key_restore_data_complete, and the screen
		// offers a retry.
		host.command(asList("watch", "message", "com.lge.service.backup", "key_restore_data_fail=1"));

		assertTrue(host.screen().toString(), host.screen().containsAll(asList("Restore unsuccessful",
				"The connection to the watch failed. Touch Restore to try again.", "Done")));
	}
}
