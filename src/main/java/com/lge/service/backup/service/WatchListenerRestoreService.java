/*
 * Handles messages from the connected watch during a restore and moves the shared restore state in
 * WatchUIListener and Constants through its data phase and then its app phase. When the watch
 * reports data restored and Constants.isAppRestore is set, onReceiveMessage registers
 * mWatchStoreReceiver and starts the app restore. That receiver later saves any failed package
 * names to the PREF_WATCH preferences, reports either the failures or a finish message to the
 * watch through mPeer, and unregisters itself. Messages reach the watch only after onConnected has
 * set mPeer; before that the sends are skipped. onDisconnected marks any phase still in progress
 * as incomplete and may end the process.
 */
package com.lge.service.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lge.service.backup.WatchUIListener;
import com.lge.service.backup.util.Constants;
import com.lge.watch.r1.PeerLink;
import com.lge.watch.r1.PeerListenerService;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WatchListenerRestoreService extends PeerListenerService {
	
	private static final String T = "MyListener";
	private Context mContext;
	private PeerForWatchManagerClient mPeer;
	/**
	 * Shows whether mWatchStoreReceiver is registered, so onDisconnected unregisters it only when
	 * needed. Unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean mReceiverRegistered = false;
	
	/**
	 * Registered only in onReceiveMessage. It handles one app-restore completion broadcast and
	 * then unregisters itself.
	 */
	BroadcastReceiver mWatchStoreReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(
					"com.lge.service.backup.intent.action.COMPLETED_APP_RESTORE")) {
				
				Log.e("stst", "intent get String complete from watch Store");
				
				if(intent.hasExtra("key_restore_app_complete_count")) {
					int completed_cnd = intent.getIntExtra("key_restore_app_complete_count", 0);
					Log.d("stst","completed app cnd = "+completed_cnd);				
				}
				// Any failed-list extra takes the failure path, even an empty one, and sets the
				// statuses to COMPLETED and INCOMPLETED. Without the extra, every app counts as
				// restored.
				if(intent.hasExtra("key_failed_app_list")) {
					ArrayList<String> arrayList_app =  intent.getStringArrayListExtra("key_failed_app_list");
					
					// 실패한 앱 목록을 저장한 후 워치로 전송
					SharedPreferences pref = getSharedPreferences("PREF_WATCH", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = pref.edit();
					// The set drops duplicates, so the saved list can be shorter than the count
					// sent below. For example, ["a","b","a"] saves {a,b} but sends a count of 3.
					Set<String> appList = new HashSet<String>();
					
					// Removing and then putting the same key in one editor leaves only the new set
					// after commit.
					editor.remove("app_list_for_smartworld");
					Log.e("stst", "fail app list is cleared ");
					for(int i = 0; i < arrayList_app.size(); i++){
						String list = arrayList_app.get(i);
						Log.e("stst", "fail app list = " + list);
						appList.add(list);
						Log.e("stst", "fail app list is saved ");
					}
					
					editor.putStringSet("app_list_for_smartworld", appList);
					// commit writes synchronously, so the list is stored before the status
					// changes. WatchService.send_smartWorld reads this same key from PREF_WATCH.
					editor.commit();
		
					Log.e("stst"," WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.INCOMPLETED)");
					WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.INCOMPLETED);
					// 실패한 카운드를 전송
					Bundle fail_message = new Bundle();
					// The count is the raw list size, with duplicates included.
					fail_message.putInt("key_restore_app_fail", arrayList_app.size());
					// If mPeer or its App is null, both failure messages are skipped silently, but
					// the UI status above has already changed.
					if(mPeer != null ){
						if(mPeer.App != null) {
							mPeer.App.sendMessage(fail_message);
							Log.e("stst", " send KEY_RESTORE_APP_FAIL Count");
						}
					}
					
					//실패한 앱리스트를(패키지명) 전송
					String[] failList_forWatch = new String[arrayList_app.size()];
					
					// The list is copied into an array because the watch message carries a
					// String[]. Order and duplicates are kept.
					for(int i = 0; i< arrayList_app.size();i ++) {
						String list = arrayList_app.get(i);
						failList_forWatch[i] = list;
					}
					
					Bundle fail_message2 = new Bundle();
					fail_message2.putStringArray("key_restore_app_fail_list", failList_forWatch );
					if(mPeer != null ){
						if(mPeer.App != null) {
							mPeer.App.sendMessage(fail_message2);
							Log.e("stst", " send KEY_RESTORE_APP_FAIL_list_TO Watch");
						}
					}
				} else {
					// With no failed list, the watch gets the same finish message that
					// onReceiveMessage sends when there are no apps to restore.
					Bundle s_message = new Bundle();
					s_message.putString("key_restore_app_complete", "finish");
					if(mPeer != null ){
						if(mPeer.App != null) {
							mPeer.App.sendMessage(s_message);
							Log.e("stst", "else send KEY_RESTORE_APP_COMPLETE");
						}
					}
					Log.e("stst"," WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.COMPLETED)");
					WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.COMPLETED);
				}
				
				Log.e("stst","watchListenerRestoreService onDisconnected unregisterReceiver receiver");
				// The flag is cleared before unregistering, so onDisconnected will not unregister
				// the receiver a second time.
				mReceiverRegistered = false;
				unregisterReceiver(mWatchStoreReceiver);		
				
			}
		}		
	};
	
	
	
	@Override
	public void onStartCommandPeerListenerService(Intent intent, int flags, int startId) {
		
	}
		
	@Override
	public void onReceiveMessage (Bundle message) {
		
		String msg = Constants.bundleToString(message);
		Log.e("stst", "onReceiveMessage msg WatchListenerRestoreService = "+msg);
		// data 복원이 끝난 경우
		
		if(message.containsKey("key_restore_data_complete")) {
			// The keys are checked in a fixed order: data complete, then data fail, then anything
			// else.
			Log.e("stst","onReceiveMessage message.containsKey(Constants.KEY_RESTORE_DATA_COMPLETE)");
			Log.e("stst", "Constants.isAppRestore = "+Constants.isAppRestore);
			// The receiver is registered before startAppRestore, so a completion broadcast sent
			// after that call is caught.
			if(Constants.isAppRestore) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.lge.service.backup.intent.action.COMPLETED_APP_RESTORE");
				registerReceiver(mWatchStoreReceiver, intentFilter);
				mReceiverRegistered = true;
				Constants.isReceiver = true;
				WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.RESTORING);
				WatchUIListener.getInstance().startAppRestore();
			} else {
				// 복원할 앱이 없는 경우
				WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.DEFAULT);
				// With no apps to restore, the app status stays DEFAULT and the watch is told at
				// once that the restore is finished.
				Bundle s_message = new Bundle();
				s_message.putString("key_restore_app_complete", "finish");
				if(mPeer != null ){
					if(mPeer.App != null) {
						mPeer.App.sendMessage(s_message);
						Log.e("stst", "send message KEY_RESTORE_APP_COMPLETE really");
					}
				}
				Log.e("stst","No restored app therefore send KEY_RESTORE_APP_COMPLETE");
			}
			
		} else if(message.containsKey("key_restore_data_fail")) {
			Log.e("stst", "onReceiveMessage message.containsKey(Constants.KEY_RESTORE_DATA_FAIL)");
			// A data failure sends nothing back to the watch and does not register the receiver.
			WatchUIListener.getInstance().setStatus(Constants.Type.INCOMPLETED, Constants.Type.DEFAULT);
		} else {
			String text = "receiver message from watch not match";
			Log.i("stst",text);
			if(msg != null) {
				text  = text + msg;
				
			}
			
			// data 상태가 DEFAULT이면 프로세스 종료
			Constants.Type status_data = WatchUIListener.getInstance().getDataStatus();
			Log.e("stst", "status_data = "+status_data);
			// Any other message that arrives while the data status is DEFAULT (no data restore
			// started) ends the whole process through System.exit(0). Otherwise the message is
			// only logged.
			if(status_data == Constants.Type.DEFAULT) {
				Log.e("stst", "receive message in status_data == Constants.Type.DEFAULT restore process then kill restore process");
				System.exit(0);
			}					
		}

	}
	
	@Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {        
		Log.e(T, "watchListenerRestoreService bindService");
        // Logs the call, then delegates unchanged to the superclass.
        return super.bindService(service, conn, flags);
    }
	
	@Override
    public void onPropertyChange (boolean isLocalProperty, String changedKey) {
		// Property changes are only logged.
		Log.e(T, ">>>>>>>>>>>>>>> onPropertyChange(boolean isLocalProperty = "+isLocalProperty+
				", String changedKey = "+changedKey+")");        
    }
    
	@Override
    public void onConnected() {
		Log.e("stst","watchListenerRestoreService onConnected");
		// The listener logs activation and failure. Only onDeactivated acts: it also deactivates
		// mPeer's link.
		mPeer = Watch.Link.activateForWebOs(this, "com.lge.service.backup", new PeerLink.ActivationListener() {

	        @Override
	        public void onActivated() {

	           	Log.e("stst", "watchListenerRestoreService onActivated");

	        }

	        @Override
	        public void onActivationFailed() {
	        	
	            Log.e("stst", "watchListenerRestoreService onActivationFailed");
	            
	        }

	        @Override
	        public void onDeactivated() {

	            Log.e("stst", "watchListenerRestoreService onDeactivated");
	            if (mPeer != null && mPeer.Link != null) {
	                mPeer.Link.deactivate();
	            }
	            
	        }
	    });
        // Set as soon as activation is requested, without waiting for onActivated.
        Constants.isConnected = true;
        
        Log.e("stst", "watchListenerRestoreService WatchDatailService call");
        // Starts WatchDetailService with an empty extras bundle.
        Intent serviceIntent = new Intent();
        Bundle mExtras = new Bundle();
        mContext = getApplicationContext();
        serviceIntent.putExtras(mExtras);
        serviceIntent.setClass(mContext,
                WatchDetailService.class);
        mContext.startService(serviceIntent);        

        // Runs last, after mPeer exists and WatchDetailService has been started.
        checkNewWatch();
    }
	
	@Override
    public void onDisconnected() {
		Log.e("stst","watchListenerRestoreService onDisconnected");
        super.onDisconnected();
        // The receiver is unregistered first, so a completion broadcast arriving after the
        // disconnect is not handled.
        if(mReceiverRegistered) {
        	unregisterReceiver(mWatchStoreReceiver);
        	mReceiverRegistered = false;
        }
        Constants.isConnected = false;
        
        Constants.Type status_data = null;
        Constants.Type status_app = null;
        
        status_data = WatchUIListener.getInstance().getDataStatus();
        status_app = WatchUIListener.getInstance().getAppStatus();
        
        
        // Both flags are reset, then set again by the checks below. The statuses were read before
        // any change, so both checks can apply. For example, data RESTORING with app SENDING ends
        // as COMPLETED/INCOMPLETED, with isRestoreDataFail false.
        Constants.isRestoreFail = false;
        Constants.isRestoreDataFail = false;
        // data status chk fail
        if(status_data == Constants.Type.SENDING || status_data == Constants.Type.RESTORING) {
        	WatchUIListener.getInstance().setStatus(Constants.Type.INCOMPLETED, Constants.Type.INCOMPLETED);
        	Constants.isRestoreFail = true;
        	Constants.isRestoreDataFail = true;
        	Log.e("stst","watchListenerRestoreService onDisconnected Restore status changed fail all");
        }
        // app status chk fail
        if(status_app == Constants.Type.SENDING || status_app == Constants.Type.RESTORING) {
        	WatchUIListener.getInstance().setStatus(Constants.Type.COMPLETED, Constants.Type.INCOMPLETED);
        	Constants.isRestoreFail = true;
        	Constants.isRestoreDataFail = false;
        	Log.e("stst","watchListenerRestoreService onDisconnected Restore status changed fail app");
        }
        // status_data was read before the updates above, so DEFAULT here means no data restore had
        // begun, and the process exits. Otherwise only this service stops.
        if(status_data == Constants.Type.DEFAULT) {
        	Log.e("stst", "system.exit() watchListenerRestoreService onDisconnected");
        	System.exit(0);
        }
        stopSelf();           
    }
	
	/**
	 * Compares the watch's current Bluetooth address with the one stored in PREF_WATCH. Stored "no
	 * value" with current X stores X and counts as new. X with X counts as the same watch. X with
	 * Y stores Y and counts as new. "no value" with "no value" counts as the same watch. X with
	 * "no value" stores "no value" and counts as new.
	 */
	private void checkNewWatch() {
		Log.e("stst", "watchListenerRestoreService checkNewWatch");
		
		SharedPreferences pref = getSharedPreferences("PREF_WATCH", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		
		// "no value" is the default when the property or the stored key is missing.
		Constants.btAddress = Watch.Properties.getPeerProperty(
				getApplicationContext(),
				"bluetooth_address", "no value");

		Constants.old_btAddress = pref.getString(
				"BT_Address_Old", "no value");

		Log.i("stst","getBTAddress=" + Constants.btAddress);
		Log.i("stst","getOldBTAddress=" + Constants.old_btAddress);
		if (Constants.old_btAddress.equals("no value")
				|| Constants.old_btAddress.equals(Constants.btAddress)) {

			if (Constants.old_btAddress.equals("no value")
					&& !(Constants.btAddress.equals("no value"))) {
				editor.putString("BT_Address_Old",
						Constants.btAddress);
				editor.commit();
				Constants.isNewWatch = true;
				Log.i("stst","first watch");				
			} 
			else {
				Log.i("stst","same watch");				
				Constants.isNewWatch = false;
			}

		} else {
			editor.putString("BT_Address_Old", Constants.btAddress);
			editor.commit();
			Constants.isNewWatch = true;
			Log.i("stst","other watch");
		}
		
		
		Log.e("stst"," watchListenerRestoreService  Constants.isRestoreFail = " +Constants.isRestoreFail);
		Log.e("stst"," watchListenerRestoreService  Constants.isRestoreDataFail = " +Constants.isRestoreDataFail);
		// These flags are static, so if the process survived an interrupted restore, a reconnect
		// shows RETRY for both phases.
		if(Constants.isRestoreFail||Constants.isRestoreDataFail) {
			WatchUIListener.getInstance().setStatus(Constants.Type.RETRY, Constants.Type.RETRY);
			Log.e("stst"," watchListenerRestoreService UI chagned for retry" );
		}		
	}
}
