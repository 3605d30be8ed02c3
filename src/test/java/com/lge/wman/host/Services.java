package com.lge.wman.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lge.watch.ISideNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's side of the app's services on the host, beside the host's running of them: a service
 * that the app binds by an action is the running instance; its notification listener is bound once the user allows notification access
 * and hears of other apps' notifications as they are posted and removed.
 */
class Services {
	private final Host mHost;
	private final Map<String, IBinder> mBinders = new LinkedHashMap<>();
	private final Map<String, StatusBarNotification> mPosted = new LinkedHashMap<>();

	Services(Host host) {
		mHost = host;
		sign(app().getPackageName());
		for (ServiceInfo info : own()) {
			ComponentName component = new ComponentName(info.packageName, info.name);
			for (IntentFilter filter : shadowOf(app().getPackageManager()).getIntentFiltersForService(component)) {
				for (Iterator<String> actions = filter.actionsIterator(); actions != null && actions.hasNext();) {
					Intent intent = new Intent(actions.next()).setPackage(info.packageName);
					shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component, new Bound(info, intent));
				}
			}
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static boolean isOwn(ServiceInfo info) {
		return info.packageName.equals(app().getPackageName())
				&& (info.processName == null || info.processName.equals(app().getApplicationInfo().processName));
	}

	/** The services of the app's own process. */
	private static List<ServiceInfo> own() {
		try {
			ServiceInfo[] services = app().getPackageManager().getPackageInfo(app().getPackageName(),
					PackageManager.GET_SERVICES).services;
			List<ServiceInfo> own = new ArrayList<>();
			for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
				if (isOwn(info)) {
					own.add(info);
				}
			}
			return own;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The binder that the app gets for its own service: the running instance's, made on first use. */
	private class Bound extends Binder {
		private final ServiceInfo mInfo;
		private final Intent mIntent;

		Bound(ServiceInfo info, Intent intent) {
			mInfo = info;
			mIntent = intent;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			IBinder binder = binder(mInfo, mIntent);
			return binder == null ? null : binder.queryLocalInterface(descriptor);
		}
	}

	private IBinder binder(ServiceInfo info, Intent intent) {
		if (!mBinders.containsKey(info.name)) {
			mBinders.put(info.name, running(info, intent).get().onBind(intent));
		}
		return mBinders.get(info.name);
	}

	/** The running instance of the app's service (the host runs the app's services). */
	private ServiceController<? extends Service> running(ServiceInfo info, Intent intent) {
		return mHost.service(type(info).asSubclass(Service.class));
	}

	/** Whether the app is bound to its service. */
	boolean isBound(String name) {
		return mBinders.containsKey(name);
	}

	/** The user allows the app's notification listener to read notifications. */
	void allowNotificationAccess() {
		StringBuilder enabled = new StringBuilder();
		for (ServiceInfo info : own()) {
			if (NotificationListenerService.class.isAssignableFrom(type(info))) {
				enabled.append(enabled.length() == 0 ? "" : ":").append(info.packageName).append('/').append(info.name);
			}
		}
		Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", enabled.toString());
	}

	private static Class<?> type(ServiceInfo info) {
		try {
			return Class.forName(info.name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's notification listener, bound while notification access is allowed; else null. */
	NotificationListenerService listener() {
		String enabled = Settings.Secure.getString(app().getContentResolver(), "enabled_notification_listeners");
		for (ServiceInfo info : own()) {
			if (enabled != null && Arrays.asList(enabled.split(":")).contains(info.packageName + "/" + info.name)) {
				Intent intent = new Intent(NotificationListenerService.SERVICE_INTERFACE).setClassName(info.packageName, info.name);
				NotificationListenerService listener = (NotificationListenerService) running(info, intent).get();
				if (!mBinders.containsKey(info.name)) {
					mBinders.put(info.name, listener.onBind(intent));
					for (StatusBarNotification sbn : mPosted.values()) {
						shadowOf(listener).addActiveNotification(sbn);
					}
				}
				return listener;
			}
		}
		return null;
	}

	/** Binds the listener once access is allowed, and tells it of the notifications that the app cancelled. */
	boolean listen() {
		NotificationListenerService listener = listener();
		if (listener == null) {
			return false;
		}
		List<String> active = new ArrayList<>();
		for (StatusBarNotification sbn : listener.getActiveNotifications()) {
			active.add(sbn.getKey());
		}
		boolean removed = false;
		for (Iterator<StatusBarNotification> it = mPosted.values().iterator(); it.hasNext();) {
			StatusBarNotification sbn = it.next();
			if (!active.contains(sbn.getKey())) {
				it.remove();
				listener.onNotificationRemoved(sbn);
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Installs another app with a launcher activity, as the user would, and answers its uid; the
	 * system tells the apps.
	 */
	static int install(String packageName) {
		PackageManager pm = app().getPackageManager();
		try {
			return pm.getApplicationInfo(packageName, 0).uid;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed yet
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = packageName.substring(packageName.lastIndexOf('.') + 1);
		info.applicationInfo.nonLocalizedLabel = info.applicationInfo.name;
		info.applicationInfo.enabled = true;
		info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		info.applicationInfo.uid = Process.FIRST_APPLICATION_UID + 100 + Math.abs(packageName.hashCode() % 9000);
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setNameForUid(info.applicationInfo.uid, packageName);
		sign(packageName);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
		tellApps(Intent.ACTION_PACKAGE_ADDED, packageName);
		return info.applicationInfo.uid;
	}

	/** Every installed app is signed; this one by a key of its own name. */
	private static void sign(String packageName) {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(packageName).signatures = new Signature[] {
				new Signature(packageName.getBytes()) };
	}

	/** The user uninstalls another app; the system tells the apps. */
	static void uninstall(String packageName) {
		shadowOf(app().getPackageManager()).deletePackage(packageName);
		tellApps(Intent.ACTION_PACKAGE_FULLY_REMOVED, packageName);
	}

	/**
	 * Delivers a package broadcast to the app's receivers as the system does (Robolectric drops the
	 * data scheme of manifest receivers, so that its own delivery would miss them).
	 */
	private static void tellApps(String action, String packageName) {
		Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
		for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
						.onReceive(app(), intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The other app's notification opens it, unless it says otherwise. */
	private static Notification opening(String packageName, int id, Notification notification) {
		if (notification.contentIntent == null) {
			notification.contentIntent = PendingIntent.getActivity(app(), id, new Intent(Intent.ACTION_MAIN)
					.setClassName(packageName, packageName + ".Main"), PendingIntent.FLAG_IMMUTABLE);
		}
		return notification;
	}

	/** Another app posts a notification; the listener hears of it when it is bound. */
	StatusBarNotification post(String packageName, int id, Notification notification) {
		int uid = install(packageName);
		opening(packageName, id, notification);
		StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null, uid,
				Process.myPid(), notification, Process.myUserHandle(), null, System.currentTimeMillis());
		mPosted.put(sbn.getKey(), sbn);
		NotificationListenerService listener = listener();
		if (listener != null) {
			shadowOf(listener).addActiveNotification(sbn);
			listener.onNotificationPosted(sbn);
		}
		return sbn;
	}

	/**
	 * Another app shows a notification on the watch alone (null: cancels it), calling the app's side
	 * notification service as that app.
	 */
	void side(String packageName, int id, Notification notification) throws RemoteException {
		int uid = install(packageName);
		Intent intent = new Intent("com.lge.wmanClients.notification.SideNotificationService").setPackage(app().getPackageName());
		ISideNotification side = ISideNotification.Stub.asInterface(binder(
				app().getPackageManager().resolveService(intent, 0).serviceInfo, intent));
		try {
			ShadowBinder.setCallingUid(uid);
			if (notification != null) {
				side.sendSideNotification(null, id, opening(packageName, id, notification));
			} else {
				side.cancel(null, id);
			}
		} finally {
			ShadowBinder.setCallingUid(Process.myUid());
		}
	}

	/** The other app cancels its notification. */
	void remove(String packageName, int id) {
		for (StatusBarNotification sbn : new ArrayList<>(mPosted.values())) {
			if (sbn.getPackageName().equals(packageName) && sbn.getId() == id && listener() != null) {
				listener().cancelNotification(sbn.getKey());
			}
		}
		listen();
	}
}
