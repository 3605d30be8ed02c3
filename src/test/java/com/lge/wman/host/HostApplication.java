package com.lge.wman.host;

import com.lge.watch.wman.ConnectionDelegate;
import com.lge.wman.module.WManApplication;

import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/**
 * The app as the host creates it for each test: a process starts afresh, so what a former test's app
 * left in the process-wide singletons (the default EventBus with its modules, the connection
 * delegate) is dropped before the app creates its own.
 */
public class HostApplication extends WManApplication {
	@Override
	public void onCreate() {
		ExitTrap.install();
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ReflectionHelpers.setStaticField(ConnectionDelegate.class, "sConnectionDelegate", null);
		if (ShadowLinkAdapter.sWatch != null) {
			ShadowLinkAdapter.sWatch.disconnect();
			ShadowLinkAdapter.sWatch = null;
		}
		super.onCreate();
	}
}
