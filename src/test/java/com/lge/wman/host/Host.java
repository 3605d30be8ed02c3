package com.lge.wman.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	public Host(PrintStream out) {
		mOut = out;
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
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
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top != null) {
				ShadowActivity.IntentForResult forResult;
				while ((forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
					mForResult.add(new Object[] { forResult.intent, forResult.requestCode, top });
				}
			}
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				startActivity(next);
				continue;
			}
			if (top != null && top.isFinishing()) {
				finishTop();
				continue;
			}
			return;
		}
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
			intent.setComponent(component);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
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
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(finished.getClass().getName())) {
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
		top().onBackPressed();
		idle();
	}

	/**
	 * Clicks the visible view showing the text: a button, a list row, a dialog's button or a menu item.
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
				if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
					list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
					return true;
				}
			}
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
				texts.add("- " + list.getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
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
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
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
	 * Runs one command: `am start|startservice|broadcast ...`, `tap TEXT`, `back`, `grant`.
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
			default:
				mOut.println("unknown command: " + words.get(0));
		}
		idle();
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
