/*
 * Tests how a watch's dogfood report, a gzip tar archive pushed to the host, is handled when the
 * reporting action starts. With a current dogfooding app, the archive is unpacked and its app
 * list, screenshot and log files are passed on in an intent, and the archive is deleted. With an
 * older app, the user sees an update prompt and the archive stays. setUp builds the archive from
 * three small files before each test.
 */
package com.lge.service.dogfood;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.wman.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarOutputStream;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/**
 * A watch's dogfood report: unpacked and handed to the dogfooding app, which must be recent enough.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	/**
	 * Contents of appinfo.txt. The foreground app is the second entry of packageList, so the
	 * intent must carry index 1.
	 */
	private static final String APPINFO = "{\"foregroundApp\":\"com.lge.app.clockmaker\",\"packageList\":["
			+ "{\"title\":\"Settings\",\"version\":\"1.0\",\"id\":\"com.lge.app.settings\"},"
			+ "{\"title\":\"Clock\",\"version\":\"2.1\",\"id\":\"com.lge.app.clockmaker\"}]}";
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private Host host;
	private File report;

	@Before
	public void setUp() throws Exception {
		host = new Host(new PrintStream(mOut, true));
		File dir = Files.createTempDirectory("dogfood").toFile();
		File tar = new File(dir, "report.tar.gz");
		try (TarOutputStream out = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(tar)))) {
			// Each pair is an entry name and its content. The file is written to disk first
			// because TarEntry takes its header, size included, from that file; then the same
			// bytes go in as the entry's body.
			for (String[] file : new String[][] { { "appinfo.txt", APPINFO }, { "screen.bmp", "BM" }, { "log.txt", "log" } }) {
				File part = new File(dir, file[0]);
				Files.write(part.toPath(), file[1].getBytes("UTF-8"));
				out.putNextEntry(new TarEntry(part, file[0]));
				out.write(file[1].getBytes("UTF-8"));
			}
		}
		// Keeps the pushed file so the tests can check whether the receiver deleted it.
		report = host.push(tar, "dogfood/report.tar.gz");
	}

	@Test
	public void reportIsUnpackedAndHandedToTheDogfoodingApp() {
		// Installed with no version argument, which this test expects to be accepted.
		host.command(asList("install", "dogfooding"));

		host.command(asList("am", "start", "-a", "com.lge.service.dogfood.ACTION_REPORTING_DOGFOOD", "-e", "path",
				"dogfood/report.tar.gz"));

		String out = mOut.toString();
		assertTrue(out, out.contains("intent started: com.lge.dogfooding.ACTION_WEARABLE_DOGFOOD"));
		assertTrue(out, out.contains("wearable_package_list=[com.lge.app.settings, com.lge.app.clockmaker]")
				&& out.contains("wearable_appname_list=[Settings, Clock]") && out.contains("wearable_version_list=[1.0, 2.1]")
				&& out.contains("wearable_foreground_app_idx=1"));
		// The screenshot becomes a single file: URI ending in dogfood/extracted/screen.bmp, which
		// shows where the archive is unpacked.
		assertTrue(out, out.matches("(?s).*attached_image=\\[file:[^,\\]]*/dogfood/extracted/screen\\.bmp\\].*"));
		// Both .txt entries, appinfo and log, go into attached_file as two URIs in one list.
		assertTrue(out, out.matches("(?s).*attached_file=\\[file:[^\\]]*\\.txt, file:[^\\]]*\\.txt\\].*"));
		assertFalse(report.exists());
	}

	@Test
	public void tooOldDogfoodingAppIsAskedToUpdate() {
		// An installed version of 1205 is one the receiver refuses, so it shows the update prompt
		// instead.
		host.command(asList("install", "dogfooding", "1205"));

		host.command(asList("am", "start", "-a", "com.lge.service.dogfood.ACTION_REPORTING_DOGFOOD", "-e", "path",
				"dogfood/report.tar.gz"));

		assertTrue(host.screen().toString(),
				host.screen().contains("Update the dogfooding app to its latest version to send the watch's report."));
		assertFalse(mOut.toString().contains("ACTION_WEARABLE_DOGFOOD"));
		// The refused report is left in place rather than deleted.
		assertTrue(report.exists());
	}
}
