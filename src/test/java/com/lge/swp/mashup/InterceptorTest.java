package com.lge.swp.mashup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.util.MockRequest;
import com.lge.swp.mashup.container.internal.ServiceCache;
import com.lge.util.IOUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.watch.webapps.WebAppServer;

/**
 * Requests that the phone answers itself: mock services from files, and the service cache.
 */
public class InterceptorTest extends WatchTestCase {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void mockServiceFileAnswersInsteadOfTheWatch() throws Exception {
		File dir = mTemp.newFolder("mock_services");
		IOUtil.saveString("[{\"expression\":\".*tick.*\",\"responses\":[{\"delayMillis\":1,\"response\":{\"n\":1}},"
				+ "{\"delayMillis\":1,\"response\":{\"n\":2}}]}]", new File(dir, "com.palm.systemservice_time.json"), "UTF-8");
		MockRequest mock = new MockRequest(dir);
		// the files load in the background
		for (int i = 0; i < 500 && !mock.onRequest("probe", "luna://com.palm.systemservice", "time", "tick", mCallback); i++) {
			Thread.sleep(20);
		}
		assertEquals(1, ((JSONObject) mResponses.poll(10, TimeUnit.SECONDS)).getInt("n"));
		mCm.addRequestInterceptor(mock);

		IServiceRequest request = mCm.getServiceRequest(IConnectionManager.MASTER_KEY);
		request.serviceRequest("luna://com.palm.systemservice", "time", new JSONObject().put("tick", true).put("subscribe", true), mCallback);
		assertEquals(1, ((JSONObject) mResponses.poll(10, TimeUnit.SECONDS)).getInt("n"));
		assertEquals(2, ((JSONObject) mResponses.poll(10, TimeUnit.SECONDS)).getInt("n"));

		// a request that no entry matches goes to the watch, which knows no such service
		request.serviceRequest("luna://com.palm.systemservice", "time", new JSONObject(), mCallback);
		assertEquals("Unknown method com.palm.systemservice/time", ((JSONObject) mResponses.poll(10, TimeUnit.SECONDS)).getString("errorText"));
		mock.shutdown();
	}

	@Test
	public void cachedSettingIsAnsweredOnceWithoutTheWatch() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		WebAppServer.LunaService settings = new WebAppServer.LunaService() {
			@Override
			public Object call(String method, JSONObject param) throws JSONException {
				asked.incrementAndGet();
				return new JSONObject().put("returnValue", true).put("settings", new JSONObject().put("locale", "en-US"));
			}
		};
		mWatch.addService("com.webos.settingsservice", settings);
		mWatch.addService("com.palm.systemservice", settings);
		ServiceCache cache = new ServiceCache(mCm);
		cache.onConnected(mCm);

		String url = "luna://com.webos.settingsservice";
		JSONObject locale = new JSONObject().put("key", "locale");
		IServiceRequest.ResponseCallback ignore = new IServiceRequest.ResponseCallback() {
			@Override
			public void onResponse(String id, Object response, boolean subscribed) {
			}
		};
		for (int i = 0; i < 500 && !cache.onRequest("probe", url, "getSystemSettingValues", locale, ignore); i++) {
			Thread.sleep(20);
		}
		assertEquals(2, asked.get());

		mCm.getServiceRequest(IConnectionManager.MASTER_KEY).serviceRequest(url, "getSystemSettingValues", locale, mCallback);
		assertEquals("en-US", ((JSONObject) mResponses.poll(10, TimeUnit.SECONDS)).getJSONObject("settings").getString("locale"));
		assertNull(mResponses.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(2, asked.get());
		assertTrue(mCm.isConnected());
		cache.shutdown();
	}
}
