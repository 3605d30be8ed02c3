/*
 * Hosts one web view inside an inflated container and picks what to load from the action of the
 * hosting activity's intent. It can launch an app by id and entry point (a generic launch, the
 * settings app or the clock app), load a raw URL, or run a bundled test page. Each launch or load
 * shows a progress dialog that the web view's progress callbacks hide and show again. Fragment
 * lifecycle calls are passed to the shared manager together with the current web view. clear()
 * tears that view down and shuts the manager down; it runs on a finishing stop, on destroy, on
 * disconnect, on a cancelled dialog when there is no history to go back to, and in onDestroy the
 * lifecycle lock taken in onActivityCreated is released.
 */
package com.lge.swp.mashup.container.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.container.AppInfoManager;
import com.lge.swp.mashup.container.R;
import com.lge.swp.mashup.container.WebAppManager;
import com.lge.swp.mashup.container.WebOSWebView;
import com.lge.swp.mashup.container.service.LifecycleManager;
import com.lge.swp.mashup.container.util.WatchLink;

import org.json.JSONObject;

/**
 * Also listens for connection status so that losing the connection tears the page down and closes
 * the activity.
 */
public class WebAppContainerFragment extends Fragment implements
		IConnectionManager.ConnectionStatusListener {
	private static final String TAG = "WebAppContainerFragment";

	public static final String ACTION_LAUNCH_WEBAPP = "com.lge.swp.mashup.action.LAUNCH";
	public static final String ACTION_LAUNCH_TEST = "com.lge.swp.mashup.action.RUN_TEST";
	public static final String ACTION_LAUNCH_SETTING = "com.lge.swp.mashup.action.LAUNCH_SETTING";
	public static final String ACTION_LOAD_URL = "com.lge.swp.mashup.action.LOADURL";
	public static final String EXTRA_APP_URL = "url";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_ENTRY_POINT = "entryPoint";
	public static final String EXTRA_PARAM = "param";

	/**
	 * Used as the whole entry point, or as a prefix followed by "#" and the fragment extra when
	 * settings are opened on a given page.
	 */
	public static final String SETTINGS_ENTRY_POINT = "setting";

	public static final String ACTION_LIST_WEBAPP = "com.lge.swp.mashup.action.LIST";
	public static final String ACTION_LAUNCH_CLOCK = "com.lge.wman.action_clock";
	public static final String CLOCK_APP_ID = "com.lge.app.clockmaker";
	public static final String CLOCK_APP_ENTRY_POINT = "setting";

	private WebAppManager mWebAppManager;
	private IConnectionManager mConnectionManager;
	private LifecycleManager mLifecycleManager;

	private ViewGroup mContainer;
	/**
	 * Null until a launch or load attaches a view, and null again after clear(); the lifecycle
	 * forwards below pass it even when it is null.
	 */
	private WebOSWebView mWebOSWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity activity = this.getActivity();

		this.mContainer = (ViewGroup) inflater.inflate(R.layout.webapp_container, container, false);

		this.mWebAppManager = WebAppManager
				.getInstance(activity.getApplication());
		this.mConnectionManager = this.mWebAppManager.getConnectionManager();
		// Removed first so that running onCreateView again on the same fragment instance does not
		// leave this listener registered twice.
		this.mConnectionManager.removeConnectionStatusListener(this);
		this.mConnectionManager.addConnectionStatusListener(this);

		// A web view kept from an earlier view creation was attached to the old container, so it
		// is destroyed here instead of being reused.
		if (this.mWebOSWebView != null) {
			this.mWebAppManager.destroyWebView(this.mWebOSWebView);
			this.mWebOSWebView = null;
		}

		return this.mContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		Application appContext = activity.getApplication();

		this.mLifecycleManager = LifecycleManager.getInstance(appContext);
		// Held for the life of the fragment; onDestroy calls unlock only if this assignment was
		// reached.
		this.mLifecycleManager.lock();

		// Implicitly startup mashupManager when MashupApp has started
		WatchLink.getInstance(appContext).startupMashupManager();

		Intent intent = activity.getIntent();

		String action = intent.getAction();

		// A null or unrecognised action falls to the last branch, which logs it and finishes the
		// activity. A generic launch defaults its entry point to "main".
		if (ACTION_LAUNCH_WEBAPP.equals(action)) {
			this.launch(intent, "main");

		} else if (ACTION_LAUNCH_SETTING.equals(action)) {
			String appId;
			if (AppInfoManager.hasWMSetting) {
				appId = "com.lge.app.wm.settings";
			} else {
				appId = "com.lge.app.settings";
			}
			String fragment = intent.getStringExtra("fragment");

			// With the extra "display", for example, the entry point becomes "setting#display"; a
			// null or empty extra opens the plain settings entry point.
			if (fragment != null && fragment.length() > 0) {
				this.launch(appId, SETTINGS_ENTRY_POINT + "#" + fragment, null);
			} else {
				this.launch(appId, SETTINGS_ENTRY_POINT, null);
			}

		} else if (ACTION_LOAD_URL.equals(action)) {
			this.load(intent);

		} else if (ACTION_LAUNCH_CLOCK.equals(action)) {
			this.launch(CLOCK_APP_ID, CLOCK_APP_ENTRY_POINT, null);

		} else if (ACTION_LAUNCH_TEST.equals(action)) {
			this.runTest();

		} else {
			Log.w(TAG, "Unknown Action " + action);
			activity.finish();
		}
	}

	/**
	 * Returns false when no web view is attached, so the cancel handlers treat that case as
	 * nothing to go back to and close everything.
	 */
	public boolean onBackPressed() {
		return this.mWebOSWebView != null ? this.mWebOSWebView.onBackPressed()
				: false;
	}

	private void runTest() {
		Log.d(TAG, "Load test.html");

		Activity activity = this.getActivity();
		this.mWebOSWebView = this.mWebAppManager
				.createWebView(activity);
		// Connected without a progress callback, so this path shows no loading dialog.
		this.mWebOSWebView.connect(activity);

		this.mContainer.addView(this.mWebOSWebView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.mWebOSWebView.loadUrl("file:///android_asset/testjs/test.html");
	}

	private void load(Intent intent) {
		Activity activity = this.getActivity();

		// The dialog is shown before the URL is checked. Cancelling it first tries to go back in
		// the page; only if the web view cannot go back is it cleared and the activity finished,
		// unless the activity is gone or already finishing.
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(this.getString(R.string.weboswebview_loading));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

				if (!onBackPressed()) {
					clear();

					Activity activity = getActivity();
					if (activity != null && !activity.isDestroyed()
							&& !activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		});

		dialog.show();

		String url = intent.getStringExtra(EXTRA_APP_URL);

		// A missing or empty URL dismisses the dialog and finishes the activity without creating a
		// web view.
		if (url != null && url.length() != 0) {
			Log.d(TAG, "Load " + url);

			this.mWebOSWebView = this.mWebAppManager
					.createWebView(activity);
			// Each new page start shows the dialog again if it was hidden, and each finished load
			// hides it.
			this.mWebOSWebView.connect(activity,
					new WebOSWebView.OnProgressCallback() {
						@Override
						public void onStart(String url) {
							if (!dialog.isShowing()) {
								dialog.show();
							}
						}

						@Override
						public void onFinish() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

			this.mContainer.addView(this.mWebOSWebView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.mWebOSWebView.loadUrl(url);
		} else {
			Log.w(TAG, "No URL found from intent");
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * Reads the app id, entry point and parameter extras. Only the entry point has a fallback; a
	 * null app id or parameter is passed on unchanged.
	 */
	private void launch(Intent intent, String defaultEntryPoint) {
		String appId = intent.getStringExtra(EXTRA_APP_ID);
		String entryPoint = intent.getStringExtra(EXTRA_ENTRY_POINT);
		String paramString = intent.getStringExtra(EXTRA_PARAM);

		if (entryPoint == null) {
			entryPoint = defaultEntryPoint;
		}

		this.launch(appId, entryPoint, paramString);
	}

	private void launch(final String appId, final String entryPoint,
			final String paramString) {
		// Same dialog and cancel behaviour as in load(Intent).
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(this.getString(R.string.weboswebview_loading));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

				if (!onBackPressed()) {
					clear();

					Activity activity = getActivity();
					if (activity != null && !activity.isDestroyed()
							&& !activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		});

		dialog.show();

		Log.d(TAG, "launch (" + appId + ", " + entryPoint + ", " + paramString
				+ ")");

		// Failure can arrive in two ways, as an exception thrown here or through onFail; both log,
		// dismiss the dialog and finish the activity.
		try {
			this.mWebAppManager.launch(this.getActivity(), appId, entryPoint,
					paramString, new WebAppManager.OnLaunchCallback() {
						@Override
						public boolean onLaunch(WebOSWebView webOSWebView,
								JSONObject appInfo, boolean newWebOSWebView) {
							// The view handed over by the manager is connected with the dialog's
							// progress callback before it is stored and added. The newWebOSWebView
							// flag is not read, and true is always returned.
							webOSWebView
									.connect(
											WebAppContainerFragment.this
													.getActivity(),
											new WebOSWebView.OnProgressCallback() {
												@Override
												public void onStart(String url) {
													if (!dialog.isShowing()) {
														dialog.show();
													}
												}

												@Override
												public void onFinish() {
													if (dialog.isShowing()) {
														dialog.dismiss();
													}
												}
											});
							mWebOSWebView = webOSWebView;
							mContainer.addView(mWebOSWebView,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							return true;
						}

						@Override
						public void onFail(int errorCode, String message,
								JSONObject appInfo) {
							Log.e(TAG, "fail to launch "
									+ appId
									+ ", "
									+ entryPoint
									+ ", "
									+ paramString
									+ "(errorCode="
									+ errorCode
									+ ", message="
									+ message
									+ ")");

							dialog.dismiss();
							Activity activity = getActivity();
							// The fragment may already be detached when the callback runs, which
							// makes getActivity() return null, so every check is needed before
							// finishing.
							if (activity != null && !activity.isDestroyed()
									&& !activity.isFinishing()) {
								activity.finish();
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG,
					"fail to launch " + appId + ", " + entryPoint + ", "
							+ paramString, e);
			dialog.dismiss();
			Activity activity = getActivity();
			if (activity != null && !activity.isDestroyed()
					&& !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		this.mWebAppManager.onStart(this.mWebOSWebView);
	}

	@Override
	public void onResume() {
		// The manager hears about resume before the framework does, and about pause only after
		// super.onPause().
		this.mWebAppManager.onResume(this.mWebOSWebView);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.mWebAppManager.onPause(this.mWebOSWebView);
	}

	@Override
	public void onStop() {
		super.onStop();

		this.mWebAppManager.onStop(this.mWebOSWebView);

		// Only a stop that ends the activity tears the page down; a stop caused by going to the
		// background keeps the web view for the next onStart.
		if (this.getActivity().isFinishing() && this.mWebOSWebView != null) {
			this.clear();
		}
	}

	@Override
	public void onDestroy() {
		// Covers any path where onStop did not clear, such as a destroy that ran without the
		// activity finishing.
		if (this.mWebOSWebView != null) {
			this.clear();
		}

		if (this.mConnectionManager != null) {
			this.mConnectionManager.removeConnectionStatusListener(this);
		}

		if (this.mLifecycleManager != null) {
			this.mLifecycleManager.unlock();
		}

		super.onDestroy();
	}

	/**
	 * The page is first blanked, its history wiped and its cache dropped, then the view is
	 * detached and disconnected. The finally block empties the container, nulls the field and
	 * shuts the manager down even if a step throws; a repeat call skips the teardown but still
	 * runs the finally block.
	 */
	private void clear() {
		try {
			if (this.mWebOSWebView != null) {
				this.mWebOSWebView.stopLoading();

				// cancelPendingInputEvents is only available from API level 19.
				if (Build.VERSION.SDK_INT >= 19) {
					this.mWebOSWebView.cancelPendingInputEvents();
				}

				this.mWebOSWebView.clearView();
				this.mWebOSWebView.loadUrl("about:blank");
				this.mWebOSWebView.clearHistory();
				this.mWebOSWebView.destroyDrawingCache();

				this.mContainer.removeView(this.mWebOSWebView);

				this.mWebOSWebView.disconnect();

				this.mWebAppManager.getConnectionManager()
						.removeConnectionStatusListener(this);

				// Runs before the finally block nulls the field, so the manager receives the view
				// that is being destroyed.
				this.mWebAppManager.onDestroy(this.mWebOSWebView);
			}
		} finally {
			this.mContainer.removeAllViews();
			this.mWebOSWebView = null;

			this.mWebAppManager.shutdown();

			System.gc();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.mWebOSWebView != null) {
			this.mWebOSWebView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConnected(IConnectionManager from) {

	}

	@Override
	public void onDisconnected(IConnectionManager from) {
		// This callback may arrive off the UI thread, so view teardown and finish are posted to
		// it; with no activity attached, nothing is done.
		final Activity activity = this.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clear();
					activity.finish();
				}
			});
		}
	}

	@Override
	public String getName() {
		// Returns the log tag as this listener's name.
		return TAG;
	}
}
