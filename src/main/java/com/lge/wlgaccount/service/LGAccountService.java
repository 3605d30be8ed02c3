/*
 * This started service hands each start intent to a worker thread pool and routes it by action.
 * The actions are removing the account, updating the account, or opening a test settings activity.
 * Only the app id "LGA.WATCH" reaches AccountManager. The pool exists between onCreate and
 * onDestroy, and onStartCommand relies on onCreate having run. Binding is refused.
 */
package com.lge.wlgaccount.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.lib.log.Logger;
import com.lge.lib.util.ThreadPool;
import com.lge.wlgaccount.test.TestDev;

/**
 * Background service.
 * 
 * @see ThreadPool
 */
public class LGAccountService extends Service {

	/**
	 * Stays null until onCreate creates the pool.
	 */
	private ThreadPool workerPool = null;

    private boolean launchTestSettings() {
        Intent intent = new Intent(this, TestDev.class);
        // NEW_TASK is required because the activity is started from a Service context rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return true;
    }

	/**
	 * Analysis and dispatch the intent.
	 * 
	 * @param intent
	 *            {@link Intent} sent by {@link #onStartCommand(Intent, int, int)}.
	 */
	private boolean dispatchAction(Intent intent) {
		// A null intent, as after a sticky restart, gives a null action and a false return.
		String action = intent != null ? intent.getAction() : null;

		if ("com.lge.wlgaccount.action.REMOVE_ACCOUNT".equals(action)) {
			return removeAccount(intent);
		} else if ("com.lge.wlgaccount.action.UPDATE_ACCOUNT".equals(action)) {
			return updateAccount(intent);
		} else if ("com.lge.wlgaccount.action.SHOW_TEST_SETTINGS".equals(action)) {
            return launchTestSettings();
        } else {
            return false;
		}
	}

	private boolean removeAccount(Intent intent) {
		String appId = intent != null ? intent.getStringExtra("com.lge.wlgaccount.extra.app_id") : null;

		if ("LGA.WATCH".equals(appId)) {
            // The token is removed before the account itself.
            AccountManager.getInstance(LGAccountService.this).removeToken();
            AccountManager.getInstance(LGAccountService.this).removeAccount();
		} else{
            Logger.E("removeAccount, appId = " + appId);
        }

        // Returns true even for an unrecognised app id; onStartCommand ignores the result.
        return true;
	}

	private boolean updateAccount(Intent intent) {
		String appId = intent != null ? intent.getStringExtra("com.lge.wlgaccount.extra.app_id") : null;
		if ("LGA.WATCH".equals(appId)) {
            AccountManager.getInstance(LGAccountService.this).updateAccount();
		} else{
            Logger.E("updateAccount, appId = " + appId);
        }

        return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.E("Not allowed");

		// Returning null means no client can bind to this service.
		return null;
	}

	/**
	 * Create worker thread pool.
	 */
	@Override
	public void onCreate() {
		Logger.V("onCreate");
		super.onCreate();

		// Creates the named pool with 8 as its size argument.
		this.workerPool = ThreadPool.create("LG ACCOUNT", 8);
	}

	/**
	 * Destroy worker thread pool.
	 */
	@Override
	public void onDestroy() {
		Logger.V("onDestroy");
		super.onDestroy();


		this.workerPool.destroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// The action runs on a pool thread so that AccountManager work stays off the main thread
		// that calls onStartCommand.
		this.workerPool.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				dispatchAction(intent);
			}
		});

		// START_STICKY lets the system restart the service after it is killed, possibly with a
		// null intent, which dispatchAction tolerates.
		return START_STICKY;
	}

}
