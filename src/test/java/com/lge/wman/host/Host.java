package com.lge.wman.host;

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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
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

import com.lge.wman.api.impl.ServiceBridgeImpl;
import com.lge.wman.api.r1.Watch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.media.MediaStoreProvider;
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
	private StandInWatch mWatch;
	private int mWatchLog = 0;
	private final Services mServices;

	public Host(PrintStream out) {
		mOut = out;
		ShadowLinkAdapter.sWatch = null; // no watch in reach until one is attached
		forgetFormerProcess();
		mServices = new Services();
		// the phone plays any sound that the app gives it, as an hour long (a looping one does not come
		// round while the host runs: Robolectric's player would loop at once)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/**
	 * Each test's app is a new process, but Robolectric keeps the statics of the last: the luna
	 * bridge would wait for answers on the former app's receiver.
	 */
	private static void forgetFormerProcess() {
		try {
			Field receiver = ServiceBridgeImpl.class.getDeclaredField("mWR");
			receiver.setAccessible(true);
			receiver.set(Watch.PalmServiceBridge, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
		mWatch = new StandInWatch();
		ShadowLinkAdapter.sWatch = mWatch;
		return mWatch;
	}

	public StandInWatch watch() {
		return mWatch;
	}

	/**
	 * Waits until the link's threads and the main looper have been quiet for a while.
	 */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 6; i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !mServices.busy() ? quiet + 1 : 0;
		}
		idle();
	}

	public void launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		startActivity(intent);
		idle();
	}

	/**
	 * Runs the main looper and whatever the app started, until nothing is left.
	 */
	public void idle() {
		for (int i = 0; i < 100; i++) {
			try {
				if (!step()) {
					return;
				}
			} catch (ExitTrap.Exit e) {
				mOut.println("process: " + e.getMessage());
			}
		}
	}

	private boolean step() {
		// the system's running task: the front activity's, else the home screen's
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top() != null ? top().getComponentName() : new ComponentName("android", "Home");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		shadowOf(Looper.getMainLooper()).idle();
		if (mServices.run()) {
			return true;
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
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next != null) {
			startActivity(next);
			return true;
		}
		if (top != null && top.isFinishing()) {
			finishTop();
			return true;
		}
		return false;
	}

	private void startActivity(Intent intent) {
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
		controller.pause().stop().destroy();
		for (Object[] request : new ArrayList<>(mForResult)) {
			Intent intent = (Intent) request[0];
			ResolveInfo resolved = intent.getComponent() != null ? null : app().getPackageManager().resolveActivity(intent, 0);
			String target = resolved != null ? resolved.activityInfo.name : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			if (finished.getClass().getName().equals(target)) {
				mForResult.remove(request);
				Activity caller = (Activity) request[2];
				shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			}
		}
		if (!mStack.isEmpty()) {
			mStack.get(mStack.size() - 1).resume();
		}
	}

	public void back() {
		if (top() == null) {
			mOut.println("no screen to go back from");
			return;
		}
		top().onBackPressed();
		idle();
	}

	/**
	 * Clicks the visible view showing the text: a button, a list row (a setting by its title), a
	 * dialog's button or a menu item; a switch without a text by its id's name.
	 */
	public boolean tap(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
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
		Menu menu = top() == null ? null : shadowOf(top()).getOptionsMenu();
		if (menu == null && top() != null) {
			top().openOptionsMenu();
			menu = shadowOf(top()).getOptionsMenu();
		}
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && text.contentEquals(item.getTitle())) {
				top().onOptionsItemSelected(item);
				idle();
				return true;
			}
		}
		return false;
	}

	private boolean clickText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (text.equals(String.valueOf(item)) || (item instanceof Preference && text.contentEquals(((Preference) item).getTitle()))) {
					list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
					return true;
				}
			}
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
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
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				texts.add("- " + item + (item instanceof Preference && !(item instanceof PreferenceCategory)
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
			StringBuilder line = new StringBuilder().append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
					.append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			if (notification.actions != null) {
				for (Notification.Action action : notification.actions) {
					line.append(" [").append(action.title).append(']');
				}
			}
			result.add(line.toString());
		}
		return result;
	}

	/**
	 * Prints the front screen, a new toast, the notifications and the intents the app sent since the
	 * last print.
	 */
	public void print() {
		mOut.println("screen: " + (top() == null ? "(none)" : top().getClass().getSimpleName()));
		for (String text : screen()) {
			mOut.println("  " + text);
		}
		List<android.widget.Toast> toasts = shadowOf(app()).getShownToasts();
		for (int i = mToasts; i < toasts.size(); i++) {
			mOut.println("toast: " + ShadowToast.getTextOfLatestToast());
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
		for (Intent service : mServices.takeStarts()) {
			mOut.println("service started: " + describe(service));
		}
		for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
			mOut.println("broadcast: " + describe(broadcast));
		}
		shadowOf(app()).clearBroadcastIntents();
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
	 * Runs one command: `am start|startservice|broadcast ...`, `tap TEXT`, `back`, `grant`,
	 * `notification-access`, `post PACKAGE ID TITLE TEXT`, `remove PACKAGE ID`, `side PACKAGE ID [TITLE TEXT]`, `install PACKAGE`, `uninstall PACKAGE`,
	 * `media PATH...`.
	 */
	public void command(List<String> words) {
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
					app().sendBroadcast(intent);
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
			case "notification-access":
				mServices.allowNotificationAccess();
				break;
			case "post":
				post(words.get(1), Integer.parseInt(words.get(2)), notification(words.get(3), words.subList(4, words.size())));
				break;
			case "remove":
				mServices.remove(words.get(1), Integer.parseInt(words.get(2)));
				break;
			case "side":
				side(words.get(1), Integer.parseInt(words.get(2)), words.size() < 4 ? null : notification(words.get(3), words.subList(4, words.size())));
				break;
			case "install":
				Services.install(words.get(1));
				break;
			case "uninstall":
				Services.uninstall(words.get(1));
				break;
			case "media":
				for (String path : words.subList(1, words.size())) {
					addMedia(path);
				}
				break;
			default:
				mOut.println("unknown command: " + words.get(0));
		}
		settle();
	}

	/**
	 * The stand-in watch's own commands: in-reach, away, disconnect, property APP KEY VALUE,
	 * message APP KEY=VALUE... (KEY:int=, KEY:long= for numbers), notification open|action N|
	 * reply TEXT|dismiss|unread, setting KEY VALUE, storage KB, usb on|off, request-disconnect
	 * [reset], version N, refuse.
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
							: key.endsWith(":long") ? (Object) Long.valueOf(value) : value);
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
			default:
				mOut.println("unknown watch command: " + words.get(0));
		}
	}

	private Notification notification(String title, List<String> text) {
		return new Notification.Builder(app()).setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title)
				.setContentText(String.join(" ", text)).build();
	}

	/**
	 * Another app posts a notification (the app's listener hears of it once notification access is
	 * allowed).
	 */
	public StatusBarNotification post(String packageName, int id, Notification notification) {
		return mServices.post(packageName, id, notification);
	}

	/**
	 * Another app shows a notification on the watch alone, through the app's side notification
	 * service; null cancels it.
	 */
	public void side(String packageName, int id, Notification notification) {
		try {
			mServices.side(packageName, id, notification);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's notification listener, bound while notification access is allowed; else null. */
	public NotificationListenerService listener() {
		return mServices.listener();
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
