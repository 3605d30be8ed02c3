package com.lge.wman.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of each intent that the app starts a service with, taken when it is started (as the
 * system does), so that the host can run the service; binds are not starts. Set for all tests in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceStart extends ShadowContextImpl {
	private static final List<Intent> sStarts = new ArrayList<>();

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		synchronized (sStarts) {
			sStarts.add(new Intent(service));
		}
		return super.startService(service);
	}

	static List<Intent> take() {
		synchronized (sStarts) {
			List<Intent> starts = new ArrayList<>(sStarts);
			sStarts.clear();
			return starts;
		}
	}

	@Resetter
	public static void reset() {
		take();
	}
}
