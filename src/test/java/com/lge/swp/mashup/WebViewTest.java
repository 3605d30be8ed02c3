package com.lge.swp.mashup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lge.swp.mashup.connectivity.cache.ArrayCacheList;
import com.lge.swp.mashup.container.R;
import com.lge.swp.mashup.container.WebOSWebView;
import com.lge.swp.mashup.container.WebOSWebViewClient;
import com.lge.swp.mashup.container.internal.LaunchInfo;
import com.lge.swp.mashup.container.proxy.LocalSystem;
import com.lge.swp.mashup.container.proxy.LunaServiceProxy;
import com.lge.util.IOUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.watch.webapps.WebAppServer;

/**
 * A watch web app in the phone's web view: its files, its container script, its luna calls and its
 * key events. The web view runs no scripts here, so the checks end where the code hands them over.
 */
public class WebViewTest extends WatchTestCase {
	private static final String SETTINGS = "file:///usr/palm/applications/com.lge.app.settings";

	private Activity mActivity;
	private WebOSWebView mView;
	private WebOSWebViewClient mClient;
	private JSONObject mAppInfo;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new WebOSWebView(mActivity, mCm, new ArrayCacheList());
		mClient = new WebOSWebViewClient(app, mCm);
		mView.setWebViewClient(mClient);
		mView.connect(mActivity);
		mAppInfo = new JSONObject().put("id", "com.lge.app.settings").put("version", "1.0.0").put("title", "Settings")
				.put("main", "index.html").put("containerJS", "app.js").put("containerCSS", "app.css");
	}

	private String read(String url) throws Exception {
		return IOUtil.loadString(mClient.shouldInterceptRequest(mView, url).getData(), "UTF-8");
	}

	@Test
	public void pageFilesComeFromTheWatch() throws Exception {
		mView.launch(mAppInfo, SETTINGS + "/index.html", "{}", "{}");
		assertEquals(SETTINGS + "/index.html", shadowOf(mView).getLastLoadedUrl());
		assertEquals("<html><body>Settings</body></html>", read(SETTINGS + "/index.html"));
		// the page's luna service script is the phone's own bridge
		assertTrue(read(SETTINGS + "/lib/MashupService.js").contains("window.PalmServiceBridge = PalmServiceBridge"));
	}

	@Test
	public void containerRunsTheAppThroughItsTemplate() throws Exception {
		String template = IOUtil.loadString(mActivity.getResources().openRawResource(R.raw.container), "utf-8");
		LaunchInfo info = new LaunchInfo(mAppInfo, "default", "main", "{\"from\":\"test\"}", template);
		mView.launchContainerScript(mAppInfo, info.getUrl(), info.getParam(), "{}", info.getContainerJS(), info.getEnyoBundleVersion());
		assertTrue(shadowOf(mView).getLastEvaluatedJavascript().endsWith("({\"from\":\"test\"}, 'Settings', "
				+ "'/usr/palm/applications/com.lge.app.settings', 'app.css', 'app.js', '*', '" + SETTINGS + "/index.html');\n"));
	}

	private String awaitScript(String part, int millis) throws InterruptedException {
		for (int i = 0; i < millis / 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String js = shadowOf(mView).getLastEvaluatedJavascript();
			if (js != null && js.contains(part)) {
				return js;
			}
			Thread.sleep(20);
		}
		return shadowOf(mView).getLastEvaluatedJavascript();
	}

	@Test
	public void lunaCallFromThePageIsAnsweredUntilCancelled() throws Exception {
		LunaServiceProxy luna = (LunaServiceProxy) shadowOf(mView).getJavascriptInterface("__MashUp_LunaService");
		String id = luna.call("luna://com.webos.applicationManager", "listApps", "{\"subscribe\":true}");
		assertTrue(awaitScript(id, 10000).startsWith("window.__MashUp_LunaServiceCallback('" + id + "', {\"returnValue\":true,\"apps\":"));

		mWatch.putFile(WebAppServer.APPS_ROOT + "a/appinfo.json", "{\"id\":\"a\"}");
		assertTrue(awaitScript("\"change\":\"added\"", 10000).endsWith(",true)"));

		luna.cancel(id);
		Thread.sleep(200);
		mWatch.removeApp("a");
		assertFalse(awaitScript("\"change\":\"removed\"", 500).contains("removed"));
	}

	@Test
	public void backKeyGoesToThePageOnceItBindsAHandler() {
		new FrameLayout(mActivity).addView(mView);
		assertFalse(mView.onBackPressed());

		LocalSystem local = (LocalSystem) shadowOf(mView).getJavascriptInterface("__MashUp_LocalSystem");
		local.setEventHandler("onSystemEvent");
		assertTrue(mView.onBackPressed());
		assertEquals("window.onSystemEvent('onkeypress', {\"keycode\":\"backkey\"})", shadowOf(mView).getLastEvaluatedJavascript());
	}
}
