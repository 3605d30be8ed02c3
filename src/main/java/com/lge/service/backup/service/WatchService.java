/*
 * Runs as a started service that sends one backup file to the connected watch to begin a restore.
 * onCreate activates the peer link and registers mListener. onStartCommand reads the file path
 * from the KEY_BACKUP_FILEPATH extra and starts mRestoreThread, which waits two seconds and sends
 * the file with a key_restore_start marker. The send result sets the shared status in
 * WatchUIListener and stops the service, and onDestroy then removes the listener and deactivates
 * the link. A link deactivation also marks any phase still sending as incomplete and stops the
 * service.
 */
package com.lge.service.backup.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lge.service.backup.WatchUIListener;
import com.lge.service.backup.util.Constants;
import com.lge.service.backup.util.WatchUtil;
import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WatchService extends Service {

	private Intent mIntent;
	private PeerForWatchManagerClient mPeer;
	private Context mContext;
    private String mBackupPath;
    /**
     * Set true only when watchRestore finds the thread already finished. While it is true,
     * onDeactivated leaves Constants.isConnected unchanged.
     */
    private boolean isAlive_Thread = false;
  	
    /**
     * Incoming messages are only logged. Only the result of the file send drives any state.
     */
    PeerApp.MessageListener mListener = new PeerApp.MessageListener() {
		@Override
		public void onReceiveMessage(Bundle message) {
			String msg = Constants.bundleToString(message);
			Log.e("stst", "onReceiveMessage msg = "+msg);
		    
		}
		@Override
		public void onSendFailure(Bundle bundle, int statusCode) {
			Log.e("stst", "onSendFailure KEY_RESTORE_START :" + bundle.getString("key_restore_start", ""));
			
	       	// A failed send marks both data and apps INCOMPLETED and ends the service.
	       	WatchUIListener.getInstance().setStatus(Constants.Type.INCOMPLETED, Constants.Type.INCOMPLETED);
	       	
			stopSelf();
		}
		@Override
		public void onSendSuccess(Bundle message) {
			Log.e("stst", "onSendSuccess KEY_RESTORE_START :" + message.getString("key_restore_start", ""));
			// On success, data moves to RESTORING and apps stay DEFAULT. Later progress arrives
			// through WatchListenerRestoreService.
			WatchUIListener.getInstance().setStatus(Constants.Type.RESTORING, Constants.Type.DEFAULT);
			stopSelf();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		Log.e("stst", "WatchService onCreate");
		mContext = this;
    	mPeer = Watch.Link.activateForWebOs(this, "com.lge.service.backup", new PeerLink.ActivationListener() {
            @Override
            public void onActivated() {
               	Log.e("stst", "WatchService onActivated");
            }

            @Override
            public void onActivationFailed() {
                Log.e("stst", "WatchService onActivationFailed");
            }

            @Override
            public void onDeactivated() {
                Log.e("stst", "WatchService onDeactivated");
                // Constants.isConnected is cleared only when watchRestore has not recorded a
                // retry.
                if (!isAlive_Thread) {
                	Constants.isConnected = false;
                	isAlive_Thread = false;
                }
                // 연결이 끊어지면 진행 중인 복원을 실패 처리하고 stop self
            
                Constants.Type status_data = null;
                Constants.Type status_app = null;
                
                status_data = WatchUIListener.getInstance().getDataStatus();
                status_app = WatchUIListener.getInstance().getAppStatus();
                
                // Only a data status of SENDING is failed here. A data status of RESTORING is left
                // as it is.
                if(status_data == Constants.Type.SENDING) {
                	WatchUIListener.getInstance().setStatus(Constants.Type.INCOMPLETED, Constants.Type.INCOMPLETED);
                }
                if(status_app == Constants.Type.SENDING || status_app == Constants.Type.RESTORING) {
                	WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.INCOMPLETED);
                }
                
            	stopSelf();
            }
        });
    	// Runs after the activation call, so the file send's result reaches mListener.
    	mPeer.App.addMessageListener(mListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Log.e("stst", "WatchService onStartCommand");
		mIntent = intent;			
		mBackupPath = mIntent.getStringExtra("KEY_BACKUP_FILEPATH");
		// Thread 시작
		watchRestore();
		// START_NOT_STICKY: if the system kills the service, it is not restarted with a null
		// intent.
		return Service.START_NOT_STICKY;
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.e("stst", "WatchService onDestroy");
	    // Undoes onCreate's registration and link activation. Runs after either stopSelf call in
	    // mListener.
	    mPeer.App.removeMessageListener(mListener);
        mPeer.Link.deactivate();
	}
	
    private boolean isConnected() {
        // Reads the live link state and logs it.
        boolean isConnected = mPeer.Link.isConnected();
        Log.d("stst", "isConnected() connected=" + isConnected);
        return isConnected;
    }
    
    /**
     * One thread per service instance. It can be started only once, which is why watchRestore
     * checks its state.
     */
    private Thread mRestoreThread = new Thread() {
    	@Override
    	public void run() {
    		sendFile(mBackupPath);
		    Log.e("stst", "File mBackupPath = " + mBackupPath);
    	}
    };
    
    private void watchRestore() {
    	Log.e("stst", "WatchService watchRestore");
		// A thread that already finished cannot run again. This branch marks both parts failed and
		// shows RETRY instead.
		if(mRestoreThread.getState() == Thread.State.TERMINATED) {
			Log.e("stst", "WatchService thread no start therefore retry");
			isAlive_Thread = true;
			Constants.isRestoreFail = true;
			Constants.isRestoreDataFail = true;
			WatchUIListener.getInstance().setStatus(Constants.Type.RETRY, Constants.Type.RETRY);
			Log.e("stst", " UI chagned for retry 1" );
			stopSelf();
		} else if(mRestoreThread.getState() == Thread.State.NEW) {
			Log.e("stst", "WatchService thread start");
			mRestoreThread.start();
		}
    }
    
	/**
	 * Returns true at the first running task whose base activity belongs to this app's package or
	 * to the other named package. Otherwise it returns false.
	 */
	public boolean isRunning(Context ctx) 
	{
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()) 
				|| "com.lge.lgaccount".equalsIgnoreCase(task.baseActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	private void temp_test() {
		Log.e("stst", "temp_test");
		// Sends a fixed two-package list, with the REQUEST_APP_RESTORE action, to a service in
		// another package.
		String[] backupAppList = {"com.lge.app.voicememotest","com.lge.app.lghealthwtest"};
		if (backupAppList != null) {

			Intent intent_smart = new Intent();
			intent_smart.setAction("com.lge.service.backup.intent.action.REQUEST_APP_RESTORE");
			Bundle extras = new Bundle();
			ArrayList<String> arrayList_app = new ArrayList<String>();
			arrayList_app.add(backupAppList[0]);
			arrayList_app.add(backupAppList[1]);
			
			extras.putStringArrayList("BACKUP_APP_LIST", arrayList_app);
			
			for(int i = 0; i < arrayList_app.size(); i++){
				Log.e("stst", "send_smartWorld app List =  " + arrayList_app.get(i));
			}
			
			intent_smart.putExtras(extras);
			intent_smart.setClassName("com.lge.watchstore", "com.lge.watchstore.bootservice.BackupAppLinkedService");
			startService(intent_smart);
		}
	}
	
	/**
	 * Forwards the failed-app set saved by WatchListenerRestoreService's receiver to a service in
	 * another package as BACKUP_APP_LIST. The order comes from the set, and an empty set still
	 * sends an empty list.
	 */
	private void send_smartWorld() {
		Log.e("stst", "send_smartWorld");
		SharedPreferences pref = getSharedPreferences("PREF_WATCH", Context.MODE_MULTI_PROCESS);
		
		Set<String> set_appList = pref.getStringSet("app_list_for_smartworld",new HashSet<String>());

		Intent intent_smart = new Intent();
		intent_smart.setAction("com.lge.service.backup.intent.action.REQUEST_APP_RESTORE");
		
		Bundle extras = new Bundle();
		ArrayList<String> arrayList_app = new ArrayList<String>();
		if(set_appList != null) {
			for (String movie : set_appList) {
				arrayList_app.add(movie);
				Log.e("stst", "send_smartWorld app List "+movie);
			}
			extras.putStringArrayList("BACKUP_APP_LIST", arrayList_app);
			intent_smart.putExtras(extras);
			intent_smart.setClassName("com.lge.lgworld", "com.lge.lgworld.fc.backup.WatchBackupService");
			startService(intent_smart);
		}
	}
	
  	private void sendFile(final String file_name) {
    	// Runs on mRestoreThread, so this 2000 ms wait does not block the main thread.
    	WatchUtil.sleepThread(2000);
    	Log.e("stst", " Constants.mPeer.Link.isActivated() = "+mPeer.Link.isActivated());
    	Log.e("stst", "sleep 2000 then send message file");
 	   	Bundle message = new Bundle();
 	   	// The path becomes a file URI string; the watch side receives it with the destination
 	   	// "newfile".
 	   	Uri uri = Uri.fromFile(new File(file_name));
 	   	message.putString("key_restore_start", "start"); 
 	   	message.putString("com.lge.watch.KEY_FILE_URI", uri.toString());
 	   	message.putString("com.lge.watch.KEY_FILE_DESTINATION", "newfile");
 	   	// The result returns asynchronously through mListener's onSendSuccess or onSendFailure.
 	   	mPeer.App.sendFile(message);
    }
}
