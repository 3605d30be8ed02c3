package com.lge.wman.host;

import java.util.LinkedHashSet;

import java.time.Duration;


import com.lge.p2p.properties.Properties;

import android.widget.ImageView;

import android.view.Window;

import android.text.style.ClickableSpan;

import android.text.Spanned;

import android.telephony.TelephonyManager;

import android.content.pm.PackageInfo;

import android.compat.Compatibility;

import android.bluetooth.BluetoothAdapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.provider.MediaStore;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.webkit.WebView;

import android.app.Service;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.lge.p2p.PeerContextService;
import com.lge.swp.mashup.container.service.ILunaServiceRequest;
import com.lge.swp.mashup.container.service.ILunaServiceResponse;
import com.lge.swp.mashup.container.service.WebOSServiceRequest;

import com.lge.wman.api.impl.ServiceBridgeImpl;
import com.lge.wman.api.r1.Watch;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataEditor;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.view.KeyEvent;

import com.braroza.movieapp.service.provider.AccountConstant;
import com.lge.wmanClients.notification.api.MusicLinker;

import stubs.calendar.CalendarProvider;
import stubs.contacts.ContactsProvider;
import stubs.media.MediaProvider;
import stubs.movieapp.MovieApp;
import stubs.pushserver.PushServer;
import stubs.telephony.StandInTelephony;
import stubs.watch.StandInWatch;

/**
 * The app's host under Robolectric: it launches activities the way the system would (the front one
 * gets a new intent when it is single-top), delivers results, runs the looper, takes `am`-style
 * commands and prints what the app shows and does.
 */
public class Host {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<Object[]> mForResult = new ArrayList<>();
	private final PrintStream mOut;
	private int mToasts = 0;
	private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;
	private final List<Intent> mStarted = new ArrayList<>();
	private boolean mHome = false;
	private StandInWatch mWatch;
	private int mWatchLog = 0;
	private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
	private final Map<String, Integer> mLastStart = new LinkedHashMap<>();
	private final Services mSystem;
	/** the looper threads that hosts of earlier tests in this JVM saw */
	private static final java.util.Set<Looper> sSeenLoopers = new java.util.HashSet<>();
	private final java.util.Set<Looper> mEarlierLoopers = new java.util.HashSet<>(sSeenLoopers);
	private final List<String> mEvents = new ArrayList<>();
	private int mStartId = 1;
	private final Installer mInstaller = new Installer(this);
	/** the push server, which ends with the test's process */
	private static PushServer sPushServer;
	private int mPushServerLog = 0;
	/** the component that each running service plays, by its class */
	private final Map<String, ComponentName> mPlayed = new LinkedHashMap<>();
	private StandInTelephony mTelephony;
	private int mRingerMode = AudioManager.RINGER_MODE_NORMAL;

