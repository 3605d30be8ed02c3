/*
 * Builds the notification settings list and keeps it in step with an action-bar switch. onCreate
 * loads the XML preferences into the "notification_pref" file and fills the main category from
 * AppsList's package table. It then starts a daemon thread that finds launcher apps and posts
 * their checkboxes, led by a select-all box, into the others category on the UI thread. The switch
 * enables or disables the screen through updateScreen and saves its state. Turning it on without
 * notification listener access opens a dialog leading to system settings, and onResume forces it
 * off if that access is gone.
 */
package com.lge.wmanClients.notification.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.lge.wmanClients.notification.R;
import com.lge.wmanClients.notification.api.Eula;
import com.lge.wmanClients.notification.api.NotificationLinker;
import com.lge.wmanClients.notification.applicationList.AppsList;
import com.lge.wmanClients.notification.utils.DialogUtils;
import com.lge.wmanClients.notification.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationPreferenceFragment extends PreferenceFragment
		implements CompoundButton.OnCheckedChangeListener {

	private CheckBoxPreference mCloudLinkCheckBoxPref;
	/**
	 * Fills the others category in the background; interrupted and dropped in onDestroy if still
	 * running.
	 */
	private Thread mSubThread;
	private Activity mActivity;
	/**
	 * Null until onCreateOptionsMenu runs, so the checks in onResume cover a resume before the
	 * menu exists.
	 */
	private Switch mNotificationSwitch;
	private PreferenceCategory mMainHeader;
	private PreferenceCategory mSubHeader;
	private ListPreference mListPref;
	private CheckBoxPreference mCloudCheckBoxPref;
	private CheckBoxPreference mInComingCallPref;
	private CheckBoxPreference mSelectAllNotificationPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();

		// Paired with NotificationLinker.EULA.finish() in onDestroy.
		NotificationLinker.EULA.initLinkerAndEulaAgreement(mActivity);

		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.wm_notification_title);

		setHasOptionsMenu(true);
		// Must come before setupPreferencesScreen, whose findPreference lookups need the XML
		// hierarchy loaded.
		makeNotificationPreference();
		setupPreferencesScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			lv.setPadding(0, 0, 0, 0);
		}
		return view;
	}

	@Override
	public void onResume() {
		checkOneNumberList();
		super.onResume();
		// The direct call disables the screen and saves the off state even when setChecked fires
		// no change event, for instance when the switch was already off.
		if (!Utils.COMMON.isNotificationListenerOn(mActivity)&&mNotificationSwitch!=null) {
			mNotificationSwitch.setChecked(false);
			onCheckedChanged(null, false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_activity_actions, menu);
		mNotificationSwitch = (Switch) menu.findItem(R.id.action_switch)
				.getActionView().findViewById(R.id.layout_switch);
		if (mNotificationSwitch != null) {
			boolean isOn = Utils.PREFERENCE.getNotificationSwitch(mActivity);
			// A saved "on" counts only while listener access is still granted.
			if (isOn)
				isOn = Utils.COMMON.isNotificationListenerOn(mActivity);
			mNotificationSwitch.setChecked(isOn);
			// Called by hand before the listener is attached, so the screen and stored values
			// match the switch from the start without relying on the setChecked above.
			onCheckedChanged(null, isOn);
			mNotificationSwitch.setOnCheckedChangeListener(this);
			mNotificationSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// finish linker and eula agreement
		NotificationLinker.EULA.finish();
		// Interrupting does not wait for the thread; entries it already posted may still reach the
		// UI thread.
		if (mSubThread != null && mSubThread.isAlive()) {
			mSubThread.interrupt();
			mSubThread = null;
		}
		super.onDestroy();
	}

	private void setupPreferencesScreen() {
		setupMainGuide();
		setupCloudCheckBox();
		setupMainPreferenceCategory();
		setupIncomingCallCheckBox();
		// Looked up here, on the UI thread, so the switch finds the category from the start. The
		// thread only posts its entries to it.
		mSubHeader = (PreferenceCategory) findPreference("notification_category_others");
		mSubThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setupOthersPreferenceCategory();
			}
		});
		// As a daemon, the thread does not keep the process alive.
		mSubThread.setDaemon(true);
		mSubThread.start();
	}

	private void makeNotificationPreference() {
		PreferenceManager preferenceManager = this.getPreferenceManager();
		// The name is set before addPreferencesFromResource, so the XML defaults are stored in
		// this file.
		preferenceManager.setSharedPreferencesName("notification_pref");
		preferenceManager.setSharedPreferencesMode(4);
		addPreferencesFromResource(R.xml.pref_general);
	}

	private void setupMainGuide() {
		mListPref = (ListPreference) findPreference("notification_information");
		mCloudLinkCheckBoxPref = (CheckBoxPreference) findPreference("notification_limit_checkbox");
	}

	private void setupCloudCheckBox() {
		mCloudCheckBoxPref = (CheckBoxPreference) findPreference("notification_cloud_checkbox");
		mCloudCheckBoxPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preferece,
							Object newValue) {
						// Turning the box on without EULA agreement is refused: returning false
						// keeps it unchecked and the EULA application starts. Only its acceptance
						// callback checks the box and stores true. For example, not agreed,
						// unchecked and newValue true gives false. Any other change is stored and
						// accepted.
						boolean isEulaAgreed = NotificationLinker.EULA.getEulaAgreement();
						if (!isEulaAgreed
								&& !mCloudCheckBoxPref.isChecked()
								&& ((Boolean) newValue).booleanValue()) {
							NotificationLinker.EULA.startEulaApplication(new Eula.EulaCallback() {
								@Override
								public void eulaAgreementAccepted() {
									mCloudCheckBoxPref.setChecked(true);
									Utils.PREFERENCE.setLocalPreference(mActivity, "wm/notification_cloud_checkbox", true);
								}
							});
							return false;
						}
						Utils.PREFERENCE.setLocalPreference(mActivity, "wm/notification_cloud_checkbox", ((Boolean)newValue).booleanValue());
						return true;
					}
				});
	}

	private void setupIncomingCallCheckBox() {
		mInComingCallPref = (CheckBoxPreference) findPreference("com.lge.app.calllink");
		mInComingCallPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preferece,
					Object newValue) {

				// The new value is mirrored under "wm/com.lge.app.calllink" and always accepted.
				Utils.PREFERENCE.setLocalPreference(mActivity,
						"wm/com.lge.app.calllink", (Boolean) newValue);

				return true;
			}
		});
	}

	private void setupMainPreferenceCategory() {
		mMainHeader = (PreferenceCategory) findPreference("notification_category_main");
		// Rows whose package is not installed give null and are left out.
		String[][] temp = updateMainList();
		for (int i = 0; i < temp.length; i++) {
			CheckBoxPreference cbPref = getCheckBoxPreference(temp[i]);
			if (cbPref != null) {
				mMainHeader.addPreference(cbPref);
			}
		}
	}

	/**
	 * Returns the static AppsList.sMainPackages array itself. With the server-missed-call flag
	 * set, the first row keyed "com.android.phone" is rewritten in place to
	 * "com.android.server.telecom", so the change stays in the shared table for later calls.
	 */
	private String[][] updateMainList() {

		String[][] array = AppsList.sMainPackages;
		boolean serverMissedCall = Utils.PREFERENCE.getServerMissedCallDevices(mActivity);

		if (serverMissedCall) {
			int count = array.length;

			for (int i = 0; i < count; i++) {
				if (array[i][0].equals("com.android.phone")) {
					array[i][0] = "com.android.server.telecom";
					return array;
				}
			}
			return array;
		}

		return array;
	}

	/**
	 * Row layout: app[0] is the key, app[1] an optional package looked up instead of app[0], and
	 * app[2] an optional name for the title. For example, {"a", "b", null} checks that "b" is
	 * installed and keys the box "a". Returns null when the looked-up package is not installed.
	 */
	private CheckBoxPreference getCheckBoxPreference(String[] app) {
		CheckBoxPreference cbPref = null;
		PackageManager pm = mActivity.getPackageManager();
		ApplicationInfo ai;

		String packageName = null;

		if (app[1] == null) {
			packageName = app[0];
		} else {
			packageName = app[1];
		}

		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			return cbPref;
		}

		cbPref = getCheckBoxPreference(ai, pm, app);

		if (cbPref == null) {
			return cbPref;
		}

		String stringName = app[2];
		if (stringName != null) {
			// A name from AppsList replaces the installed app's label.
			cbPref.setTitle(AppsList.getAppName(stringName));
		}

		return cbPref;
	}

	/**
	 * Keyed by app[0], with the installed app's icon and label, and checked unless the user has
	 * cleared it.
	 */
	private CheckBoxPreference getCheckBoxPreference(ApplicationInfo ai,
			PackageManager pm, String[] app) {
		CheckBoxPreference cbPref = new CheckBoxPreference(mActivity);

		if (cbPref == null) {
			return null;
		}
		cbPref.setLayoutResource(R.layout.preference_holo_redefine);
		cbPref.setWidgetLayoutResource(R.layout.pref_checkbox);
		cbPref.setKey(app[0]);
		cbPref.setIcon(ai.loadIcon(pm));
		cbPref.setTitle(ai.loadLabel(pm));
		cbPref.setDefaultValue(true);

		return cbPref;
	}

	/**
	 * Runs on the sub thread. It collects launcher activities plus the fixed others packages, then
	 * sorts them by display name. It posts select-all and then one box per remaining app, and the
	 * UI thread runs the posts in that order, so select-all heads the category.
	 */
	private void setupOthersPreferenceCategory() {
		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mApps.addAll(pm.queryIntentActivities(mainIntent, 0));
		setupOthersNoCategoryLauncher(pm, mApps);
		// The sort also orders the entries added by setupOthersNoCategoryLauncher.
		Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
		setupSelectAllNotifications();
		for (ResolveInfo ri : mApps) {

			// Skip apps already listed in the main category or excluded
			if (AppsList.MAIN_APPLIST.contains(ri.activityInfo.packageName)
					|| AppsList.sExcludePackageList
							.contains(ri.activityInfo.packageName)) {
				continue;
			}
			final CheckBoxPreference cbPref = new CheckBoxPreference(mActivity);
			if (cbPref == null) {
				break;
			}
			cbPref.setLayoutResource(R.layout.preference_holo_redefine);
			cbPref.setWidgetLayoutResource(R.layout.pref_checkbox);
			cbPref.setKey(ri.activityInfo.packageName);
			cbPref.setIcon(ri.activityInfo.loadIcon(pm));
			cbPref.setTitle(ri.activityInfo.loadLabel(pm));
			cbPref.setDefaultValue(true);

			// The hierarchy is changed on the UI thread alone, which lists and searches it.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSubHeader.addPreference(cbPref);
				}
			});
		}
	}

	/**
	 * One reused intent is narrowed to each package of sOthersPackages in turn. Packages with no
	 * resolvable activity are skipped.
	 */
	private void setupOthersNoCategoryLauncher(PackageManager pm,
			List<ResolveInfo> mApps) {
		Intent intent = new Intent();
		String[][] array = AppsList.sOthersPackages;
		ResolveInfo resolveInfo;
		for (int i = 0; i < array.length; i++) {
			intent.setPackage(array[i][0]);
			resolveInfo = pm.resolveActivity(intent, 0);
			if (resolveInfo != null) {
				mApps.add(resolveInfo);
			}
		}
	}

	private void setupSelectAllNotifications() {
		mSelectAllNotificationPref = new CheckBoxPreference(mActivity);
		if (mSelectAllNotificationPref != null) {
			mSelectAllNotificationPref
					.setLayoutResource(R.layout.preference_holo_redefine);
			mSelectAllNotificationPref
					.setWidgetLayoutResource(R.layout.pref_checkbox);
			mSelectAllNotificationPref.setKey("select_all_notification");
			mSelectAllNotificationPref
					.setTitle(R.string.wm_notification_select_all);
			mSelectAllNotificationPref.setDefaultValue(true);
			mSelectAllNotificationPref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							onSelectAllNotification((Boolean) newValue);
							return true;
						}

						// Sets every box in the others category, including select-all itself and
						// any app boxes already posted; boxes posted later keep their own stored
						// values.
						private void onSelectAllNotification(boolean newValue) {
							int preferenceCount = mSubHeader
									.getPreferenceCount();
							for (int i = 0; i < preferenceCount; i++) {
								CheckBoxPreference checkbox = (CheckBoxPreference) mSubHeader
										.getPreference(i);
								checkbox.setChecked(newValue);
							}
						}
					});
			// Posted before the app boxes, so it is added to the category first.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSubHeader.addPreference(mSelectAllNotificationPref);
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Null checks are needed because the switch can fire before these items exist;
	 * mSelectAllNotificationPref, for one, is only set on the sub thread. The switch state is
	 * saved through Utils.PREFERENCE as well as under "wm/notification_action_switch" in
	 * onCheckedChanged.
	 */
	private void updateScreen(boolean switchOn) {
		if (mMainHeader != null) {
			mMainHeader.setEnabled(switchOn);
		}
		if (mSubHeader != null) {
			mSubHeader.setEnabled(switchOn);
		}
		if (mListPref != null) {
			mListPref.setEnabled(switchOn);
		}
		if (mCloudLinkCheckBoxPref != null) {
			mCloudLinkCheckBoxPref.setEnabled(switchOn);
		}
		if (mCloudCheckBoxPref != null) {
			mCloudCheckBoxPref.setEnabled(switchOn);
		}
		if (mSelectAllNotificationPref != null) {
			mSelectAllNotificationPref.setEnabled(switchOn);
		}
		Utils.PREFERENCE.setNotificationSwitch(mActivity, switchOn);
	}

	@Override
	public void onCheckedChanged(CompoundButton check, boolean isChecked) {
		// The on state is still saved and applied while the dialog is open. Its cancel button
		// turns the switch off, which calls this method again with false.
		if (isChecked) {
			if (!Utils.COMMON.isNotificationListenerOn(mActivity)) {
				showNotificationAccessDialog();
			}
		}

		Utils.PREFERENCE.setLocalPreference(mActivity, "wm/notification_action_switch", isChecked);
		updateScreen(isChecked);
	}

	private void showNotificationAccessDialog() {
		HashMap<String, String> strings = new HashMap<String, String>();

		strings.put("title", getString(R.string.wm_notification_access));
		strings.put("message",
				getString(R.string.wm_notification_access_message));
		strings.put("positive", getString(R.string.wm_notification_setting));
		strings.put("negative", getString(R.string.wm_notification_cancel));

		DialogUtils.Data data = new DialogUtils.Data(mActivity, strings, new DialogUtils.Data.ICallback() {

			@Override
			public void onNegativeButton() {
				mNotificationSwitch.setChecked(false);
			}

			@Override
			public void onPositiveButton() {
				// ActivityNotFoundException is a RuntimeException, so a device without this
				// settings screen only prints the error.
				try {
					startActivity(new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				} catch (RuntimeException rte) {
					rte.printStackTrace();
				}
			}
		});

		Utils.DIALOG.showDialog(data);
	}

	/**
	 * Runs until its flag is set. Each one-number package with a box on screen gets the opposite
	 * of oneNumberService, both in the stored value and on the box. For example, with the service
	 * on and one box found, that box is cleared and the flag set, so later resumes skip this. If
	 * no box is found, perhaps because the others category is still being filled, the flag stays
	 * unset and the step repeats next resume.
	 */
	private void checkOneNumberList() {
		boolean oneNumberService = Utils.PREFERENCE.getOneNumberService(mActivity);
		boolean isUsed = Utils.PREFERENCE.getUseOneNumberServiceFlag(mActivity);
		boolean onNumberChecked = false;
		Log.d("OneNumber", "oneNumberService = " + oneNumberService);
		Log.d("OneNumber", "isUsed = " + isUsed);
		if (!isUsed) {
			for (String pkg : AppsList.sOneNumberPackageList) {
				CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(pkg);
				if (cbPref != null) {
					if (oneNumberService) {
						Log.d("OneNumber", "oneNumberService 1= " + oneNumberService);
						Utils.PREFERENCE.setCheckboxPrefWithPackageName(mActivity, cbPref.getKey(), false);
						cbPref.setChecked(false);
					} else {
						Log.d("OneNumber", "oneNumberService 2= " + oneNumberService);
						Utils.PREFERENCE.setCheckboxPrefWithPackageName(mActivity, cbPref.getKey(), true);
						cbPref.setChecked(true);
					}
					onNumberChecked = true;
				}
			}
		}
		if (onNumberChecked) {
			Utils.PREFERENCE.setUseOneNumberServiceFlag(mActivity, true);
		}
	}
}
