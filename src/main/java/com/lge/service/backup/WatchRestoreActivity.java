/*
 * Shows a screen that restores a watch from its most recent backup file and reports progress for
 * two rows: settings and apps. onCreate finds the backup file and deletes it if the shared
 * "PREF_WATCH" preferences never recorded a finished backup. It then activates a peer link whose
 * callbacks set the static isConnected flag, and registers a listener with the WatchUIListener
 * singleton. A worker thread builds the rows and a main-thread Handler attaches the adapter. The
 * restore button starts WatchService with the file path, and status updates passed to the
 * listener's setStatus change the rows, texts and button layouts. State is shared through static
 * Constants flags and "PREF_WATCH" keys.
 */
package com.lge.service.backup;

import static com.lge.service.backup.util.Constants.battery_charger_connected;
import static com.lge.service.backup.util.Constants.isConnected;
import static com.lge.service.backup.util.Constants.isNewWatch;
import static com.lge.service.backup.util.Constants.isPcConneted;
import static com.lge.service.backup.util.Constants.isResetWatch;
import static com.lge.service.backup.util.Constants.isRestoreDataFail;
import static com.lge.service.backup.util.Constants.isRestoreFail;
import static com.lge.service.backup.util.Constants.old_btAddress;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.service.backup.BackupItem.WatchBackupItem;
import com.lge.service.backup.adpater.WatchListAdapter;
import com.lge.service.backup.service.WatchService;
import com.lge.service.backup.util.Constants;
import com.lge.service.backup.util.Constants.Type;
import com.lge.service.backup.util.LGAccountIF;
import com.lge.service.backup.util.WatchUtil;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WatchRestoreActivity extends Activity {

	private static final String LOG_TAG = "[stst]";

	TextView mLastBackedup;
	TextView mLastJob;
	TextView mWatchName;
	private Context mContext;
	TextView mRestoreStatus;
	/**
	 * Completion-time text derived from the backup file name in onCreate; the RETRY branch of
	 * setStatus puts it back into mLastJob.
	 */
	private String mBackupFileName;

	private Button mSkipBtn;
	private Button mRestoreBtn;
	private Button mDoneBtn;

	private LinearLayout mButtonLayout_Restore;
	private LinearLayout mButtonLayout_Done;
	protected ListView mList;

	private WatchListAdapter mAdapter;
	private File mWatchBackupFile;
	private PeerForWatchManagerClient mPeer;

	/**
	 * Registered with WatchUIListener in onCreate and removed in onDestroy; its setStatus writes
	 * the status of mItem_1 and mItem_2.
	 */
	private WatchNotiActivityListener mWatchNotiActivityListener = new WatchNotiActivityListener();
	private RestoreButtonListener restoreButtonListener = new RestoreButtonListener();
	private InitializeButtonListener initialButtonListener = new InitializeButtonListener();
	private DoneButtonListener doneButtonListener = new DoneButtonListener();
	private ActionBar mActionBar;
	/**
	 * Settings row (mItem_1) and app row (mItem_2). getAdapterList adds these same instances to
	 * the list given to the adapter, so status changes written through the listener are made on
	 * the objects the adapter was built from.
	 */
	WatchBackupItem mItem_1 = new WatchBackupItem();
	WatchBackupItem mItem_2 = new WatchBackupItem();

	protected ProgressDialog loadingDialog;
	private AlertDialog.Builder m_Alert;

	/**
	 * Touches views, so it must run on the main thread; it is reached only through loadingHandler.
	 */
	protected void postLoading() {
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Built with no Looper argument, so it is tied to the thread that runs the field initializer,
	 * which is the activity's main thread. Every message dismisses loadingDialog if it exists, but
	 * only a "what" other than 1000 or 9000 goes on to postLoading.
	 */
	protected Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				if (loadingDialog != null) {
					synchronized (loadingDialog) {
						loadingDialog.dismiss();
					}
				}
			} else if (msg.what == 9000) {
				if (loadingDialog != null) {
					synchronized (loadingDialog) {
						loadingDialog.dismiss();
					}
				}
			} else {
				if (loadingDialog != null) {
					synchronized (loadingDialog) {
						loadingDialog.dismiss();
					}
				}

				postLoading();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);
		mContext = this;
		mList = (ListView) findViewById(R.id.list);
		mSkipBtn = (Button) findViewById(R.id.btn_skip);
		mRestoreBtn = (Button) findViewById(R.id.btn_restore);
		mDoneBtn = (Button) findViewById(R.id.btn_done);

		mSkipBtn.setOnClickListener(initialButtonListener);
		mRestoreBtn.setOnClickListener(restoreButtonListener);
		mDoneBtn.setOnClickListener(doneButtonListener);

		mLastBackedup = (TextView) findViewById(R.id.row_last_backup);
		mLastJob = (TextView) findViewById(R.id.row_last_job);
		mWatchName = (TextView) findViewById(R.id.row_watch_name);
		mRestoreStatus = (TextView) findViewById(R.id.row_status);
		mButtonLayout_Restore = (LinearLayout) findViewById(R.id.command_restore);
		mButtonLayout_Done = (LinearLayout) findViewById(R.id.command_done);
		mWatchBackupFile = WatchUtil.getLastBackupFile();

		// A missing "key_backup_had_done" preference makes the file count as unusable. It is
		// deleted and nulled, which sends control to the else branch below that ends the activity.
		if (checkWatchbackupSync() == false && mWatchBackupFile != null) {
			Log.e("stst", "WatchRestoreActivity mWatchBackupFile delete");
			mWatchBackupFile.delete();
			mWatchBackupFile = null;
		}

		ActionBar ab;
		Log.e("stst", "WatchRestoreActivity mActionBar up");
		ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		Log.e("stst", "WatchRestoreActivity mActionBar null");

		// The activation callbacks set and clear the static isConnected flag.
		// RestoreButtonListener starts a restore only while it is true.
		mPeer = Watch.Link.activateForWebOs(this, "com.lge.service.backup",
				new PeerLink.ActivationListener() {

					@Override
					public void onActivated() {
						Log.e("stst", "WatchRestoreActivity onActivated");
						isConnected = true;
					}

					@Override
					public void onActivationFailed() {
						Log.e("stst", "WatchRestoreActivity onActivationFailed");
						isConnected = false;
					}

					@Override
					public void onDeactivated() {
						Log.e("stst", "WatchRestoreActivity onDeactivated");
						isConnected = false;
					}
				});

		if (mWatchBackupFile != null) {
			// Uses the file name up to its first dot, e.g. "abc.bak" gives "abc". A name with no
			// dot makes indexOf return -1, and substring then throws.
			mBackupFileName = WatchUtil.getLastCompletedTime(this, mWatchBackupFile.getName().substring(0,
					mWatchBackupFile.getName().indexOf(".")));

			mLastJob.setText(mBackupFileName);

			// Read into a static field in Constants; it is null when the key was never stored.
			old_btAddress = getSharedPreferences("PREF_WATCH",
					Context.MODE_MULTI_PROCESS)
					.getString("BT_Address_Old",
							null);

			String displayName = Watch.Properties.getPeerProperty(mContext,
					"device_name", "no name");

			mWatchName.setText(displayName);
			String watchManager = getString(R.string.wman_app_name);
			mRestoreStatus.setText((getString(R.string.restoring_description,
					watchManager)));
		} else {
			// Result code 100 with RESTORE_END tells the caller that restore ended, and then the
			// whole process exits.
			Intent intent = new Intent();
			intent.putExtra("RESTORE_END", true);
			Log.e("stst","onCreate no backup Data then kill restore process");
			setResult(100, intent);
			finish();
			System.exit(0);
		}

		WatchUIListener.getInstance()
				.setListener(mWatchNotiActivityListener);

	}

	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume");
		super.onResume();
		Log.e("stst", "onResume enable Constants.isResetWatch = "
				+ isResetWatch + " Constants.isNewWatch = " + isNewWatch);
		Log.e("stst", "onResume Constants.isRestoreFail = " + isRestoreFail
				+ " Constants.isRestoreDataFail = " + isRestoreDataFail);

		// A new or reset watch always loads the list. Otherwise the list loads only when an
		// earlier restore failed (the retry case), and in any other case the process exits.
		if ( !isNewWatch && !isResetWatch) {
			if (isRestoreFail || isRestoreDataFail) {
				Log.e("stst", "Constants.isRestoreFail = " + isRestoreFail
						+ " Constants.isRestoreDataFail = " + isRestoreDataFail);
				Log.e("stst", "onResume Retry case");
				initAdapter();
			} else {
				Log.e("stst", "onResume watch restoring don't need");
				finish();
				System.exit(0);
			}
		} else {
			Log.e("stst", "onResume enable Constants.isResetWatch = "
					+ isResetWatch + " Constants.isNewWatch = " + isNewWatch);
			initAdapter();
		}

	}

	/**
	 * Every menu item, including the Up arrow, is treated as Back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("BackButton", "onOptionsItemSelected");
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the adapter at most once. getAdapterList runs on a worker thread because it reads
	 * preferences and the package manager, and the main thread is then told to attach the result.
	 * mAdapter is written on that worker thread and read on the main thread.
	 */
	private void initAdapter() {
		
		Log.v(LOG_TAG, "loadAdapter()");
		if (mAdapter == null) {
			new Thread( new Runnable() {
				@Override
				public void run() {
					mAdapter = new WatchListAdapter(mContext, R.layout.list_item,
							getAdapterList());
					
					// A "what" of 0 is neither 1000 nor 9000, so the handler dismisses any dialog
					// and calls postLoading.
					loadingHandler.sendEmptyMessage(0);
				}
			}).start();
		}				
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.e("stst", "onDestroy");
		super.onDestroy();
		mButtonLayout_Restore = null;
		mButtonLayout_Done = null;
		mList = null;
		mAdapter = null;

		WatchUIListener.getInstance()
				.removeListener(mWatchNotiActivityListener);
		
		mPeer.Link.deactivate();
		
		// After a failed restore the two failure flags are cleared, and then the process exits.
		if(isRestoreFail || isRestoreDataFail){
			isRestoreFail = false;
			isRestoreDataFail = false;
			Log.e("stst"," watchARestoreAcivitry onDestroy reset fail status");
			Log.e("stst","presse back key and case 3 system.exit(0)");
			System.exit(0);
		}
	}

	@Override
	@Nullable
	public ActionBar getActionBar() {
		return super.getActionBar();
	}

	/**
	 * super finishes the activity first; the checks below only decide whether the process also
	 * ends. It ends when the settings row is finished (COMPLETED or INCOMPLETED) and the app row
	 * is DEFAULT or finished, or when the settings row is unfinished but the app row is finished.
	 * Example: settings SENDING with apps DEFAULT matches neither branch, so only the activity
	 * closes.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Type status_data = WatchUIListener.getInstance()
				.getDataStatus();
		Type status_app = WatchUIListener.getInstance()
				.getAppStatus();

		if (status_data == Type.COMPLETED || status_data == Type.INCOMPLETED) {
			if (status_app == Type.DEFAULT || status_app == Type.COMPLETED
					|| status_app == Type.INCOMPLETED) {
				Log.e("stst","presse back key and case 1 system.exit(0)");
				System.exit(0);
			}
		} else if (status_app == Type.COMPLETED
				|| status_app == Type.INCOMPLETED) {
			Log.e("stst","presse back key and case 2 system.exit(0)");
			System.exit(0);
		}
		else {
			Log.e("stst", "presse back key");
		}

	}

	/**
	 * The settings row is always added. The app row is added only when the package
	 * "com.lge.lgworld" is installed.
	 */
	private List<WatchBackupItem> getAdapterList() {
		List<WatchBackupItem> list = new ArrayList<WatchBackupItem>();

		Log.d(LOG_TAG, "getAdapterList");
		mItem_1.dataType = getString(R.string.settings);
		mItem_1.status = Type.DEFAULT;
		mItem_1.count = 1;
		mItem_1.isChecked = true;
		if (mWatchBackupFile != null) {
			// Size text is taken from the backup file's byte length. Without a file, countType
			// keeps its previous value.
			mItem_1.countType = WatchUtil.convertCapacity(mContext, mWatchBackupFile.length());
		}
		
		list.add(mItem_1);

		if (checknExistingPkg("com.lge.lgworld") == true) {
			mItem_2.dataType = getString(R.string.appmgr_widget_count_text_two);
			mItem_2.countType = getString(R.string.items);
			mItem_2.status = Type.DEFAULT;
			Log.e("stst", "calculated app list size");

			SharedPreferences pref = getSharedPreferences("PREF_WATCH",
					Context.MODE_MULTI_PROCESS);
			Set<String> set_appList = pref.getStringSet("app_list_for_smartworld",
					new HashSet<String>());

			// getStringSet is given an empty default, so a missing key yields size 0. Example:
			// three stored names give count 3, a "3 …" items label, and a checked row; zero names
			// leave the row unchecked.
			if (set_appList != null) {
				mItem_2.count = set_appList.size();
				mItem_2.countType = String.valueOf(set_appList.size()) + " "
						+ getString(R.string.items);
				if (mItem_2.count > 0) {
					mItem_2.isChecked = true;
				} else {
					mItem_2.isChecked = false;
				}
			}

			list.add(mItem_2);

		}
		return list;
	}

	/**
	 * Both Done and Skip end the process directly. finish follows System.exit.
	 */
	class DoneButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.exit(0);
			finish();
		}
	}

	class InitializeButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.exit(0);
			finish();
		}

	}

	class RestoreButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// A nonzero "battery_charger_connected" peer property (default 0) sets isPcConneted.
			// In that case an alert is shown and no restore starts.
			battery_charger_connected = Watch.Properties.getPeerProperty(
					getApplicationContext(),
					"battery_charger_connected", 0);

			Log.e("stst", " WatchDetailService Constants.battery_charger_connected = "
								+ battery_charger_connected);
			if (battery_charger_connected == 0) {
				isPcConneted = false;
				Log.e("stst", "battery no chared");
			} else {
				Log.e("stst", "battery is charging");
				isPcConneted = true;
			}
			
			if (isPcConneted){
				m_Alert = new android.app.AlertDialog.Builder(
						WatchRestoreActivity.this);
				m_Alert.setTitle(R.string.usb_settings);
				m_Alert.setMessage(R.string.rm_pcconnect_forwatch_PrDdefault);
				m_Alert.setCancelable(true);
				// OK only re-reads the property and updates isPcConneted. The user has to press
				// Restore again to start.
				m_Alert.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								battery_charger_connected = Watch.Properties.getPeerProperty(
										getApplicationContext(),
										"battery_charger_connected", 0);

								Log.e("stst", " WatchDetailService Constants.battery_charger_connected = "
													+ battery_charger_connected);
								if (battery_charger_connected == 0) {
									isPcConneted = false;
									Log.e("stst", "battery no chared");
								} else {
									Log.e("stst", "battery is charging");
									isPcConneted = true;
								}
								dialog.dismiss();
							}
						});
				m_Alert.show();
				return;

			} else {

				// Restore needs both a backup file and an activated peer link. Otherwise the tap
				// only logs.
				if (mWatchBackupFile != null && isConnected){

				Intent serviceIntent = new Intent();
				Bundle mExtras = new Bundle();
				if (mWatchBackupFile != null) {					
					mExtras.putString("KEY_BACKUP_FILEPATH", mWatchBackupFile.getPath());
					serviceIntent.putExtras(mExtras);
				}
				serviceIntent.putExtras(mExtras);
				serviceIntent.setClass(mContext, WatchService.class);

				mContext.startService(serviceIntent);

				// When the app row is unchecked, adapter item 1 is removed and isAppRestore
				// becomes false. setStatus then treats a completed settings row alone as the end
				// of the restore.
				if (mItem_2.isChecked) {
					Constants.isAppRestore = true;
				} else {
					if (mAdapter != null) {
						mAdapter.removeItem(1);
					}
					Constants.isAppRestore = false;
				}
				mItem_1.status = Type.SENDING;

				mRestoreStatus.setText(R.string.sp_restore_progressing_NORMAL);
				if (mAdapter != null) {
					Log.v(LOG_TAG, "UpdateUI mAdapter != null");
					mAdapter.notifyDataSetChanged();
				}
				// Hiding the restore buttons keeps a second tap from starting WatchService again.
				mButtonLayout_Restore.setVisibility(View.GONE);
			} else {
				Log.v(LOG_TAG, "mWatchBackupFile == null || Constants.isConnected");
				Log.v(LOG_TAG, "Constants.isConnected = " + isConnected);
			}
		}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an uninstalled package, and that exception
	 * is the only path to false.
	 */
	private boolean checknExistingPkg(String sPackageName) {

		boolean nResult = false;
		PackageManager packageManager = mContext.getPackageManager();

		try {
			packageManager.getPackageInfo(sPackageName, 0);
			nResult = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, "Not exist watchStore : " + e.getMessage());
			nResult = false;
		}

		return nResult;
	}

	/**
	 * notifyDataSetChanged must run on the main thread. Callers post this through runOnUiThread,
	 * which runs it at once when already on that thread.
	 */
	class UpdateUI implements Runnable {

		public UpdateUI() {
		}

		public void run() {
			if (mAdapter != null) {
				Log.v(LOG_TAG, "UpdateUI mAdapter != null");
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	class WatchNotiActivityListener implements
			IWatchUIListener {

		/**
		 * The checks are separate ifs, not else-ifs, so several can match and the last one wins.
		 * Example: (COMPLETED, INCOMPLETED) matches the INCOMPLETED block and then the partial
		 * block, so the partial-restore text is what remains.
		 */
		public void setStatus(Type status_1, Type status_2) {
			mItem_1.status = status_1;
			mItem_2.status = status_2;
			
			if (status_1 == Type.COMPLETED && Constants.isAppRestore == false) {
				Log.v(LOG_TAG,
						"status_1 == Constants.Type.COMPLETED &&  Constants.isAppRestore == false");
				mButtonLayout_Done.setVisibility(View.VISIBLE);
				mLastBackedup.setVisibility(View.INVISIBLE);
				mLastJob.setText(R.string.STR_LGBK_RT_LB_END);
				mRestoreStatus.setText(getString(R.string.res_watch_reboot));
			}
			if (status_1 == Type.COMPLETED && status_2 == Type.COMPLETED) {
				Log.v(LOG_TAG,
						"status_1 == Constants.Type.COMPLETED &&  status_2 == Constants.Type.COMPLETED");
				mButtonLayout_Done.setVisibility(View.VISIBLE);
				mLastBackedup.setVisibility(View.INVISIBLE);
				mLastJob.setText(R.string.STR_LGBK_RT_LB_END);
				mRestoreStatus.setText(getString(R.string.res_watch_reboot));
			}
			if (status_1 == Type.INCOMPLETED || status_2 == Type.INCOMPLETED) {
				Log.v(LOG_TAG,
						"status_1 == Constants.Type.INCOMPLETED || status_2 == Constants.Type.INCOMPLETED");
				mButtonLayout_Done.setVisibility(View.VISIBLE);
				mButtonLayout_Restore.setVisibility(View.GONE);
				mLastBackedup.setVisibility(View.INVISIBLE);

				mLastJob.setText(getString(R.string.res_unsuccessful));
				mRestoreStatus.setText(getString(R.string.WSS_RSR_STR_CONFAILED) + " " + getString(R.string.touch_try));
			}
			if (status_1 == Type.COMPLETED && status_2 == Type.INCOMPLETED) {
				Log.v(LOG_TAG,
						"status_1 == Constants.Type.COMPLETED &&  status_2 == Constants.Type.INCOMPLETED");
				mButtonLayout_Done.setVisibility(View.VISIBLE);
				mButtonLayout_Restore.setVisibility(View.GONE);
				mLastBackedup.setVisibility(View.INVISIBLE);

				mLastJob.setText(getString(R.string.STR_LGBK_RT_RESTORE_PARTIAL1));
				mRestoreStatus.setText(getString(R.string.res_watch_reboot));
			}

			// Both rows at RETRY put the restore layout back. If the restore failed and the data
			// also failed, settings returns to DEFAULT. If the restore failed but the data did
			// not, settings stays RETRY. With no restore failure, settings is marked COMPLETED so
			// that only the apps are retried.
			if (status_1 == Type.RETRY && status_2 == Type.RETRY) {
				Log.v(LOG_TAG, "status_1 == Constants.Type.RETRY &&  status_2 == Constants.Type.RETRY");
				mButtonLayout_Done.setVisibility(View.GONE);
				mButtonLayout_Restore.setVisibility(View.VISIBLE);
				mLastBackedup.setVisibility(View.VISIBLE);
				mLastJob.setText(mBackupFileName);
				String watchManager = "Watch Manager";
				
				mRestoreStatus.setText(getString(R.string.restoring_description,
								watchManager));
				
				if (isRestoreFail == true) {
					if (isRestoreDataFail == true) {
						mItem_1.status = Type.DEFAULT;
					}
				} else {
					mItem_1.status = Type.COMPLETED;
				}
				Log.e("stst", " app size retry");
				// The app count and checked state are re-read so that the retry reflects the
				// current stored list.
				SharedPreferences pref = getSharedPreferences("PREF_WATCH",
						Context.MODE_MULTI_PROCESS);
				Set<String> set_appList = pref.getStringSet("app_list_for_smartworld",
						new HashSet<String>());
				if (set_appList != null) {
					mItem_2.count = set_appList.size();
					Log.e("stst", " mItem_2.count = " + mItem_2.count);
					mItem_2.countType = String.valueOf(set_appList.size()) + " "
							+ getString(R.string.items);
					if (mItem_2.count > 0) {
						mItem_2.isChecked = true;
					} else {
						mItem_2.isChecked = false;
					}
				}
			}

			runOnUiThread(new UpdateUI());
		}

		public Type getDataStatus() {

			return mItem_1.status;
		}

		public Type getAppStatus() {

			return mItem_2.status;
		}

		@Override
		public void setToastPopup(String string) {
		}

		/**
		 * Asks the user first unless the dialog's checkbox was ticked earlier and saved as
		 * "isNotiChecked". In that case the app list is sent at once.
		 */
		@Override
		public void startAppRestore() {
			Log.v(LOG_TAG, "activity startAppRestore");
			boolean isPopupNoti = false;

			SharedPreferences pref = getSharedPreferences("PREF_WATCH",
					Context.MODE_MULTI_PROCESS);
			isPopupNoti = pref.getBoolean("isNotiChecked", false);

			if (!isPopupNoti) {
				showRestoreDialog();
			} else {
				send_watchStore();
			}

			runOnUiThread(new UpdateUI());

		}

	}

	/**
	 * Copies the stored app set into an ArrayList under "BACKUP_APP_LIST" and starts the service
	 * named by the explicit class name below. Because of the empty default the set is never null
	 * here, so an empty list is still sent. The order follows the HashSet iteration, which is not
	 * defined.
	 */
	private void send_watchStore() {
		Log.e("stst", "send_smartWorld");
		SharedPreferences pref = getSharedPreferences("PREF_WATCH",
				Context.MODE_MULTI_PROCESS);
		Set<String> set_appList = pref.getStringSet("app_list_for_smartworld",
				new HashSet<String>());

		
		Intent intent_smart = new Intent();
		intent_smart
				.setAction("com.lge.service.backup.intent.action.REQUEST_APP_RESTORE");
		Bundle extras = new Bundle();

		String movie = null;
		ArrayList<String> arrayList_app = new ArrayList<String>();
		if (set_appList != null) {
			Iterator<String> iterator = set_appList.iterator();
			while (iterator.hasNext()) {
				movie = iterator.next();
				arrayList_app.add(movie);
				Log.e("stst", "send_smartWorld app List " + movie);
			}
			extras.putStringArrayList("BACKUP_APP_LIST", arrayList_app);
			intent_smart.putExtras(extras);

			intent_smart.setClassName("com.lge.lgworld",
					"com.lge.lgworld.fc.backup.WatchBackupService");
			startService(intent_smart);
		}
	}

	private void checkAllowedAccountStartIntent() {

		Intent intent = new Intent("com.lge.lgaccount.action.ADD_ACCOUNT");
		intent.putExtra("com.lge.lgaccount.extra.app_name",
				"com.lge.bnr.service.LGACCOUNT");

		// Request code 200 is the value that onActivityResult checks for.
		startActivityForResult(intent, 200);

	}

	/**
	 * Only logs the outcome. Neither request code nor result changes any state.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent recvIntent) {
		super.onActivityResult(requestCode, resultCode, recvIntent);

		if (requestCode == 200) {
			Log.d("stst", "requestCode == 200");
		} else {
			if (resultCode == 0) {
				Log.d("stst", "resultCode == RESULT_CANCELED");
			}
		}
		Log.d("stst", "resultCode == else");
	}

	/**
	 * Returns false and opens the add-account screen when LGAccountIF returns no account info;
	 * otherwise returns true.
	 */
	public boolean isLGAccount() {

		boolean isAccount = true;

		if (LGAccountIF.getAccountInfo(mContext) == null) {
			Log.d("stst", "(LGAccountIF.getAccountInfo(mContext) == null");
			checkAllowedAccountStartIntent();
			isAccount = false;
		}

		return isAccount;
	}

	/**
	 * Yes saves "isNotiChecked" when the box is ticked and then sends the app list. No sends the
	 * number of skipped apps to the watch under "key_restore_app_fail", but only when the set is
	 * non-empty and mPeer.App exists. Both No paths set (COMPLETED, INCOMPLETED), which setStatus
	 * shows as a partial restore.
	 */
	private void showRestoreDialog() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View context_view = inflater.inflate(R.layout.checkbox, null);

		final CheckBox checkBox = (CheckBox) context_view
				.findViewById(R.id.checkbox);
		checkBox.setText(getString(R.string.agree_to_tc_first_07));

		android.app.AlertDialog.Builder mAlert_restore = new android.app.AlertDialog.Builder(
				this);

		mAlert_restore.setTitle("Note");
		mAlert_restore
				.setMessage(R.string.sp_mobile_network_wifi_NORMAL)
				.setView(context_view)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (checkBox.isChecked()) {
									SharedPreferences pref = getSharedPreferences(
											"PREF_WATCH",
											Context.MODE_MULTI_PROCESS);
									SharedPreferences.Editor editor = pref.edit();
									editor.putBoolean("isNotiChecked", true);
									editor.commit();
								}
								send_watchStore();
							}
						})
				.setNegativeButton(
						getString(R.string.AMS_NO_COMMAND),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								SharedPreferences pref = getSharedPreferences(
										"PREF_WATCH", Context.MODE_MULTI_PROCESS);
								Set<String> set_appList = pref.getStringSet(
										"app_list_for_smartworld",
										new HashSet<String>());

								if (set_appList != null && set_appList.size() > 0) {
									Bundle fail_message = new Bundle();
									fail_message.putInt("key_restore_app_fail", set_appList.size());
									if (mPeer != null && mPeer.App != null) {
										mPeer.App.sendMessage(fail_message);
										Log.e("stst", " Dialog send KEY_RESTORE_APP_FAIL Count = " + set_appList.size());
									}

									WatchUIListener.getInstance()
											.setStatus(Type.COMPLETED,
													Type.INCOMPLETED);
									dialog.cancel();
								} else {
									Log.e("stst", " Dialog not send KEY_RESTORE_APP_FAIL_list_TO Watch else");
									WatchUIListener.getInstance()
											.setStatus(Type.COMPLETED,
													Type.INCOMPLETED);
									dialog.cancel();
								}
							}
						}).show();

	}

	/**
	 * Replaces the stored "app_list_for_smartworld" set with the three fixed names below. The
	 * commit result is kept in isInitApplist and not read afterwards.
	 */
	private void temp_AddAppList() {
		Log.e("stst", "temp_test");
		String[] backupAppList = { "com.lge.app.sample4",
				"com.lge.app.sample5",
				"com.lge.app.sample6",
		};
		SharedPreferences pref = getSharedPreferences("PREF_WATCH",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		Set<String> appList = new HashSet<String>();

		boolean isInitApplist = false;
		editor.remove("app_list_for_smartworld");

		//set to application list of string array
		for (int i = 0; i < backupAppList.length; i++) {
			String list = backupAppList[i];
			Log.e("stst", "onReceiveMessage KEY_BACKUP_APP_LIST = " + list);
			appList.add(list);
		}
		editor.putStringSet("app_list_for_smartworld", appList);
		isInitApplist = editor.commit();

	}


	/**
	 * Returns true when "key_backup_had_done" holds any value other than the "no value" default,
	 * and false when the key is absent.
	 */
	private boolean checkWatchbackupSync(){

		boolean isSync = false;
		SharedPreferences pref = getSharedPreferences("PREF_WATCH",
				Context.MODE_MULTI_PROCESS);
		String key = pref.getString("key_backup_had_done", "no value");
		Log.e("stst", "WatchRestoreActivity Constants.KEY_BACKUP_DONE = "+" "+key);
		
		if(!key.equals("no value")){
			isSync = true;
		}
		
		return isSync;
	}
}
