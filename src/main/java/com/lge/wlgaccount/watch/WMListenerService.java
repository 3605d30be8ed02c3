/*
 * Bridges the local account database and the paired watch over a peer link. Messages from the
 * watch arrive in onReceiveMessage, which turns each one into a WMActivity launch, a broadcast to
 * the account receiver, or a database sync. Outbound notices arrive as start commands that carry a
 * message extra. They are queued as MessageTask runs on the worker pool, and dispatchMessage turns
 * each into a Bundle that sendPeerMessage delivers. The pool exists only between
 * onCreatePeerListenerService and onDestroyPeerListenerService, so every posting path depends on
 * that lifecycle. The peer client is created lazily and replaced whenever its link is not
 * activated.
 */
package com.lge.wlgaccount.watch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.StringUtil;
import com.lge.lib.util.ThreadPool;
import com.lge.watch.r1.PeerLink;
import com.lge.watch.r1.PeerListenerService;
import com.lge.wlgaccount.config.OAuthConfig;
import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.AuthAppsInfoRecord;
import com.lge.wlgaccount.database.db.AuthAppsRecord;
import com.lge.wlgaccount.database.db.TokenRecord;
import com.lge.wlgaccount.database.db.WatchAppsRecord;
import com.lge.wlgaccount.database.db.WatchRecord;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.util.ArrayList;
import java.util.Map;

public class WMListenerService extends PeerListenerService {
	/**
	 * Null until onCreatePeerListenerService creates it; every runOnWorkerThread call needs that
	 * to have happened.
	 */
	private ThreadPool workerPool = null;
	/**
	 * Peer connection to the watch. It is replaced when null or not activated, and deactivated and
	 * cleared on destroy.
	 */
	private PeerForWatchManagerClient peerClient = null;

