package com.lge.swp.mashup;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Process;

import com.lge.p2p.properties.PropertyProvider;
import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.swp.mashup.container.internal.PreFetcher;
import com.lge.swp.mashup.container.util.WatchLink;
import com.lge.util.IOUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import stubs.watch.webapps.WebAppServer;

/**
 * The web-app container's jobs, each from the start with the stand-in watch linked.
 */
public class WebAppJobsTest extends WebAppsTestCase {
	/**
	 * Root folder of the web apps on the watch; the page URLs the host prints begin with it.
	 */
	private static final String APPS = "file:///usr/palm/applications/";

	@Test
	public void launchShowsTheAppsPageFromTheWatch() {
		// as the notification client's EULA link sends it
		String out = run("am start -a com.lge.swp.mashup.action.LAUNCH -e appId com.lge.app.eula -e entryPoint setting");
		// The page is first fetched from the watch by a web get, then shown with its title, EULA.
		assertThat(out, containsString("watch: web get " + APPS + "com.lge.app.eula/index.html"));
		assertThat(out, containsString("web page " + APPS + "com.lge.app.eula/index.html: EULA"));
		// the page finished loading: the progress dialog is gone
		assertThat(out, not(containsString("Loading")));
	}

	@Test
	public void launchWithoutAnAppIdEndsInsteadOfLoadingForever() {
		// With no appId the launch must finish, leaving no progress dialog behind.
		String out = run("am start -a com.lge.swp.mashup.action.LAUNCH");
		assertThat(out, not(containsString("Loading")));
	}

	@Test
	public void inlineEntryPointKeepsItsAnchor() {
		// entryPoint may instead be a JSON object whose html field names the page, and the #top
		// anchor must survive into the loaded URL.
		String out = run("am start -a com.lge.swp.mashup.action.LAUNCH -e appId com.lge.app.eula -e entryPoint {\"html\":\"index.html#top\"}");
		assertThat(out, containsString("web page " + APPS + "com.lge.app.eula/index.html#top: EULA"));
	}

	@Test
	public void settingsRunInAContainerAndTheClockOnItsPage() {
		String out = run("am start -a com.lge.swp.mashup.action.LAUNCH_SETTING -e fragment about");
		// the container page came from the watch when it linked; the app goes into it by script
		assertThat(out, containsString("})({}, 'Settings', '/usr/palm/applications/com.lge.app.settings', 'app.css', 'app.js', '*', '"
				+ APPS + "com.lge.app.settings/index.html#about');"));
		// The progress dialog is still up while the settings container runs.
		assertThat(out, containsString("Loading"));

		// back leaves the settings screen first; the clock action then opens the clock app's
		// setting.html.
		out = run("back", "am start -a com.lge.wman.action_clock");
		assertThat(out, containsString("web page " + APPS + "com.lge.app.clockmaker/setting.html: Clock faces"));
	}

	@Test
	public void urlLoadsAndTheBackKeyGoesToItsPage() {
		String out = run("am start -a com.lge.swp.mashup.action.LOADURL -e url " + APPS + "com.lge.app.eula/index.html");
		assertThat(out, containsString("web page " + APPS + "com.lge.app.eula/index.html: EULA"));

		// The page registers onSystemEvent as its handler, so the back key reaches the page as a
		// backkey event and the container screen stays.
		run("js __MashUp_LocalSystem setEventHandler onSystemEvent");
		out = run("back");
		assertThat(out, containsString("web script: window.onSystemEvent('onkeypress', {\"keycode\":\"backkey\"})"));
		assertThat(out, containsString("screen: WebAppContainerActivity"));
	}

	@Test
	public void localStorageUrlServesFilesOfSharedStorageOnly() throws Exception {
		String load = "am start -a com.lge.swp.mashup.action.LOADURL -e url file:///local_storage";
		// push writes the given text into the file at that path on shared storage.
		run("push /sdcard/page.html <html><body>Shared</body></html>");
		String out = run(load + new File(Environment.getExternalStorageDirectory(), "page.html").getAbsolutePath());
		assertThat(out, containsString("page.html: Shared"));

		File own = new File(host.app().getFilesDir(), "page.html");
		Files.write(own.toPath(), "<html><body>Own</body></html>".getBytes(StandardCharsets.UTF_8));
		// A file in the app's own files folder is not served, so the page shows no title.
		out = run("back", load + own.getAbsolutePath());
		assertThat(out, containsString("page.html: (none)"));
	}

	@Test
	public void launchPointListShowsVisibleWebAppsAndStartsTheTappedOne() {
		// An app whose appinfo.json has visible set to false must be left out of the list.
		watch.getWebApps().putFile(WebAppServer.APPS_ROOT + "hidden/appinfo.json", "{\"id\":\"hidden\",\"title\":\"Hidden\",\"visible\":false}");
		String out = run("am start -a com.lge.swp.mashup.action.LIST_APPS");
		// Each visible app's title is printed on its own line, in this order.
		assertThat(out, containsString("  - Clock\n  - EULA\n  - Remote shutter\n  - Settings\n"));
		assertThat(out, not(containsString("Hidden")));

		out = run("tap Clock");
		assertThat(out, containsString("web page " + APPS + "com.lge.app.clockmaker/index.html: Clock"));
	}

