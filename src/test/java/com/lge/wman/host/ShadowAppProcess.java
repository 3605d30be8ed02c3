package com.lge.wman.host;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app ends a process of its own with Process.killProcess(myPid()). The host runs all of the app's
 * processes in one, so the process that ends is the one that the calling code runs in: the process of
 * the manifest's components in the caller's package, else the main process. The host drops its state
 * at once, before the app's clock runs on.
 */
@Implements(Process.class)
public class ShadowAppProcess extends ShadowProcess {
	/** the host of the app, told of each process that ends */
	static Consumer<String> sHost;

	@Implementation
	protected static void killProcess(int pid) {
		ShadowProcess.killProcess(pid);
		if (sHost != null) {
			sHost.accept(caller());
		}
	}

	private static String caller() {
		Context app = RuntimeEnvironment.getApplication();
		List<ComponentInfo> components = new ArrayList<>();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
			for (ComponentInfo[] some : new ComponentInfo[][] { info.activities, info.services, info.receivers }) {
				components.addAll(Arrays.asList(some == null ? new ComponentInfo[0] : some));
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (StackTraceElement frame : new Throwable().getStackTrace()) {
			String type = frame.getClassName();
			for (ComponentInfo component : components) {
				if (component.name.lastIndexOf('.') == type.lastIndexOf('.') && component.name.startsWith(type.substring(0, type.lastIndexOf('.') + 1))) {
					return component.processName;
				}
			}
		}
		return app.getApplicationInfo().processName;
	}
}