	/**
	 * Starts WMActivity with the given action, app id and service code.
	 */
	private void startWatchActivity(Intent intent, String appId, String serviceCode) {
		if (intent != null) {
			Context context = this.getApplicationContext();
			intent.setClass(context, WMActivity.class);
			intent.putExtra("com.lge.wlgaccount.extra.app_id", appId);
			// SVC.DEFAULT is dropped, so for the default code WMActivity, and the action it
			// forwards, see no service code at all.
			if (serviceCode != null && !"SVC.DEFAULT".equals(serviceCode)) {
				intent.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
			}
			// Needed because the launch comes from the application context, outside any activity
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * show TOS.
	 */
	private void showTos(Bundle data) {
		Logger.V("Show TOS !!");
		Context context = this.getApplicationContext();
		String serviceCode = data.getString("serviceCode");
		String countryCode = data.getString("countryCode");
		
		// Skips WMActivity and starts the SHOW_TOS action directly; serviceCode and countryCode
		// are added only when the watch sent them.
		Intent intent = new Intent("com.lge.wlgaccount.action.SHOW_TOS");
		if (serviceCode != null) {
			intent.putExtra("com.lge.wlgaccount.extra.SERVICE_CODE", serviceCode);
		}
		if (countryCode != null) {
			intent.putExtra("com.lge.wlgaccount.extra.COUNTRY_CODE", countryCode);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Runs on a worker thread through MessageTask and maps an outbound action name to the sender
	 * that builds and sends its Bundle. A null or unrecognised action does nothing, and the return
	 * value is always false.
	 */
	private boolean dispatchMessage(String action, Intent intent) {
		if (action != null) {
			if (action.equals("accountAdded")) {
				sendAccountAddedMessage(intent);
				
			} else if (action.equals("accountRemoved")) {
				sendAccountRemovedMessage(intent);
				
			} else if (action.equals("tokenUpdated")) {
				sendTokenUpdatedMessage(intent);
				
			} else if (action.equals("getAccountInfo")) {
				sendAccountInfo(intent);
				
			} else if (action.equals("accountUpdated")) {
				sendAccountUpdatedMessage(intent);
				
			} else if(action.equals("appAuthUpdated")) {
				sendAppAuthUpdated();
				
			} else if(action.equals("TOSUpdated")) {
				sendTosUpdatedMessage(intent);
				
			}
		}
		return false;
	}

	private void sendAccountAddedMessage(Intent intent) {
		Bundle data = new Bundle();

		if (intent != null) {
			boolean result = intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false);
			String appId = intent.getStringExtra("com.lge.wlgaccount.extra.app_id");
			Logger.V("sendMessageAccountAdded Result : " + result + ", appId : " + appId);

			data.putString("action", "accountAdded");
			putConsumerKeys(data);
			// Account and token fields go out only on success; a failed add carries just the
			// action, the consumer keys and result false.
			if (result) {
				putAccountInfo(data);
			}
			data.putBoolean("result", result);
			sendPeerMessage(data);
			
		} else {
			Logger.E("sendMessageAccountAdded data is NULL ");
		}
	}

	private void sendAccountRemovedMessage(Intent intent) {
		Bundle data = new Bundle();

		if (intent != null) {
			AccountRecord dbAccount = AccountRecord.read();
			// While the database still holds an account with a display name, nothing is sent. The
			// removed notice goes out only once the record is gone or has no display name.
			if (dbAccount != null && dbAccount.displayName != null) {
				Logger.V("sendMessageAccountRemoved - exist account info !!! " + dbAccount.displayName);

			} else {
				boolean result = intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false);
				String appId = intent.getStringExtra("com.lge.wlgaccount.extra.app_id");
				Logger.D("sendMessageAccountRemoved Result : " + result + ", appId : " + appId);

				data.putString("action", "accountRemoved");
				data.putBoolean("result", result);
				sendPeerMessage(data);
			}
		} else {
			Logger.E("sendMessageAccountRemoved data is NULL ");
		}
	}

	private void removeAccountInfo() {
		AccountRecord dbAccount = AccountRecord.read();
		if (dbAccount != null && dbAccount.userId != null) {
			Logger.V("[SyncAccount] remove Account, userId : " + dbAccount.userId);
			// The broadcast asks the account receiver to delete the local account. accountRemoved
			// is then posted whether or not a local account existed.
			broadcastRemoveAccount();
		}
		postAccountRemoved();
	}

	private void syncAccountInformation(Bundle data) {
		// Three cases. If the watch is signed out, any local account is removed and no notice is
		// posted. If the watch is signed in and a local account exists, it is removed only when
		// the ids or tokens differ. If no local account exists, the watch is just told the account
		// is removed.
		boolean result = data.getBoolean("isSignedIn");

		AccountRecord dbAccount = AccountRecord.read();

		if (!result) {
			if (dbAccount != null && dbAccount.userId != null) {
				Logger.V("[syncAccountInformation] remove Account, userId : " + dbAccount.userId);
				broadcastRemoveAccount();
			}
		} else if (dbAccount != null && dbAccount.userId != null) {
			if (!isAccountMatching(data)) {
				removeAccountInfo();
			}
		} else {
				Logger.V("[syncAccountInformation] Already removed account info !!");
				postAccountRemoved();
		}
	}

	/**
	 * Post Message: Account Removed
	 */
	private void postAccountRemoved() {
		Intent intent = new Intent();
		// Result is always true here; sendAccountRemovedMessage still re-reads the account record
		// before it sends.
		intent.putExtra("com.lge.wlgaccount.extra.result", true);
		workerPool.runOnWorkerThread(new MessageTask("accountRemoved", intent));
	}

	/**
	 * Post Message: App Auth updated, when the watch's updated time differs
	 */
	private void checkAppAuthUpdated(Bundle data) {
		AuthAppsInfoRecord dbAuthAppsInfo = AuthAppsInfoRecord.read();
		// -1 marks a missing updatedTime, and that case always triggers a resend. So does any
		// mismatch with the stored lastUpdated; for example, 1000 from the watch against 2000
		// stored posts appAuthUpdated.
		long updatedTime = data.getLong("updatedTime", -1);

		if (dbAuthAppsInfo.lastUpdated != updatedTime || updatedTime == -1) {
			workerPool.runOnWorkerThread(new MessageTask("appAuthUpdated", null));
		}
	}

	private void sendAppAuthUpdated() {
		Bundle data = new Bundle();
		
		// False when there are no authorized app ids; the message is still sent, then carrying
		// only the action and the result.
		boolean result = putAppIds(data);
		Logger.V("sendMessageAppAuthUpdated Result : " + result);
		
		data.putString("action", "appAuthUpdated");
		data.putBoolean("result", result);
		sendPeerMessage(data);
	}

	private void sendTokenUpdatedMessage(Intent intent) {
		Bundle data = new Bundle();

		if (intent != null) {
			boolean result = intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false);
			String appId = intent.getStringExtra("com.lge.wlgaccount.extra.app_id");
			Logger.V("sendMessageTokenUpdated Result : " + result + ", appId : " + appId);

			data.putString("action", "tokenUpdated");
			// Same payload as accountAdded except for the action name.
			putConsumerKeys(data);
			if (result) {
				putAccountInfo(data);
			}
			data.putBoolean("result", result);
			sendPeerMessage(data);

		} else {
			Logger.E("sendMessageTokenUpdated data is NULL ");
		}
	}

	private boolean isAccountMatching(Bundle data) {
		boolean result = false;
		AccountRecord dbAccount = AccountRecord.read();
		TokenRecord dbToken = TokenRecord.read();
		String accountId = data.getString("accountId");
		String accessToken = data.getString("accessToken");
		String accessTokenSecret = data.getString("accessTokenSecret");

		// All three watch values must be present. Any null means no match, which leads
		// syncAccountInformation to remove the local account.
		if (accountId != null && accessToken != null && accessTokenSecret != null) {
			// The watch values are the receivers of equals, so null database fields just compare
			// unequal.
			if (accountId.equals(dbAccount.userId) && accessToken.equals(dbToken.token) && accessTokenSecret.equals(dbToken.tokenSecret)) {
				// Valid Account or Update TokenInfo
				result = true;
				Logger.V("[WM] Skip or update Account Info ");
			} else {
				Logger.V("[WM] Invalid Account Info, Reset Account DB");
			}
		} else {
			Logger.V("[WA] ERROR Watch Info is not available !!! ");
		}

		return result;
	}

	private void broadcastUpdateAccount() {
		Intent intent = new Intent("com.lge.wlgaccount.action.UPDATE_ACCOUNT");
		// The class name targets the account receiver in this app's own package; the intent
		// carries app id LGA.WATCH.
		intent.setClassName(this, "com.lge.wlgaccount.service.LGAccountReceiver");
		intent.putExtra("com.lge.wlgaccount.extra.app_id", "LGA.WATCH");
		sendBroadcast(intent);
	}

	private void broadcastRemoveAccount() {
		// Same explicit receiver and app id as broadcastUpdateAccount, with the remove action.
		Intent intent = new Intent("com.lge.wlgaccount.action.REMOVE_ACCOUNT");
		intent.setClassName(this, "com.lge.wlgaccount.service.LGAccountReceiver");
		intent.putExtra("com.lge.wlgaccount.extra.app_id", "LGA.WATCH");
		sendBroadcast(intent);
	}

	private void sendAccountInfo(Intent intent) {
		Bundle bundle = new Bundle();
		Long l = Long.valueOf(0L);
		if (intent != null) {
			// Blocks this worker thread for the delay. onConnected passes 3000 ms; the watch's
			// getAccountInfoReq posts a null intent and so sends without waiting.
			l = intent.getLongExtra("com.lge.wlgaccount.extra.delay_time", 0L);
			Logger.V("sendMessageGetAccountInfo, Delay Time :  " + l);
			try {
				Thread.sleep(l.longValue());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Carries only the action name, with no account data.
		bundle.putString("action", "getAccountInfo");
		sendPeerMessage(bundle);
	}

	private void sendAccountUpdatedMessage(Intent intent) {
		Bundle data = new Bundle();

		if (intent != null) {
			boolean result = intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false);
			Logger.V("sendMessageAccountUpdated Result : " + result);

			data.putString("action", "accountUpdated");
			data.putBoolean("result", result);
			// Unlike the added and token-updated messages, no consumer keys are included.
			if (result) {
				putAccountInfo(data);
			}
			sendPeerMessage(data);

		} else {
			Logger.E("sendMessageAccountUpdated data is NULL ");
		}
	}

	private void updateDeviceInfo(Bundle data) {
		WatchRecord dbWatch = WatchRecord.read();
		String deviceName = data.getString("deviceName");

		if (deviceName != null) {
			// Stored in lowercase. If the name is absent the previous one is kept, while version
			// below is overwritten even with null.
			dbWatch.deviceName = deviceName.toLowerCase();
		}

		dbWatch.version = data.getString("version");

		Logger.I("[updateDeviceInfo] DeviceName : " + dbWatch.deviceName);
		Logger.I("[updateDeviceInfo] Version : " + dbWatch.version);

		dbWatch.store();

		// update Apps
		WatchAppsRecord.reset();
		String[] serviceCodes = data.getStringArray("serviceCodes");

		WatchAppsRecord dbApps = WatchAppsRecord.read();
		if (serviceCodes != null && serviceCodes.length > 0) {
			for (String code : serviceCodes) {
				dbApps.putApp(code, null);
				Logger.I("[updateDeviceInfo] Service Code : " + code);
			}
		}
		dbApps.store();
	}

	private void putAccountInfo(Bundle bundle) {
		AccountRecord dbAccount = AccountRecord.read();
		TokenRecord dbToken = TokenRecord.read();
		bundle.putString("accountId", dbAccount.userId);
		bundle.putString("displayUserId", dbAccount.displayName);
		bundle.putString("accessToken", dbToken.token);
		bundle.putString("accessTokenSecret", dbToken.tokenSecret);
		bundle.putString("apiEndpoint", dbToken.apiEndpoint);
		bundle.putString("countryCode", dbAccount.countryCode);
		// Phone number is the only optional field; the other fields are put even when null.
		if (dbAccount.mobileNumber != null) {
			bundle.putString("phoneNumber", dbAccount.mobileNumber);
		}
	}

	private void putConsumerKeys(Bundle bundle) {
		// Reads the OAuth app code and API key from config on each call; added and token-updated
		// messages send them.
		OAuthConfig config = OAuthConfig.create(this);
		bundle.putString("consumerKey", config.appCode);
		bundle.putString("consumerKeySecret", config.apiKey);
	}

	private boolean putAppIds(Bundle bundle) {
		boolean result = false;
		AuthAppsRecord dbApps = AuthAppsRecord.read();
		AuthAppsInfoRecord dbAuthAppsInfo = AuthAppsInfoRecord.read();
		Map<String, String> mapApps = dbApps.getApps();
		ArrayList<String> arrApps = new ArrayList<String>();

		// Collects the non-null keys of the authorized-app map. Only when at least one exists are
		// the array and the stored lastUpdated put and true returned.
		if (!mapApps.isEmpty()) {
			for (Map.Entry<String, String> entry : mapApps.entrySet()) {
				if (entry.getKey() != null) {
					arrApps.add(entry.getKey());
				}
			}
			if (!arrApps.isEmpty()) {
				String[] appIds = new String[arrApps.size()];
				int i = 0;
				for (String appId : arrApps) {
					appIds[i++] = appId;
				}
				if (appIds.length > 0) {
					bundle.putStringArray("appIds", appIds);
					bundle.putLong("updatedTime", dbAuthAppsInfo.lastUpdated);
				} else {
					bundle.putLong("updatedTime", -1);
				}
				result = true;
			}
		}

		return result;
	}

	private synchronized void ensurePeerActivated() {
		// Activates with no listener, so nothing is sent from here; this only prepares the link
		// for later sends.
		if (this.peerClient == null || !this.peerClient.Link.isActivated()) {
			Logger.V("init mPeer !!");
			peerClient = Watch.Link.activateForWebOs(this, "com.lge.service.wlgaccount", null);
		}
	}

	private synchronized void sendPeerMessage(final Bundle message) {
		// A null or empty bundle is dropped without logging.
		if (message != null && !message.isEmpty()) {
			if (peerClient != null && peerClient.Link.isActivated()) {
				Logger.V("Send Message !!!");
				peerClient.App.sendMessage(message);
			} else {
				Logger.V("sendMessage - init mPeer !!");
				// When the link is down, the listener captures the message and sends it once
				// activation succeeds; failure or deactivation is only logged.
				peerClient = Watch.Link.activateForWebOs(this, "com.lge.service.wlgaccount", new PeerLink.ActivationListener() {
					@Override
					public void onActivated() {
						// peerClient is read when the callback fires, so the send uses whichever
						// client is current then.
						if (peerClient != null) {
							Logger.V("Send Message !!!");
							peerClient.App.sendMessage(message);
						}
					}

					@Override
					public void onActivationFailed() {
						Logger.V("mPeer is onActivationFailed!!!");
					}

					@Override
					public void onDeactivated() {
						Logger.V("mPeer is onDeactivated!!!");
					}
				});
			}
		}
	}
  
	private void sendTosUpdatedMessage(Intent intent) {
		Bundle data = new Bundle();

		if (intent != null) {
			boolean result = intent.getBooleanExtra("com.lge.wlgaccount.extra.result", false);
			String requestId = intent.getStringExtra("com.lge.wlgaccount.extra.request_id");
			Logger.V("sendMessageTOSUpdated Result : " + result + ", requestId : " + requestId);

			data.putString("action", "TOSUpdated");
			data.putBoolean("result", result);
			// Echoes the request id taken from the incoming intent.
			data.putString("requestId", requestId);
			sendPeerMessage(data);

		} else {
			Logger.E("sendMessageAccountAdded data is NULL ");
		}
	}

	@Override
	public void onConnected() {
		super.onConnected();
		Logger.V(">>>>>>>>>>>>>>> onConnected()");
		// Activates the link first, then queues a request for account info that a worker sends
		// after a 3000 ms delay.
		ensurePeerActivated();
		Intent intent = new Intent();
		intent.putExtra("com.lge.wlgaccount.extra.delay_time", 3000L);
		workerPool.runOnWorkerThread(new MessageTask("getAccountInfo", intent));
	}

	@Override
	public void onCreatePeerListenerService() {
		super.onCreatePeerListenerService();
		Logger.V("onCreatePeerListenerService");
		// The pool must exist before any message posts, because every other path calls
		// runOnWorkerThread on it.
		workerPool = ThreadPool.create("WMListener", 8);
	}

	@Override
	public void onDestroyPeerListenerService() {
		super.onDestroyPeerListenerService();
		Logger.V("onDestroyPeerListenerService");
		if (peerClient != null) {
			// The peer is deactivated and cleared before the pool is destroyed.
			peerClient.Link.deactivate();
			peerClient = null;
		}
		workerPool.destroy();
	}

	@Override
	public void onDisconnected() {
		Logger.V(">>>>>>>>>>>>>>> onDisconnected()");

	}

	@Override
	public void onReceiveMessage(Bundle data) {
		if (data != null) {
			String action = data.getString("action");
			if (action != null) {
				Logger.V("Message =" + action);
				String serviceCode = data.getString("serviceCode");
				// Account UI requests go through WMActivity; remove uses app id LGA.SETTING and
				// the others use LGA.WATCH.
				if ("addAccount".equals(action)) {
					startWatchActivity(new Intent(WMActivity.ACTION_ADD_ACCOUNT), "LGA.WATCH",	serviceCode);
					return;
				} else if ("removeAccount".equals(action)) {
					startWatchActivity(new Intent(WMActivity.ACTION_REMOVE_ACCOUNT), "LGA.SETTING", serviceCode);
					return;
				} else if ("updateToken".equals(action)) {
					startWatchActivity(new Intent(WMActivity.ACTION_UPDATE_TOKEN), "LGA.WATCH", serviceCode);
					return;
				} else if ("resAccountInfo".equals(action)) {
					// Runs here, not on the worker pool. Account sync comes first, then the device
					// and app-list update, then the app-auth check, which may post appAuthUpdated.
					syncAccountInformation(data);
					updateDeviceInfo(data);
					checkAppAuthUpdated(data);
					return;
				} else if ("updateAccount".equals(action)) {
					broadcastUpdateAccount();
					return;
				} else if ("updateTOS".equals(action)){
					String requestId = data.getString("requestId");
					Intent intent = new Intent(WMActivity.ACTION_UPDATE_TOS);
					intent.putExtra("com.lge.wlgaccount.extra.request_id", requestId);
				    startWatchActivity(intent, "LGA.WATCH", serviceCode);
				    return;
				} else if ("showTOS".equals(action)){
				    showTos(data);
				    return;
				} else if (action.equals("getAccountInfoReq")) {
					workerPool.runOnWorkerThread(new MessageTask("getAccountInfo",	null));
					return;
				}
				Logger.E("Unknown Action =" + action);
				return;
			}
		}
		Logger.E(">>>>>>>>>>>>>>>Unknown Message =" + StringUtil.toString(data));
	}

	@Override
	public void onStartCommandPeerListenerService(Intent intent, int flags, int startId) {
		super.onStartCommandPeerListenerService(intent, flags, startId);

		// Other parts of the app send outbound notices as start commands whose message extra names
		// a dispatchMessage action; each is queued to the worker pool.
		String action = intent != null ? intent.getStringExtra("com.lge.wlgaccount.extra.message") : null;

		if (action != null) {
			workerPool.runOnWorkerThread(new MessageTask(action, intent));
		} else if (isDebuggableBuild()) {
			String testCode = intent != null ? intent.getStringExtra("com.lge.wlgaccount.extra.testcode") : null;
			if (testCode != null) {
				Bundle data = intent.getBundleExtra("com.lge.wlgaccount.extra.testbundle");
				onReceiveMessage(data);
			}
		}
	}
	
	private boolean isDebuggableBuild() {
		ApplicationInfo info = getApplicationInfo();
		return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Carries an action name and an optional intent from the posting thread to a worker, where run
	 * passes them to dispatchMessage.
	 */
	class MessageTask implements Runnable {
		String action;
		Intent intent;
		
		MessageTask(String action, Intent intent) {
			this.action = action;
			this.intent = intent;
		}
		
		@Override
		public void run() {
			dispatchMessage(this.action, this.intent);
		}
	}
}