	@Test
	public void pagesLunaCallIsAnsweredUntilCancelled() {
		run("am start -a com.lge.swp.mashup.action.LAUNCH -e appId com.lge.app.eula");
		String out = run("js __MashUp_LunaService call luna://com.webos.applicationManager listApps {\"subscribe\":true}");
		// The call id is the text after "call -> " up to the end of that line. Both the callback
		// and the later cancel carry it.
		String id = out.substring(out.indexOf("call -> ") + 8, out.indexOf('\n', out.indexOf("call -> ")));
		assertThat(out, containsString("web script: window.__MashUp_LunaServiceCallback('" + id + "', {\"returnValue\":true,\"apps\":"));

		watch.getWebApps().putFile(WebAppServer.APPS_ROOT + "a/appinfo.json", "{\"id\":\"a\"}");
		// While subscribed, adding an app on the watch produces a further callback with
		// "change":"added".
		assertThat(run(), containsString("\"change\":\"added\""));

		out = run("js __MashUp_LunaService cancel " + id);
		assertThat(out, containsString("watch: web cancel " + id));
		watch.getWebApps().removeApp("a");
		// After the cancel, removing the app produces no further answer.
		assertThat(run(), not(containsString("\"change\":\"removed\"")));
	}

	@Test
	public void anotherAppsLunaCallReachesTheWatchWhileLinked() {
		String out = run("luna luna://com.webos.applicationManager launch {\"id\":\"com.lge.app.clockmaker\"}");
		assertThat(out, containsString(": {\"returnValue\":true,\"id\":\"com.lge.app.clockmaker\"}"));
		assertEquals("[com.lge.app.clockmaker]", watch.getWebApps().getLaunched().toString());

		// watch away takes the watch out of reach, so the same call is refused.
		out = run("watch away", "luna luna://com.webos.applicationManager launch {\"id\":\"com.lge.app.clockmaker\"}");
		assertThat(out, containsString("luna refused: Connection is not available"));
	}

	@Test
	public void settingsCachedOnLinkAreAnsweredOnceWithoutTheWatch() {
		String out = run("luna luna://com.webos.settingsservice getSystemSettingValues {\"key\":\"locale\"}");
		// Splitting on "luna answer " yields one more piece than the number of answers, so exactly
		// one answer is required, and the watch is never asked.
		assertEquals(1, out.split("luna answer ").length - 1);
		assertThat(out, not(containsString("watch: web request luna://com.webos.settingsservice")));
	}

	@Test
	public void appInfoIsKeptAndCacheHintsArePrefetched() throws Exception {
		File cache = host.app().getCacheDir();
		JSONArray apps = new JSONArray(IOUtil.loadString(new File(cache, "apps_webos-00_11_22_33_44_55.json"), "UTF-8"));
		// The app list is kept in the cache folder as a JSON array of five apps.
		assertEquals(5, apps.length());
		try (ZipFile zip = new ZipFile(new File(cache, "app_cache/com.lge.app.settings_1.0.0.zip"))) {
			// The settings app's cache hint produced a zip of three entries, index.html among
			// them.
			assertEquals(3, zip.size());
			assertEquals("<html><body>Settings</body></html>", IOUtil.loadString(zip.getInputStream(zip.getEntry("index.html")), "UTF-8"));
		}
		// The framework library is cached as a zip named by its version.
		try (ZipFile zip = new ZipFile(new File(cache, "lib_cache/framework_1.0.zip"))) {
			assertEquals("var enyo = {};", IOUtil.loadString(zip.getInputStream(zip.getEntry("enyo.js")), "UTF-8"));
		}
		// the settings app then loads from its prefetched copy, not from the watch
		String out = run("am start -a com.lge.swp.mashup.action.LAUNCH -e appId com.lge.app.settings");
		assertThat(out, not(containsString("watch: web get " + APPS + "com.lge.app.settings")));
	}

	@Test
	public void aLibraryDownloadWhileUnlinkedEndsItsJob() throws Exception {
		// With the watch out of reach the download cannot complete. The loop settles at most ten
		// times, and the job must be over by then rather than still marked as downloading.
		run("watch away");
		File dir = new File(host.app().getCacheDir(), "lib_test");
		PreFetcher fetcher = new PreFetcher(WebOSConnectionManager.getInstance(host.app()), dir, dir);
		fetcher.fetchLibs("2.0", "file:///usr/palm/frameworks/enyo-bundle/2.0", new String[] { "enyo.js" }, fetcher.getLibCacheFile("2.0"), null);
		for (int i = 0; i < 10 && fetcher.isDownloading("framework"); i++) {
			host.settle();
		}
		assertFalse(fetcher.isDownloading("framework"));
	}

