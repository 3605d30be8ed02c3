package com.lge.wman.host;

import com.lge.app.calllink.CalllinkPhoneStateListener;
import com.lge.app.calllink.CalllinkService;
import com.lge.bioitplatform.sdservice.sdservicelauncher.LauncherSender;
import com.lge.swp.mashup.container.WebAppManager;
import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.swp.mashup.container.service.ConnectionListenerService;
import com.lge.swp.mashup.container.service.LifecycleManager;
import com.lge.swp.mashup.container.util.WatchLink;
import com.lge.watch.wman.ConnectionDelegate;
import com.lge.wman.api.r1.Watch;
import com.lge.wman.module.WManApplication;
import com.lge.wmanClients.notification.api.EulaLinker;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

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
		// the app's main process runs, by the name that the manifest gives it, with no host yet
		ShadowAppProcess.sHost = null;
		Host.listProcesses(this, getApplicationInfo().processName, java.util.Collections.<String>emptySet());
		newContainerProcess();
		// the luna bridge's receiver belongs to one process
		ReflectionHelpers.setField(Watch.PalmServiceBridge, "mWR", null);
		// the notifications client's EULA linker, with the receiver that a former app registered
		ReflectionHelpers.setField(EulaLinker.getInstance(), "mBr", null);
		ReflectionHelpers.setField(EulaLinker.getInstance(), "mEulaAgreementAccepted", false);
		ReflectionHelpers.setStaticField(EulaLinker.class, "sReceiverCount", new AtomicInteger());
		// the small clients' call listeners, and the health bridge's receiver and install request
		ReflectionHelpers.setStaticField(CalllinkService.class, "sTelephonyManager", null);
		CalllinkPhoneStateListener.RecycleListener();
		ReflectionHelpers.setStaticField(LauncherSender.class, "mIsReceiverRegistered", false);
		ReflectionHelpers.setStaticField(LauncherSender.class, "mInstallRequest", false);
		if (ShadowLinkAdapter.sWatch != null) {
			ShadowLinkAdapter.sWatch.disconnect();
			ShadowLinkAdapter.sWatch = null;
		}
		super.onCreate();
	}

	/**
	 * The web-app container's process starts afresh: the singletons that the last one left go.
	 */
	static void newContainerProcess() {
		for (Class<?> type : new Class<?>[] { WebAppManager.class, WebOSConnectionManager.class, WatchLink.class,
				LifecycleManager.class }) {
			ReflectionHelpers.setStaticField(type, "sInstance", null);
		}
		ReflectionHelpers.setStaticField(ConnectionListenerService.class, "sWebAppManager", null);
		ReflectionHelpers.setStaticField(LifecycleManager.class, "sFlagCloseConnection", false);
	}
}
