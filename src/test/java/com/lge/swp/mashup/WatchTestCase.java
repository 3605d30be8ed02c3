package com.lge.swp.mashup;

import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.connectivity.socket.spp.SPPConnectionManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.watch.webapps.WebAppServer;

/**
 * A phone connected to the watch's web-app server over the five serial connections, with a
 * callback that queues the responses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchDevice.class)
public abstract class WatchTestCase {
	protected WebAppServer mWatch;
	protected SPPConnectionManager mCm;
	protected final BlockingQueue<Object> mResponses = new LinkedBlockingQueue<Object>();
	protected final IServiceRequest.ResponseCallback mCallback = new IServiceRequest.ResponseCallback() {
		@Override
		public void onResponse(String id, Object response, boolean subscribed) {
			mResponses.add(response);
		}
	};

	@Before
	public void connect() throws Exception {
		mWatch = WebAppServer.withDefaultApps();
		mCm = ShadowWatchDevice.connect(mWatch);
	}

	@After
	public void shutdown() {
		mCm.shutdown();
	}

	protected JSONObject next() throws InterruptedException {
		return (JSONObject) mResponses.poll(10, TimeUnit.SECONDS);
	}
}