	@Test
	public void anAppWithoutItsCacheInfoIsNoLongerScheduled() throws Exception {
		File dir = new File(host.app().getCacheDir(), "app_test");
		PreFetcher fetcher = new PreFetcher(WebOSConnectionManager.getInstance(host.app()), dir, dir);
		// The watch has no such app and no cacheinfo.json for it, so the app must leave the
		// schedule within ten settles.
		fetcher.fetchApp(new JSONObject("{\"id\":\"com.lge.app.none\",\"cacheHint\":\"cacheinfo.json\"}"), null);
		for (int i = 0; i < 10 && fetcher.isScheduled("com.lge.app.none"); i++) {
			host.settle();
		}
		assertFalse(fetcher.isScheduled("com.lge.app.none"));
	}

	@Test
	public void mockServiceFilesAnswerFromTheNextLink() {
		// The mock file is named after the service and method. Each entry matches a request by
		// regular expression and gives a response after a delay. It is pushed before the
		// disconnect, and the matching call is answered from it without a request to the watch.
		String out = run("push /sdcard/cache/mock_services/com.palm.systemservice_time.json "
				+ "[{\"expression\":\".*tick.*\",\"responses\":[{\"delayMillis\":1,\"response\":{\"n\":1}}]}]",
				"watch disconnect", "luna luna://com.palm.systemservice time {\"tick\":true}");
		assertThat(out, containsString(": {\"n\":1}"));
		assertThat(out, not(containsString("watch: web request luna://com.palm.systemservice time")));

		// a request that no entry matches goes to the watch
		out = run("luna luna://com.palm.systemservice time {}");
		// An empty body does not match .*tick.*, so this request goes to the watch.
		assertThat(out, containsString("watch: web request luna://com.palm.systemservice time"));
	}

	@Test
	public void finishWaitsForTheOpenAppThenEndsTheProcessInTheBackgroundAndAStartRebuildsIt() {
		String launch = "luna luna://com.webos.applicationManager launch {\"id\":\"com.lge.app.clockmaker\"}";
		// finish with an app open in front, then one second of waiting, leaves the process alive.
		run("am start -a com.lge.swp.mashup.action.LAUNCH -e appId com.lge.app.eula", "am broadcast -a com.lge.wman.finish", "wait 1");
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// the app closes with the manager in front: the process stays, and serves other apps' calls
		String out = run("back", "wait 1", launch);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertThat(out, containsString(": {\"returnValue\":true,\"id\":\"com.lge.app.clockmaker\"}"));

		// in the background it ends and sets its respawn, which comes before its new link is up
		out = run("home", "am broadcast -a com.lge.wman.finish", "wait 1");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertThat(out, containsString("process ended: com.lge.webos"));
		// The respawn is a com.lge.wman.start broadcast to RespawnReceiver.
		assertThat(out, containsString("broadcast: com.lge.wman.start com.lge.wman/com.lge.swp.mashup.container.service.RespawnReceiver"));

		// a start once the link is up rebuilds the container, which serves the calls again
		out = run("am broadcast -a com.lge.wman.start", launch);
		// The rebuilt container asks the watch for its app list again before serving the call.
		assertThat(out, containsString("watch: web request luna://com.webos.applicationManager listApps"));
		assertThat(out, containsString(": {\"returnValue\":true,\"id\":\"com.lge.app.clockmaker\"}"));

		// a watch that leaves reach ends the rebuilt container's connections too: its calls are refused
		out = run("watch away", launch);
		assertThat(out, containsString("luna refused: Connection is not available"));
	}

	@Test
	public void finishShortOfMemoryEndsTheProcessWithoutRespawn() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 256L << 20 is 268435456 bytes, or 256 MiB available. With that little memory, finish in
		// the background ends the process and sets no start broadcast for a respawn.
		memory.availMem = 256L << 20;
		Shadows.shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		String out = run("home", "am broadcast -a com.lge.wman.finish", "wait 1");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertThat(out, not(containsString("com.lge.wman.start")));
	}

	@Test
	public void watchLinkThatFailedToActivateActivatesOnItsNextUse() {
		// the watch manager's properties are not there when the link first activates
		ShadowPackageManager pm = Shadows.shadowOf(host.app().getPackageManager());
		// The current link is shut down and the properties provider removed, so the next
		// getInstance activates without the properties and fails.
		WatchLink.getInstance(host.app()).shutdown();
		ProviderInfo properties = pm.removeProvider(new ComponentName(host.app(), PropertyProvider.class));
		WatchLink.getInstance(host.app());
		run();
		// With the provider back, the next use of the link must activate it.
		pm.addOrUpdateProvider(properties);
		WatchLink link = WatchLink.getInstance(host.app());
		// The empty run lets the host process pending work before activation is checked.
		run();
		assertTrue(link.isActivated());
	}
}