	public Host(PrintStream out) {
		mOut = out;
		// nor is a call, whatever an earlier test left
		ShadowCallTelephony.sTelephony = null;
		// no watch is in reach until attachWatch(), whatever an earlier test left
		ShadowLinkAdapter.sWatch = null;
		// each test's app is a new process: the looper threads that earlier tests' apps left end (the
		// framework's own writer of shared preferences stays, as the framework keeps it for good)
		for (Looper looper : mEarlierLoopers) {
			if (looper != Looper.getMainLooper() && !"queued-work-looper".equals(looper.getThread().getName())) {
				looper.quitSafely();
			}
		}
		// The app targets SDK 23: as on a device, clearing preferences tells their listeners of no
		// null key (a change enabled from SDK 30 on).
		final Compatibility.BehaviorChangeDelegate changes = Compatibility.getBehaviorChangeDelegate();
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			@Override
			public boolean isChangeEnabled(long changeId) {
				return changeId != CALLBACK_ON_CLEAR_CHANGE && changes.isChangeEnabled(changeId);
			}
		});
		ShadowWebEngine.reset();
		// a phone on the mobile network, whatever network an earlier test's phone lost
		shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
		// a phone with memory to spare, whose alarms go off as the app's clock reaches them
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1L << 30;
		memory.totalMem = 2L << 30;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowAlarmManager.setAutoSchedule(true);
		// an installed app is signed
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1 }) };
		mSystem = new Services(this);
		ShadowAppProcess.sHost = this::endProcess;
		Intent peerContext = new Intent("com.lge.wman.api.r1.WmanService").setPackage(app().getPackageName());
		bindable(peerContext, PeerContextService.class);
		// the phone's shared storage is mounted, and its public folders are in it
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
				android.os.Environment.getExternalStorageDirectory().toPath());
		// the phone plays any sound that the app gives it, as an hour long (a looping one does not come
		// round while the host runs: Robolectric's player would loop at once)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// the phone's own calendar and contacts
		Robolectric.setupContentProvider(CalendarProvider.class, android.provider.CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
		// the push server of an earlier test's app ends with its process
		if (sPushServer != null) {
			sPushServer.stop();
			sPushServer = null;
		}
	}

	/**
	 * The phone, set up and paired with the stand-in watch, links to it: Bluetooth is on, and the user
	 * taps Connect on the main screen.
	 */
	public StandInWatch connectWatch() {
		StandInWatch watch = attachWatch();
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		com.lge.p2p.properties.Properties.fromLocal(app()).edit().putBoolean("setup_complete", true)
				.putBoolean("qpair_on", true).commit();
		com.lge.p2p.properties.Properties.fromPeer(app()).edit().putString("bluetooth_address", StandInWatch.ADDRESS).commit();
		grant();
		launch();
		command(Arrays.asList("tap", "Connect"));
		return watch;
	}

	/**
	 * Copies the file onto the phone's shared storage, at the path in it.
	 */
	public java.io.File push(java.io.File file, String path) {
		java.io.File copy = new java.io.File(android.os.Environment.getExternalStorageDirectory(), path);
		copy.getParentFile().mkdirs();
		try {
			java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return copy;
	}

	/**
	 * Sends the broadcast as the system would: the manifest's receivers whose filters take data get it
	 * too (Robolectric registers those by their actions alone).
	 */
	void broadcast(final Intent intent) {
		app().sendBroadcast(intent);
		if (intent.getData() == null) {
			return;
		}
		for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (!app().getPackageName().equals(receiver.activityInfo.packageName)) {
				continue;
			}
			try {
				final android.content.BroadcastReceiver instance = (android.content.BroadcastReceiver) Class
						.forName(receiver.activityInfo.name).getConstructor().newInstance();
				new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						instance.onReceive(app(), intent);
					}
				});
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	void event(String event) {
		mEvents.add(event);
	}

	/**
	 * Binding the intent reaches the service (created on first use, as the system would).
	 */
	public void bindable(Intent intent, Class<? extends Service> type) {
		ServiceController<? extends Service> controller = service(type);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type),
				controller.get().onBind(intent));
	}

	ServiceController<? extends Service> service(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = mServices.get(type.getName());
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			mServices.put(type.getName(), controller);
		}
		return controller;
	}

	/**
	 * Runs the services that the app started, and ends those it stopped, as the system would.
	 */
	private boolean runServices() {
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ran = true;
			mEvents.add("service started: " + describe(intent));
			// an explicit intent reaches its component whatever its action
			Intent query = intent.getComponent() == null ? intent : new Intent().setComponent(intent.getComponent());
			ResolveInfo resolved = app().getPackageManager().resolveService(query, android.content.pm.PackageManager.GET_META_DATA);
			ServiceInfo info = resolved == null ? null : resolved.serviceInfo;
			// another app's service runs when a stand-in plays it
			String name = info == null ? null : app().getPackageName().equals(info.packageName) ? info.name
					: info.metaData == null ? null : info.metaData.getString(Installer.STAND_IN);
			if (name == null) {
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
				try {
					mLastStart.put(type.getName(), mStartId);
					mPlayed.put(type.getName(), new ComponentName(info.packageName, info.name));
					service(type).withIntent(intent).startCommand(0, mStartId++);
				} catch (ExitTrap.Exit exit) {
					mEvents.add(exit.getMessage());
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			ran = true;
			ResolveInfo resolved = app().getPackageManager().resolveService(intent, 0);
			ServiceController<? extends Service> controller = resolved == null ? null
					: mServices.remove(resolved.serviceInfo.name);
			if (controller != null) {
				controller.destroy();
			}
		}
		for (String name : new ArrayList<>(mServices.keySet())) {
			if (stopped(name) && !mSystem.isBound(name)) {
				mServices.remove(name).destroy();
				ran = true;
			}
		}
		// the system's list of running services, under the components that they play
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : mServices.keySet()) {
			ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
			service.service = mPlayed.containsKey(name) ? mPlayed.get(name) : new ComponentName(app(), name);
			running.add(service);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		return mSystem.listen() || ran;
	}

	/** Whether the service stopped itself after its last start. */
	private boolean stopped(String name) {
		org.robolectric.shadows.ShadowService service = shadowOf(mServices.get(name).get());
		return service.isStoppedBySelf() && (service.getStopSelfId() == 0 || Integer.valueOf(service.getStopSelfId()).equals(mLastStart.get(name)));
	}

	/** Whether a service is still at work on a thread of its own. */
	private boolean servicesBusy() {
		for (String name : mServices.keySet()) {
			if (mServices.get(name).get() instanceof android.app.IntentService && !stopped(name)) {
				return true;
			}
		}
		return false;
	}

	public Service runningService(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = mServices.get(type.getName());
		return controller == null ? null : controller.get();
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/**
	 * The stand-in watch, in reach of the phone's Bluetooth from now on.
	 */
	public StandInWatch attachWatch() {
		// the phone's Bluetooth is on
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		mWatch = new StandInWatch();
		ShadowLinkAdapter.sWatch = mWatch;
		return mWatch;
	}

	public StandInWatch watch() {
		return mWatch;
	}

	/**
	 * Waits until the app's loopers have been quiet for a while (the link works on threads of its own).
	 */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 10; i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			quiet = quiet() && !linkBusy() && !ShadowWebEngine.isLoading() && !servicesBusy() ? quiet + 1 : 0;
		}
		idle();
	}

	/**
	 * The main looper has nothing to run, the app's other looper threads wait for work and no
	 * background task runs.
	 */
	private boolean quiet() {
		if (((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return false;
		}
		for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
			sSeenLoopers.add(looper);
			boolean waiting = looper == Looper.getMainLooper() ? shadowOf(looper).isIdle() : mEarlierLoopers.contains(looper)
					|| !looper.getThread().isAlive() || (looper.getQueue().isIdle() && looper.getQueue().isPolling());
			if (!waiting) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the link's thread is at work, e.g. connecting to the watch.
	 */
	private static boolean linkBusy() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("p2p-link".equals(thread.getName()) && thread.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Settles until the condition holds, for at most ten seconds of waiting.
	 */
	public boolean settleUntil(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		settle();
		return condition.getAsBoolean();
	}

	/**
	 * Lets the given seconds of the app's clock pass, with what falls due in them.
	 */
	public void waitFor(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			settle();
		}
	}

	/**
	 * The state that setup with the stand-in watch leaves: the phone knows the watch and has the link
	 * on, and Bluetooth is on. The link connects once the app turns it on (Connect, or a start).
	 */
	public void pair() {
		Properties.fromLocal(app()).edit().putBoolean(Properties.SETUP_COMPLETE, true).putBoolean(Properties.QPAIR_ON, true).commit();
		Properties.fromPeer(app()).edit().putString(Properties.BLUETOOTH_ADDRESS, StandInWatch.ADDRESS)
				.putString(Properties.DEVICE_NAME, "W150").commit();
		BluetoothAdapter.getDefaultAdapter().enable();
		grant();
	}

	/**
	 * Launches the app as it is after setup with the watch (permissions granted), turns the link on
	 * as the user does (the app was created before the test could set it up), and waits until the
	 * link is up when the watch is in reach.
	 */
	public void launchPaired() {
		com.lge.p2p.properties.Properties.fromLocal(app()).edit().putBoolean("setup_complete", true).commit();
		// the first connected screen's questions were answered before
		com.lge.p2p.properties.Properties.setFirstCheckNotiAccess(app());
		com.lge.p2p.properties.Properties.setFirstCallBackupClient(app());
		com.lge.p2p.properties.Properties.fromPeer(app()).edit().putString("bluetooth_address", StandInWatch.ADDRESS)
				.putString("device_name", "W150").commit();
		grant();
		launch();
		de.greenrobot.event.EventBus.getDefault().post(new com.lge.p2p.events.PeerServiceEvent.QPairOnByUser());
		if (mWatch != null && mWatch.isPresent()) {
			settleUntil(() -> mWatch.isConnected());
		}
	}

	/**
	 * What the host did for the app since the last print: the services it started, and what other apps
	 * received from the app.
	 */
	public List<String> events() {
		return new ArrayList<>(mEvents);
	}

	/**
	 * The launcher icon: it starts the app, or brings its task back to the front after home().
	 */
	public void launch() {
		setFront(app().getApplicationInfo().processName);
		if (mHome && !mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).restart().resume();
		} else {
			startActivity(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		}
		mHome = false;
		idle();
	}

	/**
	 * The home key: the launcher comes to the front and the app's activity stops.
	 */
	public void home() {
		mHome = true;
		setFront("com.android.launcher");
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).pause().stop();
		}
		idle();
	}


	/**
	 * The running processes as the system lists them: the front one is the top one.
	 */
	private void setFront(String front) {
		listProcesses(app(), front, processes());
	}

	/**
	 * The app's running processes, by the names that the manifest gives them: its main process, and
	 * those of its activities and services.
	 */
	private java.util.Set<String> processes() {
		java.util.Set<String> names = new LinkedHashSet<>(Arrays.asList(app().getApplicationInfo().processName));
		for (ActivityController<? extends Activity> controller : mStack) {
			names.add(processOf(controller.get()));
		}
		for (String name : mServices.keySet()) {
			names.add(serviceProcess(name));
		}
		names.remove(null);
		return names;
	}

	/** The process that the manifest runs the app's activity in. */
	private String processOf(Activity activity) {
		try {
			return app().getPackageManager().getActivityInfo(activity.getComponentName(), 0).processName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The process that the manifest runs the running service in (null: another app plays it). */
	private String serviceProcess(String name) {
		ComponentName component = mPlayed.containsKey(name) ? mPlayed.get(name) : new ComponentName(app(), name);
		try {
			return app().getPackageName().equals(component.getPackageName())
					? app().getPackageManager().getServiceInfo(component, 0).processName : null;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A process of the app that ended itself goes with its state, as a new one would start: its
	 * services and, for the web-app container's, its singletons. The main process is the host's app,
	 * which runs on.
	 */
	private void endProcess(String process) {
		mEvents.add("process ended: " + process);
		if (process.equals(app().getApplicationInfo().processName)) {
			return;
		}
		for (String name : new ArrayList<>(mServices.keySet())) {
			if (process.equals(serviceProcess(name))) {
				mServices.remove(name);
				mPlayed.remove(name);
				mLastStart.remove(name);
			}
		}
		if (process.equals(serviceProcess(WebOSServiceRequest.class.getName()))) {
			HostApplication.newContainerProcess();
		}
	}

	/**
	 * The running processes as the system lists them: the front one first, then the app's (named by
	 * its manifest, of its package).
	 */
	static void listProcesses(Context context, String front, java.util.Set<String> own) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		java.util.Set<String> names = new LinkedHashSet<>(Arrays.asList(front));
		names.addAll(own);
		for (String name : names) {
			String[] packages = { own.contains(name) ? context.getPackageName() : name };
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), packages);
			process.importance = name.equals(front) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
			process.processState = name.equals(front) ? ActivityManager.PROCESS_STATE_TOP : ActivityManager.PROCESS_STATE_CACHED_ACTIVITY;
			processes.add(process);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/**
	 * Runs the main looper and whatever the app started, until nothing is left.
	 */
	public void idle() {
		for (int i = 0; i < 100; i++) {
			try {
				// the system's running task: the front activity's, else the home screen's
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = top() != null ? top().getComponentName() : new ComponentName("android", "Home");
				shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
				// and the system's running processes: the front activity's is the top one
				setFront(mHome || top() == null ? "com.android.launcher" : processOf(top()));
				shadowOf(Looper.getMainLooper()).idle();
			} catch (ExitTrap.Exit exit) {
				mEvents.add(exit.getMessage());
			}
			Activity top = top();
			if (top != null) {
				ShadowActivity.IntentForResult forResult;
				while ((forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
					if (forResult.requestCode >= 0) {
						mForResult.add(new Object[] { forResult.intent, forResult.requestCode, top });
					}
				}
			}
			if (runServices() || mInstaller.runDownloads()) {
				continue;
			}
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				try {
					startActivity(next);
				} catch (ExitTrap.Exit exit) {
					// the activity ended the app's process: its call ends, the host goes on
					mEvents.add(exit.getMessage());
				}
				continue;
			}
			if (top != null && top.isFinishing()) {
				finishTop();
				continue;
			}
			return;
		}
	}

	/**
	 * Every intent the app started an activity with, in order.
	 */
	public List<Intent> started() {
		return mStarted;
	}

	private void startActivity(Intent intent) {
		mStarted.add(intent);
		if (mInstaller.installs(intent)) {
			return;
		}
		ComponentName component = intent.getComponent();
		ActivityInfo info = null;
		if (component == null) {
			ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
			if (resolved == null || !app().getPackageName().equals(resolved.activityInfo.packageName)) {
				mOut.println("intent started: " + describe(intent));
				return;
			}
			info = resolved.activityInfo;
			component = new ComponentName(info.packageName, info.name);
		} else if (!app().getPackageName().equals(component.getPackageName())) {
			mOut.println("intent started: " + describe(intent));
			return;
		} else {
			try {
				info = app().getPackageManager().getActivityInfo(component, 0);
			} catch (Exception e) {
				mOut.println("intent started: " + describe(intent));
				return;
			}
		}
		Activity top = top();
		boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if (top != null && top.getClass().getName().equals(component.getClassName()) && singleTop) {
			mStack.get(mStack.size() - 1).newIntent(intent);
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = mStack.size() - 1; i >= 0; i--) {
				if (mStack.get(i).get().getClass().getName().equals(component.getClassName())) {
					while (mStack.size() > i + 1) {
						mStack.remove(mStack.size() - 1).pause().stop().destroy();
					}
					mStack.get(i).newIntent(intent).resume();
					return;
				}
			}
		}
		if (top != null) {
			mStack.get(mStack.size() - 1).pause();
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			// a copy: the caller's intent stays as it was started, for its result to find it
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(component));
			mStack.add(controller);
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finishTop() {
		ActivityController<? extends Activity> controller = mStack.remove(mStack.size() - 1);
		Activity finished = controller.get();
		try {
			// one that the home screen hid was paused and stopped then already
			androidx.test.runner.lifecycle.Stage stage = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
					.getLifecycleStageOf(finished);
			if (stage == androidx.test.runner.lifecycle.Stage.RESUMED) {
				controller.pause();
			}
			if (stage != androidx.test.runner.lifecycle.Stage.STOPPED) {
				controller.stop();
			}
			controller.destroy();
		} catch (ExitTrap.Exit exit) {
			// the activity ended the app's process as it went: its call ends, the host goes on
			mEvents.add(exit.getMessage());
		}
		for (Object[] request : new ArrayList<>(mForResult)) {
			Intent intent = (Intent) request[0];
			ResolveInfo resolved = intent.getComponent() != null ? null : app().getPackageManager().resolveActivity(intent, 0);
			String target = resolved != null ? resolved.activityInfo.name : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			if (finished.getClass().getName().equals(target)) {
				mForResult.remove(request);
				Activity caller = (Activity) request[2];
				try {
					shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
				} catch (NullPointerException e) {
					// started by another way than for a result
				}
			}
		}
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).resume();
		}
	}

	/**
	 * The back key goes down and up, as a user presses it: to a showing dialog first, else to the
	 * front activity.
	 */
	public void back() {
		Dialog dialog = shownDialog();
		Window.Callback window = dialog != null ? dialog : top();
		if (window == null) {
			mOut.println("no screen to go back from");
			return;
		}
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Clicks the visible view showing the text: a button, a list row (a setting by its title), a
	 * dialog's button or a menu item; a switch without a text by its id's name.
	 */
	public boolean tap(String text) {
		Dialog dialog = shownDialog();
		if (dialog != null && dialog instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
					button.performClick();
					idle();
					return true;
				}
			}
		}
		if (dialog != null && dialog.isShowing() && clickText(dialog.getWindow().getDecorView(), text)) {
			idle();
			return true;
		}
		if (top() != null && clickText(top().getWindow().getDecorView(), text)) {
			idle();
			return true;
		}
		for (MenuItem item : menu()) {
			if (text.contentEquals(item.getTitle())) {
				top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				idle();
				return true;
			}
		}
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (notification.contentIntent != null && (text.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
					|| text.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return send(notification.contentIntent);
			}
		}
		return tapAction(text);
	}

	/**
	 * A notification's action button, by its title.
	 */
	private boolean tapAction(String text) {
		for (Notification notification : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
				if (text.contentEquals(action.title)) {
					return send(action.actionIntent);
				}
			}
		}
		return false;
	}

	/**
	 * A notification's intent fires, as the user's tap sends it.
	 */
	private boolean send(android.app.PendingIntent intent) {
		try {
			intent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			return false;
		}
		idle();
		return true;
	}

	/**
	 * The visible items of the front activity's option menu, as its activity and fragments make and
	 * prepare it when the menu opens: the window makes the menu once (again after the app invalidates
	 * it) and prepares it at each opening.
	 */
	public List<MenuItem> menu() {
		List<MenuItem> items = new ArrayList<>();
		Activity top = top();
		if (top == null) {
			return items;
		}
		Object panel = ReflectionHelpers.callInstanceMethod(top.getWindow(), "getPanelState",
				ReflectionHelpers.ClassParameter.fromComponentLists(new Class<?>[] { int.class, boolean.class },
						new Object[] { Window.FEATURE_OPTIONS_PANEL, true }));
		ReflectionHelpers.setField(panel, "isPrepared", false);
		if ((boolean) ReflectionHelpers.callInstanceMethod(top.getWindow(), "preparePanel",
				ReflectionHelpers.ClassParameter.fromComponentLists(new Class<?>[] { panel.getClass(), KeyEvent.class },
						new Object[] { panel, null }))) {
			Menu menu = ReflectionHelpers.getField(panel, "menu");
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					items.add(menu.getItem(i));
				}
			}
		}
		return items;
	}

	/**
	 * The dialog showing over the front activity (one that an activity behind it shows is hidden).
	 */
	private Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context context = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == null || (context instanceof Activity && context != top()) ? null : dialog;
	}

	/**
	 * A list row as it shows: the item when it is text, else the texts of the row's view.
	 */
	private String rowText(AdapterView<?> list, int position) {
		Object item = list.getItemAtPosition(position);
		if (item instanceof CharSequence || list.getAdapter() == null) {
			return String.valueOf(item);
		}
		List<String> texts = new ArrayList<>();
		collect(list.getAdapter().getView(position, null, list), texts);
		return String.join(" ", texts);
	}

	private boolean clickText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (text.equals(rowText(list, i)) || ("[" + text + "]").equals(rowText(list, i))
						|| (item instanceof Preference && text.contentEquals(((Preference) item).getTitle()))) {
					list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
					return true;
				}
			}
		}
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned spanned = (Spanned) ((TextView) view).getText();
			for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
				if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
					link.onClick(view);
					return true;
				}
			}
		}
		if (view instanceof ImageView && view.isClickable() && text.contentEquals(view.getContentDescription())) {
			return view.performClick();
		}
		if (view instanceof TextView && (text.contentEquals(((TextView) view).getText()) || text.equals(unnamed(view)))) {
			View clickable = view;
			while (clickable != null && !clickable.hasOnClickListeners()) {
				clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
			}
			if (clickable != null) {
				return clickable.performClick();
			}
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The visible texts of the front activity and its dialog, in order.
	 */
	public List<String> screen() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		Dialog dialog = shownDialog();
		if (dialog != null) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			text = text != null && text.length() > 0 ? text : unnamed(view);
			if (text != null && text.length() > 0) {
				String state = view.isEnabled() ? "" : " (disabled)";
				if (view instanceof CompoundButton) {
					state += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
				}
				texts.add(text + state);
			}
		}
		// a list's row is a view of its own, with no window's content around it; its list takes the taps
		View content = view.getRootView().findViewById(android.R.id.content);
		if (view instanceof ImageView && view.getContentDescription() != null
				&& (content == null ? view.getRootView() : content).findViewById(view.getId()) == view) {
			texts.add("[" + view.getContentDescription() + "]" + (view.isClickable() || content == null ? "" : " (disabled)"));
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				texts.add("- " + (item instanceof Preference ? String.valueOf(item) : rowText(list, i)) + (item instanceof Preference && !(item instanceof PreferenceCategory)
						&& !((Preference) item).isEnabled() ? " (disabled)" : "")
						+ (item instanceof TwoStatePreference ? ((TwoStatePreference) item).isChecked() ? " [x]" : " [ ]" : ""));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** A switch or check box without a text goes by its id's name. */
	private String unnamed(View view) {
		return view instanceof CompoundButton && view.getId() != View.NO_ID ? app().getResources().getResourceEntryName(view.getId()) : null;
	}

	public List<String> notifications() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> result = new ArrayList<>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			result.add(describe(notification));
		}
		for (ServiceController<? extends Service> controller : mServices.values()) {
			Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
			if (foreground != null && !shadowOf(controller.get()).isForegroundStopped()) {
				result.add("(foreground) " + describe(foreground));
			}
		}
		return result;
	}

	static String describe(Notification notification) {
		StringBuilder line = new StringBuilder().append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
				.append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		if (notification.actions != null) {
			for (Notification.Action action : notification.actions) {
				line.append(" [").append(action.title).append(']');
			}
		}
		return line.toString();
	}

	/**
	 * Prints the front screen, a new toast, the notifications and the intents the app sent since the
	 * last print.
	 */
	public void print() {
		mOut.println("screen: " + (top() == null ? "(none)" : top().getClass().getSimpleName()) + (mHome ? " (behind the home screen)" : ""));
		for (MenuItem item : menu()) {
			mOut.println("  menu: " + item.getTitle());
		}
		for (String text : screen()) {
			mOut.println("  " + text);
		}
		List<android.widget.Toast> toasts = shadowOf(app()).getShownToasts();
		for (int i = mToasts; i < toasts.size(); i++) {
			mOut.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
		}
		mToasts = toasts.size();
		for (String notification : notifications()) {
			mOut.println("notification: " + notification);
		}
		List<String> log = mWatch == null ? new ArrayList<String>() : mWatch.getLog();
		for (int i = mWatchLog; i < log.size(); i++) {
			mOut.println("watch: " + log.get(i));
		}
		mWatchLog = log.size();
		List<String> served = sPushServer == null ? new ArrayList<String>() : sPushServer.getLog();
		for (int i = mPushServerLog; i < served.size(); i++) {
			mOut.println("push server: " + served.get(i));
		}
		mPushServerLog = served.size();
		mEvents.addAll(ShadowWebEngine.takeEvents());
		for (String event : mEvents) {
			mOut.println(event);
		}
		mEvents.clear();
		for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
			mOut.println("broadcast: " + describe(broadcast));
		}
		shadowOf(app()).clearBroadcastIntents();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) {
			if (key.getAction() == KeyEvent.ACTION_UP) {
				mOut.println("media key pressed: " + key.getKeyCode());
			}
		}
		shadowOf(audio).clearDispatchedMediaKeyEvents();
		if (audio.getRingerMode() != mRingerMode) {
			mRingerMode = audio.getRingerMode();
			mOut.println("ringer: " + new String[] { "silent", "vibrate", "normal" }[mRingerMode]);
		}
	}

	static String describe(Intent intent) {
		StringBuilder text = new StringBuilder();
		if (intent.getAction() != null) {
			text.append(intent.getAction());
		}
		if (intent.getComponent() != null) {
			text.append(" ").append(intent.getComponent().flattenToShortString());
		}
		if (intent.getData() != null) {
			text.append(" ").append(intent.getData());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				text.append(" ").append(key).append('=')
						.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return text.toString();
	}

	/**
	 * Runs one command given as a line of words (README lists the commands).
	 */
	public void run(String command) {
		List<String> words = new ArrayList<>(Arrays.asList(command.trim().split("\\s+")));
		words.remove("");
		command(words);
	}

	public void command(List<String> words) {
		try {
			run(words);
		} catch (ExitTrap.Exit exit) {
			ended(exit);
		}
	}

	/**
	 * The app ended its process: the call that ended it ends, and what the app had finished with a
	 * result shows it.
	 */
	private void ended(ExitTrap.Exit exit) {
		mOut.println(exit.getMessage());
		for (ActivityController<? extends Activity> controller : mStack) {
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				Intent result = shadowOf(activity).getResultIntent();
				mOut.println("result of " + activity.getClass().getSimpleName() + ": " + shadowOf(activity).getResultCode()
						+ (result == null ? "" : " " + describe(result).trim()));
			}
		}
		try {
			settle();
		} catch (ExitTrap.Exit again) {
			ended(again);
		}
	}

	private void run(List<String> words) {
		if (words.isEmpty()) {
			return;
		}
		switch (words.get(0)) {
			case "am":
				Intent intent = parseIntent(words.subList(2, words.size()));
				if ("start".equals(words.get(1))) {
					startActivity(intent);
				} else if ("startservice".equals(words.get(1))) {
					app().startService(intent);
				} else {
					broadcast(intent);
				}
				break;
			case "tap":
				String text = String.join(" ", words.subList(1, words.size()));
				if (!tap(text)) {
					mOut.println("nothing shows \"" + text + "\"");
				}
				break;
			case "back":
				back();
				break;
			case "grant":
				grant();
				break;
			case "watch":
				watchCommand(words.subList(1, words.size()));
				break;
			case "home":
				home();
				break;
			case "launch":
				launch();
				break;
			case "phone":
				phoneCommand(words.subList(1, words.size()));
				break;
			case "wait":
				waitFor(Integer.parseInt(words.get(1)));
				break;
			case "browse":
				browse();
				break;
			case "camera":
				if ("held".equals(words.get(1))) {
					com.lge.camera.app.CameraHost.PictureCamera.sHeldElsewhere = true;
				} else if (top() instanceof com.lge.camera.app.CameraActivity) {
					com.lge.camera.app.CameraHost.frame((com.lge.camera.app.CameraActivity) top());
				} else {
					mOut.println("no camera preview shows");
				}
				break;
			case "install":
				if (new File("stubs/stubs/" + words.get(1) + "/AndroidManifest.xml").exists()) {
					mInstaller.install(mInstaller.packageFile(words.get(1), words.size() > 2 ? words.get(2) : null));
				} else {
					Services.install(words.get(1));
				}
				break;
			case "uninstall":
				Services.uninstall(words.get(1));
				break;
			case "notification-access":
				mSystem.allowNotificationAccess();
				break;
			case "post":
				post(words);
				break;
			case "remove":
				mSystem.remove(words.get(1), Integer.parseInt(words.get(2)));
				break;
			case "side":
				side(words.get(1), Integer.parseInt(words.get(2)), words.size() < 4 ? null : notification(words.get(3), words.subList(4, words.size())));
				break;
			case "content":
				content(words.subList(1, words.size()));
				break;
			case "pref":
				android.content.SharedPreferences.Editor editor = app().getSharedPreferences(words.get(1), Context.MODE_PRIVATE).edit();
				if (words.get(3).matches("true|false")) {
					editor.putBoolean(words.get(2), Boolean.parseBoolean(words.get(3))).commit();
				} else {
					editor.putString(words.get(2), words.get(3)).commit();
				}
				break;
			case "push-server":
				pushServer();
				break;
			case "media":
				for (String path : words.subList(1, words.size())) {
					addMedia(path);
				}
				break;
			case "js":
				script(words.get(1), words.get(2), words.subList(3, words.size()));
				break;
			case "luna":
				luna(words.subList(1, words.size()));
				break;
			case "movieapp":
				movieAppCommand(words.subList(1, words.size()));
				break;
			case "player":
				playerCommand(words.subList(1, words.size()));
				break;
			case "push":
				if (words.get(1).startsWith("/sdcard/")) {
					push(words.get(1), String.join(" ", words.subList(2, words.size())));
				} else {
					push(new java.io.File(words.get(1)), words.get(2));
				}
				break;
			default:
				mOut.println("unknown command: " + words.get(0));
		}
		settle();
	}

	/**
	 * The user in the installed movie app: signin ID IPIN, signout, book MOVIE THEATER SEAT, cancel
	 * BOOKING_NO.
	 */
	private void movieAppCommand(List<String> words) {
		android.content.ContentProviderClient client = app().getContentResolver().acquireContentProviderClient(AccountConstant.AUTHORITY_CGV_SERVICE);
		MovieApp movieApp = (MovieApp) client.getLocalContentProvider();
		client.close();
		switch (words.get(0)) {
			case "signin":
				movieApp.signIn(words.get(1), words.get(2));
				break;
			case "signout":
				movieApp.signOut();
				break;
			case "book":
				String bookingNo = movieApp.book(words.get(1), words.get(2), words.get(3));
				mOut.println(bookingNo == null ? "booking refused: no one is signed in" : "booking " + bookingNo);
				break;
			case "cancel":
				if (!movieApp.cancel(words.get(1))) {
					mOut.println("cancel refused: no one is signed in");
				}
				break;
			default:
				mOut.println("unknown movieapp command: " + words.get(0));
		}
	}

	/**
	 * The phone's music player as the system's remote controller reports it to the notification
	 * module, which hands it to the music side (MusicLinker): playing|paused|stopped [TITLE ARTIST,
	 * with a blue square of album art], or gone.
	 */
	private void playerCommand(List<String> words) {
		MusicLinker player = MusicLinker.getInstance();
		if ("gone".equals(words.get(0))) {
			player.onClientChange(app(), true);
			return;
		}
		if (words.size() > 2) {
			Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			art.eraseColor(Color.BLUE);
			RemoteController.OnClientUpdateListener none = (RemoteController.OnClientUpdateListener) java.lang.reflect.Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] { RemoteController.OnClientUpdateListener.class }, (proxy, method, args) -> null);
			RemoteController.MetadataEditor metadata = new RemoteController(app(), none).editMetadata();
			metadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, words.get(1))
					.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, words.get(2))
					.putBitmap(MediaMetadataEditor.BITMAP_KEY_ARTWORK, art);
			player.onClientMetadataUpdate(app(), metadata);
		}
		player.onClientPlaybackStateUpdate(app(), Arrays.asList("", "stopped", "paused", "playing").indexOf(words.get(0)));
	}

	/**
	 * The browser opens the last web page that the app started and follows it to where it leads.
	 */
	private void browse() {
		for (int i = mStarted.size() - 1; i >= 0; i--) {
			Intent page = mStarted.get(i);
			if (Intent.ACTION_VIEW.equals(page.getAction()) && page.getDataString() != null && page.getDataString().startsWith("http")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, com.lge.wlgaccount.AccountHost.browse(page.getDataString())));
				} catch (Exception e) {
					mOut.println("the page did not open: " + e);
				}
				return;
			}
		}
		mOut.println("no web page was opened");
	}

	/**
	 * The phone's own state: operator NAME, install PACKAGE VERSION_CODE, setting APP KEY VALUE (a
	 * local property written through the property provider, as the clients write them); its call:
	 * ring NUMBER (a call comes in), answer (the user answers it on the phone), end (it ends);
	 * offline (it loses its network); its storage's free space: storage KB.
	 */
	private void phoneCommand(List<String> words) {
		switch (words.get(0)) {
			case "operator":
				shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
						.setNetworkOperatorName(String.join(" ", words.subList(1, words.size())));
				break;
			case "install":
				PackageInfo info = new PackageInfo();
				info.packageName = words.get(1);
				info.versionCode = Integer.parseInt(words.get(2));
				shadowOf(app().getPackageManager()).installPackage(info);
				break;
			case "setting":
				ContentValues values = new ContentValues();
				String value = words.get(3);
				if ("true".equals(value) || "false".equals(value)) {
					values.put(words.get(2), Boolean.parseBoolean(value));
				} else {
					values.put(words.get(2), value);
				}
				app().getContentResolver().update(Uri.parse("content://com.lge.wman.property/local/" + words.get(1) + "/" + words.get(2)), values, null, null);
				break;
			case "ring":
				telephony().ring(words.get(1));
				break;
			case "answer":
				telephony().answerRingingCall();
				break;
			case "end":
				telephony().endCall();
				break;
			case "offline":
				shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
				break;
			case "storage":
				com.lge.camera.app.CameraHost.setFreeBlocks(Integer.parseInt(words.get(1)) / 4);
				break;
			default:
				mOut.println("unknown phone command: " + words.get(0));
		}
	}

	/** The phone's telephony, from its first call on: a call's state reaches the app's listeners. */
	private StandInTelephony telephony() {
		if (mTelephony == null) {
			final TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
			mTelephony = new StandInTelephony(app(), (state, number) -> {
				mEvents.add("phone: call " + new String[] { "idle", "ringing", "off hook" }[state] + (number == null ? "" : " " + number));
				shadowOf(telephony).setCallState(state, number);
			});
			ShadowCallTelephony.sTelephony = mTelephony;
		}
		return mTelephony;
	}

	/**
	 * What a page's script does: calls a method of a JavaScript bridge of the front web view.
	 */
	private void script(String name, String method, List<String> args) {
		WebView view = top() == null ? null : findWebView(top().getWindow().getDecorView());
		Object bridge = view == null ? null : shadowOf(view).getJavascriptInterface(name);
		for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					Class<?> type = m.getParameterTypes()[i];
					values[i] = type == boolean.class ? Boolean.valueOf(args.get(i)) : type == int.class ? Integer.valueOf(args.get(i)) : args.get(i);
				}
				try {
					mEvents.add("js " + name + "." + method + " -> " + m.invoke(bridge, values));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				return;
			}
		}
		mOut.println("no web page has " + name + "." + method);
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Another app's luna call (URL METHOD [PARAMS], or cancel ID) through the web-app container's
	 * service; the answers are printed as they come.
	 */
	private void luna(List<String> words) {
		Intent intent = new Intent().setClassName(app(), WebOSServiceRequest.class.getName());
		ILunaServiceRequest request = ILunaServiceRequest.Stub.asInterface(service(WebOSServiceRequest.class).get().onBind(intent));
		final Handler main = new Handler(Looper.getMainLooper());
		try {
			if ("cancel".equals(words.get(0))) {
				request.cancel(words.get(1));
				return;
			}
			String params = words.size() > 2 ? String.join(" ", words.subList(2, words.size())) : null;
			mEvents.add("luna request " + request.serviceRequest(words.get(0), words.get(1), params, new ILunaServiceResponse.Stub() {
				@Override
				public void onResponse(String id, String response, boolean subscribed) {
					main.post(() -> mEvents.add("luna answer " + id + ": " + response));
				}
			}));
		} catch (RemoteException e) {
			mEvents.add("luna refused: " + e.getMessage());
		}
	}

	/**
	 * Puts a text file on the phone's shared storage, /sdcard/..., as adb push does.
	 */
	private void push(String path, String text) {
		if (!path.startsWith("/sdcard/")) {
			mOut.println("push takes a /sdcard/ path");
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length()));
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The stand-in watch's own commands: in-reach, away, disconnect, property APP KEY VALUE,
	 * message APP KEY=VALUE... (KEY:int=, KEY:long= for numbers, KEY:bool=, KEY[]=A,B for a string array), notification open|action N|
	 * reply TEXT|dismiss|unread, setting KEY VALUE, storage KB, usb on|off, request-disconnect
	 * [reset], version N, refuse, hold|release (its user gets to the phone's service calls later),
	 * pause N (it stops reading after N more file segments) and resume.
	 */
	private void watchCommand(List<String> words) {
		if (mWatch == null) {
			attachWatch();
		}
		switch (words.get(0)) {
			case "in-reach":
				mWatch.setPresent(true);
				break;
			case "away":
				mWatch.setPresent(false);
				break;
			case "disconnect":
				mWatch.disconnect();
				break;
			case "property":
				mWatch.setProperty(words.get(1), words.get(2), words.get(3));
				break;
			case "message":
				Map<String, Object> extras = new LinkedHashMap<>();
				for (String pair : words.subList(2, words.size())) {
					String key = pair.substring(0, pair.indexOf('='));
					String value = pair.substring(pair.indexOf('=') + 1);
					extras.put(key.replaceFirst(":.*", ""), key.endsWith(":int") ? (Object) Integer.valueOf(value)
							: key.endsWith(":long") ? (Object) Long.valueOf(value)
							: key.endsWith(":bool") ? (Object) Boolean.valueOf(value) : value);
				}
				mWatch.sendMessage(words.get(1), extras);
				break;
			case "notification":
				mWatch.answerNotification(words.get(1), words.size() > 2 ? String.join(" ", words.subList(2, words.size())) : null);
				break;
			case "setting":
				mWatch.setSystemSetting(words.get(1), words.get(2).matches("true|false") ? (Object) Boolean.valueOf(words.get(2)) : words.get(2));
				break;
			case "storage":
				mWatch.setStorageSize(Integer.parseInt(words.get(1)));
				break;
			case "usb":
				mWatch.setUsbMassStorage("on".equals(words.get(1)));
				break;
			case "request-disconnect":
				mWatch.requestDisconnect(words.size() > 1 && "reset".equals(words.get(1)));
				break;
			case "version":
				mWatch.setCriticalUpdateVersion(words.get(1));
				break;
			case "refuse":
				mWatch.setRefuse(true);
				break;
			case "hold":
			case "release":
				mWatch.setHeld("hold".equals(words.get(0)));
				break;
			case "pause":
				mWatch.pauseAfterSegments(Integer.parseInt(words.get(1)));
				break;
			case "resume":
				mWatch.resume();
				break;
			default:
				mOut.println("unknown watch command: " + words.get(0));
		}
	}

	/**
	 * The device shell's `content insert --uri URI --bind COLUMN:TYPE:VALUE ...` (types s, i, l, b):
	 * the phone's own data, such as contacts and calendar events; `content query --uri URI`.
	 */
	private void content(List<String> args) {
		Uri uri = null;
		ContentValues values = new ContentValues();
		for (int i = 1; i < args.size(); i++) {
			if ("--uri".equals(args.get(i))) {
				uri = Uri.parse(args.get(++i));
			} else if ("--bind".equals(args.get(i))) {
				String[] bind = args.get(++i).split(":", 3);
				switch (bind[1]) {
					case "i":
						values.put(bind[0], Integer.parseInt(bind[2]));
						break;
					case "l":
						values.put(bind[0], Long.parseLong(bind[2]));
						break;
					case "b":
						values.put(bind[0], Boolean.parseBoolean(bind[2]));
						break;
					default:
						values.put(bind[0], bind[2]);
				}
			}
		}
		if ("query".equals(args.get(0))) {
			query(uri);
			return;
		}
		mOut.println("inserted: " + app().getContentResolver().insert(uri, values));
	}

	/**
	 * The device shell's `content query --uri URI`: the rows, a blob column as the object it holds.
	 */
	private void query(Uri uri) {
		try (android.database.Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
			if (cursor == null || !cursor.moveToFirst()) {
				mOut.println("No result found.");
				return;
			}
			do {
				List<String> row = new ArrayList<>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.add(cursor.getColumnName(i) + "=" + (cursor.getType(i) == android.database.Cursor.FIELD_TYPE_BLOB
							? com.lge.lib.util.ArrayUtil.toObject(cursor.getBlob(i)) : cursor.getString(i)));
				}
				mOut.println("Row: " + cursor.getPosition() + " " + String.join(", ", row));
			} while (cursor.moveToNext());
		}
	}

	/**
	 * The stand-in push server on this machine, which the cloud link's setting points at.
	 */
	public PushServer pushServer() {
		if (sPushServer == null) {
			try {
				sPushServer = new PushServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			app().getSharedPreferences("CMSPairingInfo", Context.MODE_PRIVATE).edit().putString("serverUrl", sPushServer.url()).commit();
		}
		return sPushServer;
	}

	/** The latest intent the app broadcast with this action, or null. */
	public Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(broadcast.getAction())) {
				last = broadcast;
			}
		}
		return last;
	}

	private Notification notification(String title, List<String> text) {
		return new Notification.Builder(app()).setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title)
				.setContentText(String.join(" ", text)).build();
	}

	/**
	 * The start's `post PACKAGE ID TITLE TEXT [--action TITLE|--reply TITLE]...`: the app's actions follow the
	 * text; a reply action takes the user's answer through a remote input and is the watch's wearable
	 * action too, as messaging apps post them. What the app receives when one fires is printed.
	 */
	private void post(List<String> words) {
		String packageName = words.get(1);
		int id = Integer.parseInt(words.get(2));
		int end = 4;
		while (end < words.size() && !words.get(end).startsWith("--")) {
			end++;
		}
		Notification.Builder builder = Notification.Builder.recoverBuilder(app(), notification(words.get(3), words.subList(4, end)));
		Notification.WearableExtender wearable = new Notification.WearableExtender();
		for (int i = end; i + 1 < words.size(); i += 2) {
			Intent intent = new Intent(packageName + "." + words.get(i + 1).toUpperCase(java.util.Locale.ROOT)).putExtra("id", id);
			Notification.Action.Builder action = new Notification.Action.Builder(android.R.drawable.sym_def_app_icon, words.get(i + 1),
					android.app.PendingIntent.getBroadcast(app(), id, intent,
							android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT));
			if ("--reply".equals(words.get(i))) {
				action.addRemoteInput(new android.app.RemoteInput.Builder("reply").setLabel(words.get(i + 1)).build());
				wearable.addAction(action.build());
			}
			builder.addAction(action.build());
			if (!shadowOf(app()).hasReceiverForIntent(intent)) {
				app().registerReceiver(new android.content.BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent received) {
						android.os.Bundle reply = android.app.RemoteInput.getResultsFromIntent(received);
						mEvents.add(packageName + " receives: " + describe(received).trim()
								+ (reply == null ? "" : " with the reply \"" + reply.getCharSequence("reply") + "\""));
					}
				}, new android.content.IntentFilter(intent.getAction()), Context.RECEIVER_EXPORTED);
			}
		}
		post(packageName, id, builder.extend(wearable).build());
	}

	/**
	 * Another app posts a notification (the app's listener hears of it once notification access is
	 * allowed).
	 */
	public StatusBarNotification post(String packageName, int id, Notification notification) {
		return mSystem.post(packageName, id, notification);
	}

	/**
	 * Another app shows a notification on the watch alone, through the app's side notification
	 * service; null cancels it.
	 */
	public void side(String packageName, int id, Notification notification) {
		try {
			mSystem.side(packageName, id, notification);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's notification listener, bound while notification access is allowed; else null. */
	public NotificationListenerService listener() {
		return mSystem.listener();
	}

	/**
	 * A picture (.jpg, .png) or song of the user's, at a path under external storage: the file is
	 * written and added to the media store.
	 */
	public File addMedia(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[2048 + path.length()]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		app().getContentResolver().insert(path.matches(".*\\.(jpg|png)") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/**
	 * The user allows every permission the app asks for, and answers the screen's pending request.
	 */
	public void grant() {
		shadowOf(app()).grantPermissions(permissions());
		ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
		if (request != null) {
			int[] results = new int[request.requestedPermissions.length];
			top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		idle();
	}

	private String[] permissions() {
		try {
			return app().getPackageManager().getPackageInfo(app().getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (Exception e) {
			return new String[0];
		}
	}

	static Intent parseIntent(List<String> args) {
		Intent intent = new Intent();
		for (int i = 0; i < args.size(); i++) {
			String option = args.get(i);
			switch (option) {
				case "-a":
					intent.setAction(args.get(++i));
					break;
				case "-n":
					String name = args.get(++i);
					ComponentName component = ComponentName.unflattenFromString(name);
					intent.setComponent(component);
					break;
				case "-d":
					intent.setData(Uri.parse(args.get(++i)));
					break;
				case "-e":
				case "--es":
					intent.putExtra(args.get(++i), args.get(++i));
					break;
				case "--ei":
					intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i)));
					break;
				case "--ez":
					intent.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i)));
					break;
				case "--esa":
					intent.putExtra(args.get(++i), args.get(++i).split(","));
					break;
				case "-p":
					intent.setPackage(args.get(++i));
					break;
				case "-f":
					intent.setFlags(Integer.decode(args.get(++i)));
					break;
				default:
					throw new IllegalArgumentException("unknown am option " + option);
			}
		}
		return intent;
	}
}
