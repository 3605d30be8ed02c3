/*
 * Abstract fragment base that wraps a subclass's layout together with a command button bar and
 * offers activity-style helpers. setChildView, and setIsSetup if needed, must run before
 * onCreateView, which reads the setup flag to pick normal or setup layouts. onCreateView attaches
 * the child layout and the bar only when a child view was set. Command items go through a
 * CmdBtnManager created in onCreateView; adding an item only queues it, and invalidateCmdBar draws
 * the bar. The remaining helpers forward to the hosting FragmentActivity, falling back to the
 * context saved in onAttach.
 */
package com.lge.wman.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.wman.main.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommonFragment extends Fragment {

	/**
	 * Holds the activity passed to onAttach; getContext returns it, and getFragmentActivity casts
	 * it back when getActivity is null.
	 */
	public Context mContext;

	/**
	 * Created in onCreateView, so every command bar method needs the view to exist first.
	 */
	private CmdBtnManager mCmdBarManager;

	private boolean mIsSetChildView = false;
	/**
	 * Chooses the setup layouts in onCreateView and the setup button styling in invalidateCmdBar.
	 */
	private boolean mIsSetup = false;
	private int mChildViewId;

	private LinearLayout mMainLayout;
	private LinearLayout mCmdBarLayout;

	@Override
	public void onAttach(Activity activity) {
		this.mContext = activity;
		super.onAttach(activity);
	}

	abstract public void onNewIntent(Intent intent);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// StrictMode default checks are turned on only for builds of type eng.
		if (Build.TYPE.equals("eng")) {
			StrictMode.enableDefaults();
		}

		View commonMainView = null;

		if (!mIsSetup) {
			commonMainView = inflater.inflate(R.layout.common_fr_layout,
					container, false);
			mCmdBarLayout = (LinearLayout) inflater.inflate(
					R.layout.common_cmd_btn_layout, container, false);
		} else {
			commonMainView = inflater.inflate(R.layout.common_setup_fr_layout,
					container, false);
			mCmdBarLayout = (LinearLayout) inflater.inflate(
					R.layout.common_transparent_cmd_btn_layout, container,
					false);
		}
		mMainLayout = (LinearLayout) commonMainView
				.findViewById(R.id.fr_common_layout);

		// The manager inflates its buttons with the application context rather than the activity.
		mCmdBarManager = new CmdBtnManager(mCmdBarLayout, getActivity()
				.getApplicationContext());

		// Without setChildView the bar is created but never attached, so command bar calls change
		// a layout that is not on screen.
		if (mIsSetChildView == true) {
			LinearLayout.LayoutParams childViewParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

			// Passing mMainLayout with attach false only resolves the XML layout parameters.
			// childViewParam then replaces them, giving the child weight 1.0 so it fills the space
			// the bar leaves.
			mMainLayout.addView(inflater.inflate(mChildViewId, mMainLayout,
					false), childViewParam);
			// Added after the child, so the bar follows it and keeps the size from its own layout.
			mMainLayout.addView(mCmdBarLayout);
		}

		return commonMainView;
	}

	public Context getApplicationContext() {
		return mContext.getApplicationContext();
	}

	public void setChildView(int childViewId, boolean issetup) {
		mChildViewId = childViewId;
		mIsSetChildView = true;
		mIsSetup = issetup;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * Searches only the main layout, which exists once onCreateView has run.
	 */
	public View findViewById(int id) {
		return mMainLayout.findViewById(id);
	}

	/**
	 * getActivity is null while the fragment is detached; the saved mContext then serves as the
	 * activity.
	 */
	public FragmentActivity getFragmentActivity() {
		FragmentActivity returnedActivity = super.getActivity();
		if (returnedActivity == null) {
			returnedActivity = (FragmentActivity) mContext;
		}
		return returnedActivity;
	}

	public FragmentManager getSupportFragmentManager() {
		return getFragmentActivity().getSupportFragmentManager();
	}

	public void runOnUiThread(Runnable runnable) {
		getFragmentActivity().runOnUiThread(runnable);
	}

	public LinearLayout getMainLayout() {
		return mMainLayout;
	}

	public Object getSystemService(String name) {
		return getFragmentActivity().getSystemService(name);
	}

	public void finish() {
		getFragmentActivity().finish();
	}

	public void setIntent(Intent newIntent) {
		getFragmentActivity().setIntent(newIntent);
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		getFragmentActivity().registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		getFragmentActivity().unregisterReceiver(receiver);
	}

	public Intent getIntent() {
		return getFragmentActivity().getIntent();
	}

	public void invalidateOptionsMenu() {
		getFragmentActivity().invalidateOptionsMenu();
	}

	@Deprecated
	public Cursor managedQuery(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return getFragmentActivity().managedQuery(uri, projection, selection,
				selectionArgs, sortOrder);
	}

	public PackageManager getPackageManager() {
		return getFragmentActivity().getPackageManager();
	}

	public ActionBar getActionBar() {
		return getFragmentActivity().getActionBar();
	}

	public Window getWindow() {
		return getFragmentActivity().getWindow();
	}

	public View getCurrentFocus() {
		return getFragmentActivity().getCurrentFocus();
	}

	/**
	 * These use mCmdBarLayout, so they need onCreateView to have run.
	 */
	public boolean isShowCmdBarLayout() {
		return (mCmdBarLayout.getVisibility() == View.VISIBLE);
	}

	public void hideCmdBarLayout() {
		mCmdBarLayout.setVisibility(View.GONE);
	}

	public void showCmdBarLayout() {
		mCmdBarLayout.setVisibility(View.VISIBLE);
	}

	public void setCmdBarBackground(int resId) {
		mCmdBarLayout.setBackgroundResource(resId);
	}

	/**
	 * Adds a plain item with no count; like the other add, nothing is drawn until
	 * invalidateCmdBar.
	 */
	public void addCmdItem(String msLabel, View.OnClickListener mrListener) {
		mCmdBarManager.add(msLabel, false, mrListener);
	}

	public void addCmdItem(String msLabel, boolean infoNum,
			View.OnClickListener mrListener) {
		mCmdBarManager.add(msLabel, infoNum, mrListener);
	}

	/**
	 * Takes effect at once, because the manager redraws the bar itself.
	 */
	public void setNumOnCmdItem(int aItemIndex, int numOf) {
		mCmdBarManager.setNumOnCmdItem(aItemIndex, numOf);
	}

	/**
	 * Rebuilds every button from the queued items, using the current setup flag.
	 */
	public void invalidateCmdBar() {
		mCmdBarManager.show(mIsSetup);
	}

	public int getCmdBarItemSize() {
		return mCmdBarManager.getCmdItemSize();
	}

	public void clearCmdItem() {
		mCmdBarManager.clear();
	}

	/**
	 * Changes only the drawn buttons; the next invalidateCmdBar brings back the item labels.
	 */
	public void setButtonText(String left, String right) {
		mCmdBarManager.setButtonText(left, right);
	}

	public void setButtonEnableState(boolean left, boolean right) {
		mCmdBarManager.setButtonEnableState(left, right);
	}

	/**
	 * Affects only later onCreateView and invalidateCmdBar calls; an existing view keeps its
	 * layouts.
	 */
	public void setIsSetup(boolean isSetup) {
		mIsSetup = isSetup;
	}

	/**
	 * Reads the secure setting that lists enabled notification listener components and looks for
	 * this app's notification service by substring. A missing setting gives false.
	 */
	public boolean isNotificationListenerOn(Context c) {
		String enabledListeners = Settings.Secure.getString(
				c.getContentResolver(), "enabled_notification_listeners");
		return enabledListeners != null
				&& enabledListeners
						.contains("com.lge.wman/com.lge.wmanClients.notification.service.NotificationService");
	}

	// Turns the guide title text into a "gotoguide://" link
	protected void modifyLinkText(TextView guideText) {
		guideText.setLinkTextColor(getResources().getColor(
				R.color.guide_link_text));
		// The string resource is compiled as a case-insensitive regular expression, so its text is
		// linked wherever it appears.
		Pattern p = Pattern.compile(getString(R.string.guide_title_connect),
				Pattern.CASE_INSENSITIVE);

		Linkify.TransformFilter transform = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return "";
			}
		};
		// Accepts every match the pattern finds.
		Linkify.MatchFilter match = new Linkify.MatchFilter() {
			@Override
			public boolean acceptMatch(CharSequence s, int start, int end) {
				return true;
			}
		};
		Linkify.addLinks(guideText, p, "gotoguide://", match, transform);
	}
}
