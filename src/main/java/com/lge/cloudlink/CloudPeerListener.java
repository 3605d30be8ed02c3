/*
 * Relays phone notifications to a remote push server through a persistent SQLite request queue
 * that is drained by two handlers and an AsyncTask. Notifier callbacks and peer events turn into
 * queue rows. The post handler takes one pending row, checks the user options and the stored
 * credentials, builds the JSON body and starts an HttpRequestTask, marking the row as in flight.
 * The task's result returns through the response handler, which deletes the row and moves to the
 * next one, or marks the row pending again and reacts to the error code. Pairing data read from
 * the watch peer feeds a registration request whose reply carries the session key, and server
 * message ids are kept in a second database so that later remove events can delete those messages
 * on the server.
 */
package com.lge.cloudlink;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lge.watch.r1.PeerLink;
import com.lge.watch.r1.PeerListenerService;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;
import com.lge.wmanClients.notification.api.Cloud;
import com.lge.wmanClients.notification.api.NotificationLinker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPeerListener extends PeerListenerService {
	
	private static final String TAG = "CloudPeerListener";
	
	/**
	 * Private preferences file that holds the device id, peer token, passkey, Base64 AES key and
	 * server session key; updatePairingInfo writes those five keys, and makeReqData and
	 * isCloudLinkEnabled read them.
	 */
	private static final String PREF_NAME_CLOUDMGRSERVICE = "CMSPairingInfo";
	/**
	 * Handle returned by link activation; null until onConnected runs, and also reassigned from
	 * the background thread in readAndSavePeerProperty when the link turns out not to be active.
	 */
	private PeerForWatchManagerClient mPeer = null;
	
	// CloudLink DB (Pairing, MessageID)
	private CloudSQLiteOpenHelper helper = null;
	/**
	 * Second database that maps package names to server message ids, filled from successful push
	 * replies and consumed when a remove event arrives for that package.
	 */
	private DeleteItemSQLiteOpenHelper deleteItemDBHelper = null;
	/**
	 * Queue of outgoing server requests; each row keeps the command, its raw body and its package
	 * until the server accepts it or the request is dropped.
	 */
	private static final String DB_FILE_NAME = "PendingPushData.db";
	private static final String DB_TABLE_NAME = "pushData";
	private static final String DB_FIELD_REQID = "_id";
	private static final String DB_FIELD_REQCMD = "reqCmd";
	private static final String DB_FIELD_REQDATA = "reqData";
	private static final String DB_FIELD_APPPKGNAME = "appPkgName";
	/**
	 * Stored as the text "true" or "false"; only rows holding "false" can be selected, the post
	 * handler sets "true" when it dispatches a row, and the response handler sets "false" again on
	 * failure.
	 */
	private static final String DB_FIELD_ISPOSTING = "isPosting";
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	/**
	 * Sentinel used for missing preference values and null columns; every presence check compares
	 * against it with equals, so a stored value equal to it counts as absent.
	 */
	private static final String NO_VALUE = "no_value";
	/**
	 * Substring matched against the SQLiteException message in checkIfOldDB to recognize a queue
	 * table created without the appPkgName column.
	 */
	private static final String DB_ERR_HAS_NO_COLUMN = "no such column";
	private static final String REMOVE_DB_FILE_NAME = "RemoveItemData.db";
	private static final String REMOVE_DB_TABLE_NAME = "RemoveItem";
	private static final String REMOVE_DB_FIELD_ITEMID = "itemid";
	private static final String REMOVE_DB_FIELD_PKGNAME = "pkgName";
	private static final String REMOVE_DB_FIELD_MID = "mid";
	/**
	 * Holds the insert time as a decimal string of epoch milliseconds, which midDB_removeOldRecord
	 * parses back with Long.valueOf.
	 */
	private static final String REMOVE_DB_FIELD_TIMESTAMP = "timestamp";
	private static final String REMOVE_DB_FIELD_ISPOSTING = "isPosting";
	
	
	// Network state
	private NWStateReceiver mConnReceiver = null;
	/**
	 * Moves together with mConnReceiver: both are set when the connectivity receiver is registered
	 * and both are cleared when it is unregistered, and the register paths act only when both show
	 * "not registered".
	 */
	private boolean mIsNWStateRcvrRegistered = false;
	
	// BroadCastReceiver
	private BroadcastReceiver mBroadcastReceiver = null;
	
	// Unique ID
	private static final String PREF_KEY_DEV_UNIQUEID = "DevUniqueID";
	
	// Pairing info from peer
	private static final String PREF_KEY_PEER_TOKEN_PASSKEY = "push_token_key";
	private static final String PREF_KEY_PEER_TOKEN = "token";
	private static final String PREF_KEY_PEER_PASSKEY = "passkey";
	private static final String PREF_KEY_PEER_AESKEY = "aeskey";
	
	// Session key issued by server
	private static final String PREF_KEY_REQUESTER_SESSION = "sessionKey";
	
	// Cloud Server
	private static final String SERVER_URL = "http://dev-server.example:40400";		// private server
	/**
	 * Default base address used by HttpRequestTask when the preferences hold no "serverUrl" entry;
	 * the command path is appended to it with no separator.
	 */
	private static final String SECURED_SERVER_URL = "https://push-server.example";	// official server
	
	// Cloud Server Request Commands
	private static final String REQCMD_SET_PAIRING_INFO = "/p/reg";
	private static final String REQCMD_NOTIFY_ACTIVATION = "/s/set";
	private static final String REQCMD_SEND_PUSH_MSG = "/m/put";
	/**
	 * Ends with a slash because the post handler appends the message id to form the URL path, and
	 * HttpRequestTask recognizes delete requests by finding this substring in the URL.
	 */
	private static final String REQCMD_DELETE_SERVER_PUSH_MSG = "/m/del/";
	
	// REQCMD_DELETE_REMOTE_PUSH_MSG is Fake command
	private static final String REQCMD_DELETE_REMOTE_PUSH_MSG = "DELETE_REMOTE_PUSH_MSG";
	
	// REQCMD_INFORM_CLOUD_STATE_TO_PEER is Fake command
	private static final String REQCMD_INFORM_CLOUD_STATE_TO_PEER = "INFORM_CLOUD_STATE_TO_PEER";
	/**
	 * Used as the flag key in the shared watch-manager preferences and also as the only JSON key
	 * of the cloud-state message sent by informCloudNotiOffToPeer.
	 */
	private static final String PREF_KEY_DISABLED_CLOUDLINK_BY_USER_DISCONNECT = "disabledCloudLinkByUserDisconnect";
	/**
	 * Public broadcast action; on receipt the service clears the queue and queues a cloud-off
	 * state message.
	 */
	public static final String BR_ACTION_DISABLED_CLOUDLINK_BY_USER_DISCONNECT = "BR_ACTION_DisabledCloudLinkByUserDisconnect";
	
	// App Pkg Name for this Peer Service
	private static final String PARTNER_APP_ID = "com.lge.cloudlink";
	
	// Watch Manager Preference (for Option 'Notifications to Phone')
	private static final String PREF_NAME_WATCHMANAGER = "notification_pref";
	/**
	 * Read with default false, while the cloud checkbox below is read with default true, so a
	 * missing "notifications to phone" entry alone is enough to disable pushes.
	 */
	private static final String PREF_KEY_NOTI_TO_PHONE = "notification_action_switch";
	private static final String PREF_KEY_CLOUDLINK_ENABLED = "notification_cloud_checkbox";
	
	// HTTP
	private static final int HTTP_ERROR = -1;
	
	// Handler & Message Type
	private static final int HANDLER_TYPE_SERVER_POST = 1;
    private static final int HANDLER_CODE_SERVER_POST_BASE = 100;
    /**
     * The only message code the post handler acts on; each delivery processes at most one queue
     * row.
     */
    private static final int HANDLER_CODE_SERVER_POST_EXECUTE = HANDLER_CODE_SERVER_POST_BASE+1;
    private static final int HANDLER_CODE_SERVER_POST_EXECUTED_DB_RECORD = HANDLER_CODE_SERVER_POST_BASE+2;
    
    private static final int HANDLER_TYPE_SERVER_RESPONSE = 2;
    private static final int HANDLER_CODE_SERVER_RESPONSE_BASE = 200;
    /**
     * Sent by HttpRequestTask.onPostExecute to the response handler, with a map holding the row id
     * and the numeric server code as strings.
     */
    private static final int HANDLER_CODE_SERVER_RESPONSE_EXECUTED_RESULT = HANDLER_CODE_SERVER_RESPONSE_BASE+1;
	
    
    // Time of the last accepted registration request
    private long prevRegTime = 0;
    
	// Cloud Server Response Key
	private static final String SERVER_RESP_HEADER = "header";
	/**
	 * Replies are read as {"header":{"err":{"code":n,"msg":...}},"body":[{...}]}; the header and
	 * body keys are also reused as field names in the push request body.
	 */
	private static final String SERVER_RESP_BODY = "body";
	private static final String SERVER_RESP_CODE = "code";
	private static final String SERVER_RESP_MSG = "msg";
	private static final String SERVER_RESP_SESSIONKEY = "sess";
	private static final String SERVER_RESP_ERR = "err";
	private static final String SERVER_RESP_MESSAGE_ID = "mid";
	private static final String SERVER_RESP_REQ_ID = "reqId";
	
	// Cloud Server Response Error Code
	private static final int SERVER_RESP_ERR_CODE_SUCCESS = 0x00;
	/**
	 * Codes compared in processServerError; only SESSION_NOT_FOUND, RID_NOT_FOUND and HTTP_ERROR
	 * cause any action there.
	 */
	private static final int SERVER_RESP_ERR_CODE_INVALID_ARGUMENT = 0x10;
	private static final int SERVER_RESP_ERR_CODE_SESSION_NOT_FOUND = 0x11;
	private static final int SERVER_RESP_ERR_CODE_RID_NOT_FOUND = 0x12;
	private static final int SERVER_RESP_ERR_CODE_DB_ERROR = 0x20;
	private static final int SERVER_RESP_ERR_CODE_FILE_SYSTEM_ERROR = 0x30;
	private static final int SERVER_RESP_ERR_CODE_EXTERNAL_SERVICE_ERROR = 0x40;
	private static final int SERVER_RESP_ERR_CODE_UNKNOWN_ERROR = 0xF0;

	// Debug keys
	private static final String DEBUG_CLOUDLINK_LOG_FILE = "RequestLog.txt";
	/**
	 * Evaluated once, when the class is loaded, from the external storage directory.
	 */
	private static final String DEBUG_CLOUDLINK_LOG_PATH = Environment.getExternalStorageDirectory()+"/";
	/**
	 * Size in bytes; checkFileSize deletes the debug log when it exceeds this before the next
	 * append, so the file restarts rather than being trimmed.
	 */
	private static final long DEBUG_MAX_LOG_SIZE = 200000;		// maximum size of log file size is 200 KB


	public CloudPeerListener() {
		Log.i(TAG, "[CPL] CloudPeerListener constructed!! 4.5 - patched SSL Trust Manager issue + Wifi Mac of M");
	}

	/**
	 * Runs each time the service is started; sets up the device id, the notifier callback, both
	 * databases, aging of stored message ids and the broadcast receiver.
	 */
	@Override
	public void onStartCommandPeerListenerService(Intent intent, int flags, int startId) {
		
		Log.i(TAG, "[CPL] onStartCommandPeerListenerService started");
		
		// Makes sure a device id exists in the preferences before any registration body is built,
		// since makeReqData drops the registration when the id is missing.
		getDeviceUniqueID();
		
		// Every notification posted through the shared linker reaches this callback and is turned
		// into a queue row.
		NotificationLinker.CLOUD.setCloudNotifier(new Cloud.Notifier() {
			@Override
			public void post(Bundle message) {
                Log.i(TAG, "[CPL] =================================");
                Log.i(TAG, "[CPL] Cloud.Notifier() : post is called");
                Log.i(TAG, "[CPL] =================================");
                
        		// Returns null when title or message is missing and the bundle is not a remove
        		// request, so such notifications are dropped silently.
        		JSONObject notiBundleJson = convertBundleToJSON(message);
        		if (notiBundleJson != null) {
            		String notiBundleString = notiBundleJson.toString();
            		// Remove events are detected by searching the whole serialized JSON for the
            		// remove action string, so the string appearing in any field routes the event
            		// to the remote-delete path.
            		if (notiBundleString.contains("com.lge.p2pclients.notification.remove")) {
            			makeServerRequest(REQCMD_DELETE_REMOTE_PUSH_MSG, notiBundleString);
            		}
            		else {
            			makeServerRequest(REQCMD_SEND_PUSH_MSG, notiBundleString);
            		}
        		} 
			}			
		});
		
		if (helper == null) {
			// Both helpers are created only once per service instance, so repeated start commands
			// reuse the same databases.
			helper = new CloudSQLiteOpenHelper(this, DB_FILE_NAME, null, 1);    		// create a database file
			// Must run right after the helper is created: if the existing file lacks the
			// appPkgName column, the file is deleted and the helper replaced before any query uses
			// it.
			checkIfOldDB();
		}
		
		if (deleteItemDBHelper == null) {
			deleteItemDBHelper = new DeleteItemSQLiteOpenHelper(this, REMOVE_DB_FILE_NAME, null, 1);
		}
		
		long currTimestamp = System.currentTimeMillis();
		int recCnt = midDB_getRecordCount();
		// midDB_getRecordCount returns -1 when the helper is missing and 0 when the table is
		// empty; both skip the purge.
		if ( recCnt > 0 ) {
			// Deletes message-id rows older than 20 days measured from this start time.
			midDB_removeOldRecord(currTimestamp);
		}
		
		registerBroadcastReceiver();
	}

	/**
	 * Clears the user-disconnect flag so that a later onDisconnected treats the loss as
	 * involuntary, then starts link activation; the listener reads the pairing property once
	 * activation completes.
	 */
	@Override
	public void onConnected() {
		super.onConnected();

		Log.i(TAG, "[CPL] onConnected !!");
		
		// Initialize key value
		SharedPreferences cloudlinkActivationPref = getSharedPreferences(PREF_NAME_WATCHMANAGER, Context.MODE_MULTI_PROCESS);
		if (cloudlinkActivationPref != null) {
			// apply() writes asynchronously; onDisconnected reads the same file later through
			// MODE_MULTI_PROCESS.
			cloudlinkActivationPref.edit().putBoolean(PREF_KEY_DISABLED_CLOUDLINK_BY_USER_DISCONNECT, false).apply();
		}
		else {
			Log.e(TAG, "[CPL] onConnected : Error !! - cloudlinkActivationPref == null");
		}
		
		Log.i(TAG, "[CPL] onConnected : before activating, mPeer == " + mPeer);
		mPeer = Watch.Link.activateForWebOs(this, PARTNER_APP_ID, peerActivationListener);
	}

	@Override
	public void onPropertyChange(boolean isLocalProperty, String changedKey) {
		super.onPropertyChange(isLocalProperty, changedKey);

		Log.i(TAG, "[CPL] onPropertyChange : isLocalProperty = "+isLocalProperty+", changedKey = "+changedKey);
		
		// Only a change made by the remote side to the combined token/passkey property causes the
		// pairing data to be read again and a new registration to be queued.
		if (isLocalProperty == false && changedKey.equals(PREF_KEY_PEER_TOKEN_PASSKEY) ) {
			readAndSavePeerProperty();
		}
	}

	/**
	 * Deactivates the peer link if it is active, then tells the peer through the push server
	 * whether cloud notifications stay on, based on the user options and the disconnect flag.
	 */
	@Override
	public void onDisconnected() {
		super.onDisconnected();
		
		if (mPeer != null) {	
			boolean isPeerSvcActivated = mPeer.Link.isActivated();
			Log.i(TAG, "[CPL] onDisconnected : isPeerSvcActivated = " + isPeerSvcActivated);
			
			if (isPeerSvcActivated) {
				mPeer.Link.deactivate();
			}
		}
		
		SharedPreferences cloudlinkActivationPref = getSharedPreferences(PREF_NAME_WATCHMANAGER, Context.MODE_MULTI_PROCESS);
		if (cloudlinkActivationPref != null) {
			
			// Options "Notifications to phone" & "Cloud"
			boolean checkedNotiToPhone = cloudlinkActivationPref.getBoolean(PREF_KEY_NOTI_TO_PHONE, false);
			// Same defaults as isCloudLinkEnabled uses: the phone option defaults to off and the
			// cloud option to on.
			boolean checkedCloudLink = cloudlinkActivationPref.getBoolean(PREF_KEY_CLOUDLINK_ENABLED, true);
			
			// User Disconnect
			boolean disconnectedByUser = cloudlinkActivationPref.getBoolean(PREF_KEY_DISABLED_CLOUDLINK_BY_USER_DISCONNECT, false);
			
			Log.i(TAG, 	"[CPL] onDisconnected : checkedNotiToPhone = " + checkedNotiToPhone
						+ ", checkedCloudLink = " + checkedCloudLink
						+ ", disconnectedByUser = " + disconnectedByUser);
			
			// Cloud stays on only when both options are checked and the user did not disconnect;
			// any other case sends "true", which also empties the queue.
			if (checkedNotiToPhone && checkedCloudLink && disconnectedByUser == false) {
				informCloudNotiOffToPeer(FALSE);
			}
			else {
				informCloudNotiOffToPeer(TRUE);
				Log.i(TAG, "[CPL] onDisconnected : remote noti option is off");
			}
		}
		else {
			Log.e(TAG, "[CPL] onDisconnected : Error !! - cloudlinkActivationPref == null");
		}
	}

	@Override
	public void onDestroyPeerListenerService() {
		Log.i(TAG, "[CPL] onDestroyPeerListenerService");
		
		// Removes the receiver registered in onStartCommand; the connectivity receiver is not
		// touched here.
		unregisterBroadcastReceiver();
	}

	

	
	
	/* *********************************************************************************
	 * 	BroadCastReceiver 
	 * *********************************************************************************
	 */
	
	private void registerBroadcastReceiver() {
		
		// This receiver should be registered just ONE time
		unregisterBroadcastReceiver();
		
		// Receives only the user-disconnect action; calling unregisterBroadcastReceiver first
		// keeps a single instance registered across repeated start commands.
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.i(TAG, "[CPL] registerBroadcastReceiver - received event : " + action);
				
				if (action.equals(BR_ACTION_DISABLED_CLOUDLINK_BY_USER_DISCONNECT)) {
					informCloudNotiOffToPeer(TRUE);
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BR_ACTION_DISABLED_CLOUDLINK_BY_USER_DISCONNECT);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Safe to call when nothing is registered; the field is reset so registerBroadcastReceiver can
	 * tell whether a receiver is active.
	 */
	private void unregisterBroadcastReceiver() {
		Log.i(TAG, "[CPL] unregisterBroadcastReceiver - mBroadcastReceiver = " + mBroadcastReceiver);
		
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	/**
	 * Expects TRUE or FALSE; null does nothing. The value is sent as a string inside a one-key
	 * JSON object.
	 */
	private void informCloudNotiOffToPeer(String disabledCloudNoti) {
		
		Log.i(TAG, "[CPL] informCloudNotiOffToPeer() : disabledCloudNoti = " + disabledCloudNoti);
		
		if (disabledCloudNoti != null) {
			
			// Clear DB
			if (disabledCloudNoti.equals(TRUE)) {
				Log.i(TAG, "[CPL] informCloudNotiOffToPeer() : disabledCloudNoti == true -> clear DB");
				// The queue is cleared before the state message is inserted, so the message itself
				// survives the clear and becomes the next request.
				clearAllRecords();
			}
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put(PREF_KEY_DISABLED_CLOUDLINK_BY_USER_DISCONNECT, disabledCloudNoti);
				String jsonStr = jsonObj.toString();
				Log.i(TAG, "[CPL] informCloudNotiOffToPeer() : jsonStr = " + jsonStr);
				// Queued under the pseudo command; the post handler later sends it as a normal
				// push message, which needs a session key.
				makeServerRequest(REQCMD_INFORM_CLOUD_STATE_TO_PEER, jsonStr);
			}
			catch (Exception e) {
				Log.e(TAG, "[CPL] informCloudNotiOffToPeer() exception = " + e.getMessage());
			}
		}
	}
	
	
	
	/* *********************************************************************************
	 * 	HTTP Handler
	 * *********************************************************************************
	 */
	
	private Handler mServerPostHandler = new Handler() {
		// Main dispatcher of the queue. Each EXECUTE message selects one pending row, drops it if
		// its command is disabled, expands remote deletes into server deletes, and otherwise
		// builds the body and starts an HTTP task. Rows are marked in flight only after the task
		// starts. Paths that delete a row without sending it re-post EXECUTE themselves or insert
		// rows, so the queue keeps draining until selectRecord finds nothing.
		public void handleMessage(Message msg) {			
			
			switch (msg.what) {
				case HANDLER_CODE_SERVER_POST_EXECUTE:
					
					// When offline this registers the connectivity receiver and nothing is
					// processed; the receiver posts EXECUTE again once a network appears.
					if (isNetworkAvailable()) {
	                	
	                	// Returns a cursor already positioned on the row to process, or null when
	                	// no row has isPosting "false".
	                	Cursor c = selectRecord();
	                	if (c != null) {
	                		int _id = c.getInt(c.getColumnIndex(DB_FIELD_REQID));
	                		String reqCmd = c.getString(c.getColumnIndex(DB_FIELD_REQCMD));
	                    	String reqBodyData = c.getString(c.getColumnIndex(DB_FIELD_REQDATA));
	                    	String pkgName = c.getString(c.getColumnIndex(DB_FIELD_APPPKGNAME));
	                    	// All needed columns are copied out first because the cursor is closed
	                    	// before any row is deleted or inserted.
	                    	c.close();
	                    	
	                		Log.i(TAG, "[CPL] ==========================================================================");
	            			Log.i(TAG, "[CPL] ServerPostHandler - id: " + _id + ", reqCmd : " + reqCmd + ", pkgName : " + pkgName);
	            			Log.i(TAG, "[CPL] ==========================================================================");
	            			
	            			if (isCloudLinkEnabled(reqCmd)) {
		                    	
	            				// Remote deletes are handled locally below and never reach
	            				// makeReqData.
	            				if ( !reqCmd.equals(REQCMD_DELETE_REMOTE_PUSH_MSG) ) {
	            					
	            					if (reqCmd.equals(REQCMD_SET_PAIRING_INFO)) {
		                    			// A registration request within 60 seconds of the last
		                    			// accepted one is dropped instead of being sent; the next
		                    			// row is taken at once.
		                    			boolean regTooFrequent = isRegTooFrequent( System.currentTimeMillis() );
		                    			
		                    			if (regTooFrequent) {
		                    				deleteRecord(String.valueOf(_id));
		                        			sendMsgToHandler(HANDLER_TYPE_SERVER_POST, HANDLER_CODE_SERVER_POST_EXECUTE, null);
		                        			break;
		                    			}
		                    		}	
	            					
		                    		// The state message is sent as an ordinary push: from here on
		                    		// it is treated as /m/put, so its body is encrypted and
		                    		// wrapped with the session key.
		                    		if (reqCmd.equals(REQCMD_INFORM_CLOUD_STATE_TO_PEER)) {
		                    			reqCmd = REQCMD_SEND_PUSH_MSG;
		                    		}
		                    		
		                    		// Must run before the message id is appended to reqCmd,
		                    		// because makeReqData recognizes the delete command only by
		                    		// exact match with "/m/del/".
		                    		String reqData = makeReqData(reqCmd, reqBodyData);
		                    		if (reqData != null) {
		                    			if (reqCmd.equals(REQCMD_DELETE_SERVER_PUSH_MSG)) {
		                    				// For a server delete the stored body is the message
		                    				// id, so the URL path becomes "/m/del/" followed by
		                    				// that id, for example "/m/del/42".
		                    				reqCmd += (reqBodyData);
		                    			}
		                    			
		                        		// Arguments are row id, command path, JSON body and
		                        		// package name, read by position in doInBackground; the
		                        		// row is then marked so later EXECUTE messages skip it
		                        		// while the request is in flight.
		                        		new HttpRequestTask(mServerResponseHandler).execute(String.valueOf(_id), reqCmd, reqData, pkgName);
		                                updateRecord(String.valueOf(_id), TRUE);
		                    		}
		                    		else {
		                    			// In case, reg/noti request fails
		                    			deleteRecord(String.valueOf(_id));
		                    			sendMsgToHandler(HANDLER_TYPE_SERVER_POST, HANDLER_CODE_SERVER_POST_EXECUTE, null);
		                    		}
	            				}
	            				else {
	            					// This first count is overwritten below by the count of rows
	            					// for this package.
	            					int recCnt = midDB_getRecordCount();
	            					
	            					String itemId;
	            					String msgID;
	            					
	            					// Selects stored message ids for the row's package whose
	            					// isPosting is "false"; the package comes from the appPkgName
	            					// column, so rows with no package match the sentinel string.
	            					Cursor midDB_cursor = midDB_selectRecord(pkgName);
	            					
	            					if (midDB_cursor != null) {
	            						recCnt = midDB_cursor.getCount();
	            						
		                            	Log.i(TAG, "[CPL] ServerPostHandler - deleteDB count = " + recCnt);
		                            	if (recCnt > 0) {
		                            		
		                            		do {
		                                    	itemId = String.valueOf( midDB_cursor.getInt(midDB_cursor.getColumnIndex(REMOVE_DB_FIELD_ITEMID)) );
		                                    	msgID = midDB_cursor.getString(midDB_cursor.getColumnIndex(REMOVE_DB_FIELD_MID));
		                                    	
		                                    	// Each stored message id becomes its own
		                                    	// server-delete row and is removed from the id
		                                    	// table; every insertRecord also posts EXECUTE,
		                                    	// which keeps the queue running.
		                                    	insertRecord(REQCMD_DELETE_SERVER_PUSH_MSG, msgID, pkgName);
		                                    	midDB_deleteRecord(itemId);
		                                    } while (midDB_cursor.moveToNext());
		                            		
		                            		// After the deletes are queued, the remove event
		                            		// itself is queued again as a plain push with no
		                            		// package, so no message id will be stored for its
		                            		// reply.
		                            		insertRecord(REQCMD_SEND_PUSH_MSG, reqBodyData, null);
		                            		deleteRecord(String.valueOf(_id));
		                            	}
		                            	else {
		                            		// With nothing to delete on the server, the event is
		                            		// still forwarded as a push message.
		                            		deleteRecord(String.valueOf(_id));
		                            		insertRecord(REQCMD_SEND_PUSH_MSG, reqBodyData, null);
		                            	}
		                            	midDB_cursor.close();
	            						
	            					}
	            				}
	            			}
	            			else {
	            				deleteRecord(String.valueOf(_id));
	            				sendMsgToHandler(HANDLER_TYPE_SERVER_POST, HANDLER_CODE_SERVER_POST_EXECUTE, null);
	            			}
	            		}
	                }
					
				break;
			}
		}
	};
	
	/**
	 * Decides per command whether a queued row may be sent now: pairing, remote delete and state
	 * messages always pass; activation and server delete need a session key; a push needs a
	 * session key plus both user options checked. Any other command, or missing preferences,
	 * returns false and the caller drops the row.
	 */
	private boolean isCloudLinkEnabled(String cmdType) {
		boolean enabled = false;
		
		Log.i(TAG, "[CPL] isCloudLinkEnabled : cmdType = " + cmdType);
		
		SharedPreferences cloudlinkPref = getSharedPreferences(PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE);
		if (cloudlinkPref == null) {
			Log.e(TAG, "[CPL] isCloudLinkEnabled : Error !! - cloudlinkPref == null");
		} 
		else {
			if (cmdType.equals(REQCMD_SET_PAIRING_INFO)) {
				enabled = true;
			}
			else if (cmdType.equals(REQCMD_NOTIFY_ACTIVATION)) {
				String sessVal = cloudlinkPref.getString(PREF_KEY_REQUESTER_SESSION, NO_VALUE);
				if (!sessVal.equals(NO_VALUE)) {
					enabled = true;
				}
			}
			else if (cmdType.equals(REQCMD_SEND_PUSH_MSG)) {
				
				// Check Flags - "Notifications to phone" & "Cloud"
				boolean checkedNotiToPhone = false;
				boolean checkedCloudLink = false;
				SharedPreferences cloudlinkActivationPref = getSharedPreferences(PREF_NAME_WATCHMANAGER, Context.MODE_MULTI_PROCESS);
				if (cloudlinkActivationPref != null) {
					checkedNotiToPhone = cloudlinkActivationPref.getBoolean(PREF_KEY_NOTI_TO_PHONE, false);
					checkedCloudLink = cloudlinkActivationPref.getBoolean(PREF_KEY_CLOUDLINK_ENABLED, true);
				}
				else {
					Log.e(TAG, "[CPL] isCloudLinkEnabled : Error !!! - cloudlinkActivationPref == null");
				}
					
					
				// Check session key
				String sessVal = cloudlinkPref.getString(PREF_KEY_REQUESTER_SESSION, NO_VALUE);
				Log.i(TAG, "[CPL] isCloudLinkEnabled : checkedNotiToPhone = "+checkedNotiToPhone+", checkedCloudLink = "+checkedCloudLink);
				if (checkedNotiToPhone && checkedCloudLink && !sessVal.equals(NO_VALUE)) {
					enabled = true;
				}
			}
			else if (cmdType.equals(REQCMD_DELETE_REMOTE_PUSH_MSG)) {
				// This is to remove local db
				enabled = true;
			}
			else if (cmdType.equals(REQCMD_DELETE_SERVER_PUSH_MSG)) {
				String sessVal = cloudlinkPref.getString(PREF_KEY_REQUESTER_SESSION, NO_VALUE);
				if (!sessVal.equals(NO_VALUE)) {
					enabled = true;
				}
			}
			else if (cmdType.equals(REQCMD_INFORM_CLOUD_STATE_TO_PEER)) {
				enabled = true;
			}
			
			Log.i(TAG, "[CPL] isCloudLinkEnabled : enabled = " + enabled);
		}
		return enabled;
	}
	
	/**
	 * Entry point for all queue additions. Registration and activation first drop their older
	 * pending rows of the same command; push and remote-delete bodies have their package name
	 * extracted for the row; then the row is inserted, which posts EXECUTE.
	 */
	private void makeServerRequest(String reqCommand, String pushMessageParams) {
		
		String pkgNameVal = null;
		
		if ( reqCommand.equals(REQCMD_SET_PAIRING_INFO) || reqCommand.equals(REQCMD_NOTIFY_ACTIVATION) ) {
			// Any of reg & notifyActivation request is posted
			// 1. Remove all records
			// 2. Insert new request 
			// (Because old reg & notification record is not valid anymore)
			Cursor c = selectRecord(reqCommand);
			if (c != null) {
				int recCnt = c.getCount();
				if (recCnt > 0) {
					int id;
					do {
						id = c.getInt(c.getColumnIndex(DB_FIELD_REQID));
						deleteRecord(String.valueOf(id));
					} while(c.moveToNext());
				}
				c.close();
			}
		}
		else if ((reqCommand.equals(REQCMD_SEND_PUSH_MSG) || reqCommand.equals(REQCMD_DELETE_REMOTE_PUSH_MSG))
				&& pushMessageParams.contains("packageName")) {
			// Extract package name in the request body
			
			String pkgNameSubStr = pushMessageParams.substring(pushMessageParams.indexOf("packageName"));
			// Text-based parsing rather than JSON parsing: from "packageName":"com.example.app",
			// the steps yield :"com.example.app", then com.example.app", then com.example.app. It
			// relies on the value being a quoted string.
			String delimSubStr = pkgNameSubStr.substring(pkgNameSubStr.indexOf(":"));
			String pkgNameTempVal = delimSubStr.substring(delimSubStr.indexOf("\"")+1);
			pkgNameVal = pkgNameTempVal.substring(0, pkgNameTempVal.indexOf("\""));
			
			Log.i(TAG, "[CPL] makeServerRequest : pkgNameVal = " + pkgNameVal);
		}
		
		// pkgNameVal stays null for other commands and for bodies without "packageName";
		// insertRecord stores the sentinel in that case.
		insertRecord(reqCommand, pushMessageParams, pkgNameVal);
	}
	
	/**
	 * Builds the JSON request body for a command from the stored preferences, or returns null when
	 * required data is missing, which makes the post handler delete the row. Registration needs
	 * id, token and passkey; push and server delete need a session key; activation and any other
	 * command give "{}".
	 */
	private String makeReqData(String reqCommand, String pushParams) {
		String result = null;
		
		SharedPreferences cloudlinkPref = getSharedPreferences(PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE);
		if (cloudlinkPref == null) {
			Log.e(TAG, "[CPL] makeReqData : Error !! - cloudlinkPref == null");
		} 
		else {
			JSONObject jsonParams = new JSONObject();
			
			if (reqCommand.equals(REQCMD_SET_PAIRING_INFO)) { 
				
				String sidVal = cloudlinkPref.getString(PREF_KEY_DEV_UNIQUEID, NO_VALUE);
				String ptokVal = cloudlinkPref.getString(PREF_KEY_PEER_TOKEN, NO_VALUE);
				String passkeyVal = cloudlinkPref.getString(PREF_KEY_PEER_PASSKEY, NO_VALUE);
				
				if (sidVal.equals(NO_VALUE) || ptokVal.equals(NO_VALUE) || passkeyVal.equals(NO_VALUE)) {
					Log.e(TAG, "[CPL] makeReqData() : reg data is missing !!!");
					// Setting jsonParams to null is what makes the method return null, because the
					// final check serializes only a non-null object.
					jsonParams = null;
				} 
				else {
					try {
						// {"sid":"ABCD","ptok":"1234","key":"DEF"}
						jsonParams.put("sid", sidVal);
						jsonParams.put("ptok", ptokVal);
						jsonParams.put("key", passkeyVal);
					} 
					catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "[CPL] makeReqData() : JSON exception - " + e.getMessage());
						jsonParams = null;
					}
				}
			} 
			else if (reqCommand.equals(REQCMD_NOTIFY_ACTIVATION)) {
				
				// No parameters for this command; the body stays an empty JSON object.
			} 
			else if (reqCommand.equals(REQCMD_SEND_PUSH_MSG)) {
				
				String sessVal = cloudlinkPref.getString(PREF_KEY_REQUESTER_SESSION, NO_VALUE);
				if (!sessVal.equals(NO_VALUE)) {
					try {
						// {"sess":"ABCD", "header":{}, "body":"DEF"}
						jsonParams.put("sess", sessVal);
						jsonParams.put(SERVER_RESP_HEADER, new JSONObject());
						
						String b64AesKey = cloudlinkPref.getString(PREF_KEY_PEER_AESKEY, NO_VALUE);
						if (!b64AesKey.equals(NO_VALUE)) {
							// Flag 2 is Base64.NO_WRAP, matching the encoding used when the key is
							// read from the peer property.
							byte[] aesKey = Base64.decode(b64AesKey, 2);
							// The whole notification JSON is AES-encrypted and sent as one Base64
							// string; when no AES key is stored, the plaintext JSON goes in the
							// body instead.
							String aes_b64 = encryptAES(pushParams, aesKey);
							jsonParams.put(SERVER_RESP_BODY, aes_b64);
						}
						else {
							jsonParams.put(SERVER_RESP_BODY, pushParams);
						}
					} 
					catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "[CPL] makeReqData() : JSON exception - " + e.getMessage());
						jsonParams = null;
					}
				} 
				else {
					Log.e(TAG, "[CPL] makeReqData() : session doesn't exist !!!");
					jsonParams = null;
				}
			}
			else if (reqCommand.equals(REQCMD_DELETE_SERVER_PUSH_MSG)) {
				
				String sessVal = cloudlinkPref.getString(PREF_KEY_REQUESTER_SESSION, NO_VALUE);
				if (!sessVal.equals(NO_VALUE)) {
					try {
						// {"sess":"ABCD"}
						jsonParams.put("sess", sessVal);
					} 
					catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "[CPL] makeReqData() : JSON exception - " + e.getMessage());
						jsonParams = null;
					}
				} 
				else {
					Log.e(TAG, "[CPL] makeReqData() : session doesn't exist !!!");
					jsonParams = null;
				}
				
			}
			if (jsonParams != null) {
				result = jsonParams.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a fresh client for each request, with HTTP on port 80 and HTTPS on 443 going through
	 * CustomSSLSocketFactory, under a thread-safe connection manager. If setup throws, a default
	 * client is returned instead. HttpRequestTask shuts the manager down after each use.
	 */
	private HttpClient getCustomHttpClient()   {
        DefaultHttpClient client;
    	try {
    		KeyStore trustStore = KeyStore.getInstance( KeyStore.getDefaultType() );
            trustStore.load(null, null);
    		
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new CustomSSLSocketFactory(), 443));
            
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } 
    	catch (Exception e) {
            client = new DefaultHttpClient();
        }
    	
    	return client;
    }
	
	/**
	 * Reads the reply body and returns the numeric code from header.err.code, or HTTP_ERROR when
	 * the body is missing, unreadable or has no such code. On success, the first body element can
	 * carry a new session key, stored at once, and a message id, stored against the package.
	 */
	private int processServerResponse(HttpResponse httpResp, String pkgName) {
		
		int statusCode = httpResp.getStatusLine().getStatusCode();
		Log.i(TAG, "[CPL] processServerResponse : status = " + statusCode + ", pkgName = "+pkgName);
		
		int code = HTTP_ERROR;
		
		HttpEntity entityResponse = httpResp.getEntity();
		if (entityResponse != null) {
			
			String entityResp = null;
			try {
				entityResp = EntityUtils.toString(entityResponse);
			} 
			catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "[CPL] processServerResponse : JSONException - " + e.getMessage());
				return code;
			}
			
			try {
				JSONObject respJson = new JSONObject(entityResp);
				
				// If this lookup throws, code stays HTTP_ERROR; if a later lookup throws, the code
				// already read is still returned, so a success reply with no "body" array still
				// counts as success.
				code = respJson.getJSONObject(SERVER_RESP_HEADER).getJSONObject(SERVER_RESP_ERR).getInt(SERVER_RESP_CODE);
				Log.i(TAG, "[CPL] processServerResponse : serverCode = " + code);
				
				// Adding logic to handle server error message
				if (respJson.getJSONObject(SERVER_RESP_HEADER).getJSONObject(SERVER_RESP_ERR).has(SERVER_RESP_MSG)) {
					String msg = respJson.getJSONObject(SERVER_RESP_HEADER).getJSONObject(SERVER_RESP_ERR).getString(SERVER_RESP_MSG);
					Log.i(TAG, "[CPL] processServerResponse : server msg : " + msg);
				}
				
				if (code == SERVER_RESP_ERR_CODE_SUCCESS) {
					
					JSONArray bodyArray = respJson.getJSONArray(SERVER_RESP_BODY);
					int bodyArrLen = bodyArray.length();
					
					if (bodyArrLen > 0) {
						if (bodyArray.getJSONObject(0).has(SERVER_RESP_SESSIONKEY)) {
							// Server response with new Session Key
							String sess = bodyArray.getJSONObject(0).getString(SERVER_RESP_SESSIONKEY);
							// A new session key replaces the old one, and isCloudLinkEnabled and
							// makeReqData use it from the next request on.
							updatePairingInfo(PREF_KEY_REQUESTER_SESSION, sess);
						}
						
						if (bodyArray.getJSONObject(0).has(SERVER_RESP_MESSAGE_ID)) {
							String mid = bodyArray.getJSONObject(0).getString(SERVER_RESP_MESSAGE_ID);
							Log.i(TAG, "[CPL] processServerResponse : mid = " + mid);
							
							// pkgName comes from the row's appPkgName column, so rows inserted
							// with no package carry the sentinel and their message ids are not
							// stored.
							if (!pkgName.equals(NO_VALUE)) { 
								midDB_insertRecord(pkgName, mid);
							}
						}
						
						if (bodyArray.getJSONObject(0).has(SERVER_RESP_REQ_ID)) {
							// The request id is read but its value is not kept.
							bodyArray.getJSONObject(0).getString(SERVER_RESP_REQ_ID);
						}
					}
				}
	        } 
			catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "[CPL] processServerResponse : JSONException - " + e.getMessage());
			}
		}
		else {
			Log.e(TAG, "[CPL] processServerResponse : entityResponse == null");
		}
		
		Log.i(TAG, "[CPL] processServerResponse : returns server code = " + code);
		return code;
	}
	
	
	/**
	 * Receives each HTTP result on the handler's thread. Code 0 deletes the row and posts EXECUTE
	 * for the next one. Any other code marks the row pending again and lets processServerError
	 * react, without posting EXECUTE, so the row is retried at the next trigger, such as a new
	 * insert or a connectivity change.
	 */
	private Handler mServerResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case HANDLER_CODE_SERVER_RESPONSE_EXECUTED_RESULT:
					
					String dbID = ((HashMap<String, String>)msg.obj).get(DB_FIELD_REQID);
					String serverErrCode = ((HashMap<String, String>)msg.obj).get(SERVER_RESP_CODE);
					// The code travels as a decimal string, for example "-1" for a network failure
					// or "17" for session not found.
					int serverErrorCode = Integer.parseInt(serverErrCode);
					
					Log.i(TAG, "[CPL] ===================================================================================");
					Log.i(TAG, "[CPL] ServerResponseHandler : dbID = "+dbID+", serverErrorCode = " + serverErrorCode);
					Log.i(TAG, "[CPL] ===================================================================================");

					switch (serverErrorCode) {
						case SERVER_RESP_ERR_CODE_SUCCESS:
							deleteRecord(dbID);
	                        sendMsgToHandler(HANDLER_TYPE_SERVER_POST, HANDLER_CODE_SERVER_POST_EXECUTE, null);
							break;
							
						default:
							updateRecord(dbID, FALSE);
							processServerError(serverErrorCode);
					}
					break;
			}
		}
	};
	
	
	/**
	 * Besides reporting connectivity, keeps the connectivity receiver registered exactly while
	 * offline: it is registered on the first offline check and unregistered on the first online
	 * check.
	 */
	private boolean isNetworkAvailable() {
		
		boolean available = false;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		if (netInfo != null && netInfo.isConnected()) {
			
			available = true;
			
			// An unregister failure is logged and the state is still reset in finally, so the
			// fields never point to a receiver that is not registered.
			if (mIsNWStateRcvrRegistered && mConnReceiver != null) {
				try {
					unregisterReceiver(mConnReceiver);
				}
				catch (IllegalArgumentException e) { 
					Log.e(TAG, "[CPL] isNetworkAvailable : Error !! - " + e.getMessage());
				}
				finally { 
					mConnReceiver = null;
					mIsNWStateRcvrRegistered = false;
				}
			}
		} 
		else {
			
			// Both conditions guard against registering a second receiver while one is active.
			if (mIsNWStateRcvrRegistered == false && mConnReceiver == null) {
				mConnReceiver = new NWStateReceiver();
				registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				mIsNWStateRcvrRegistered = true;
			}
		}
		
		Log.i(TAG, "[CPL] isNetworkAvailable = " + available + ", mIsNWStateRcvrRegistered = " + mIsNWStateRcvrRegistered + ", mConnReceiver = " + mConnReceiver);
		return available;
	}
	
	/**
	 * Registered only while offline; on each connectivity broadcast it checks again, which
	 * unregisters it once online, and restarts the queue.
	 */
	private class NWStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "[CPL] Connection Receiver - NW status Changed");
			
			if (isNetworkAvailable()) {
				sendMsgToHandler(HANDLER_TYPE_SERVER_POST, HANDLER_CODE_SERVER_POST_EXECUTE, null);
			}
		}
	}
	
	/**
	 * TLS socket factory for the "https" scheme. It creates a TLS context once per instance with a
	 * trust manager delegating to the platform defaults, opens sockets from it, and after
	 * connecting checks the host name with the platform's default HTTPS verifier.
	 */
	private static class CustomSSLSocketFactory implements LayeredSocketFactory {
		
	    private SSLContext sslcontext = null;
	    
	    private static SSLContext createEasySSLContext() throws IOException {
	        
	    	try {
	            // A null key manager and null random source leave the platform defaults in place;
	            // any failure is rethrown as IOException for the HTTP client.
	            SSLContext context = SSLContext.getInstance("TLS");
	            context.init(null, new TrustManager[] { new CustomX509TrustManager(null)}, null);
	            return context;
	        }
	    	catch (Exception e) {
	            throw new IOException(e.getMessage());
	        }
	    }
	    
	    private SSLContext getSSLContext() throws IOException {
	    	
	        if (sslcontext == null) {
	            sslcontext = createEasySSLContext();
	        }
	        return sslcontext;
	    }
	    
	    public Socket connectSocket(Socket sock, String host, int port,
	
	            InetAddress localAddress, int localPort, HttpParams params)
	            throws IOException, UnknownHostException, ConnectTimeoutException {
	        
	    	int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
	        int soTimeout = HttpConnectionParams.getSoTimeout(params);
	
	        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
	        // A socket passed in by the connection manager is reused; otherwise an unconnected
	        // socket is created from the TLS context.
	        SSLSocket sslsock = (SSLSocket)(sock != null ? sock : createSocket());
	
	        if ((localAddress != null) || (localPort > 0)) {
	            
	        	// we need to bind explicitly
	            if (localPort < 0) {
	                // A negative local port is treated as zero, so the system picks a free port
	                // while the given local address is still bound.
	                localPort = 0; // indicates "any"
	            }
	            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
	            sslsock.bind(isa);
	        }
	
	        sslsock.connect(remoteAddress, connTimeout);
	        sslsock.setSoTimeout(soTimeout);
	        // The TLS handshake runs when getSession is called; a name that does not match the
	        // certificate closes the socket and fails the request with SSLException.
	        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslsock.getSession())) {
	            sslsock.close();
	            throw new SSLException("Hostname not verified: " + host);
	        }
	        return sslsock;
	    }
	
	    public Socket createSocket() throws IOException {
	        return getSSLContext().getSocketFactory().createSocket();
	    }
	
	
	    /**
	     * Every socket from this factory counts as secure.
	     */
	    public boolean isSecure(Socket socket) throws IllegalArgumentException {
	        return true;
	    }
	
	
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        
	        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	
	    // -------------------------------------------------------------------
	    // extended java.lang.Object methods
	    
	    @Override
	    public boolean equals(Object obj) {
	    	
	        // Any two instances of this factory compare equal and share one hash code, whatever
	        // their cached contexts.
	        return ((obj != null) && obj.getClass().equals(CustomSSLSocketFactory.class));
	    }
	
	    @Override
	    public int hashCode() {
	    	
	        return CustomSSLSocketFactory.class.hashCode();
	    }
	

	}
	
	/**
	 * X509 trust manager that passes every client and server check and the issuer list through to
	 * the first trust manager of the default factory.
	 */
	private static class CustomX509TrustManager implements X509TrustManager {

	    /*
	     * The default X509TrustManager of the platform. All decisions are delegated to it.
	     */
	    private X509TrustManager standardTrustManager = null;

	    /**
	     * Constructor for CustomX509TrustManager.
	     */
	    public CustomX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {

	        super();
	        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
	        factory.init(keystore);
	        TrustManager[] trustmanagers = factory.getTrustManagers();
	        if (trustmanagers.length == 0) {
	            throw new NoSuchAlgorithmException("no trust manager found");
	        }
	        // A null keystore lets the factory use the platform's default trusted certificates; a
	        // factory with no managers throws in the constructor, and createEasySSLContext turns
	        // that into IOException.
	        this.standardTrustManager = (X509TrustManager) trustmanagers[0];
	    }

	    /**
	     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[],String authType)
	     */
	    public void checkClientTrusted( X509Certificate[] certificates, String authType) throws CertificateException {
	        standardTrustManager.checkClientTrusted(certificates, authType);
	    }

	    /**
	     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[],String authType)
	     */
	   
	    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
	        standardTrustManager.checkServerTrusted(certificates, authType);
	    }

	    /**
	     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	     */
	    public X509Certificate[] getAcceptedIssuers() {
	    	
	        return this.standardTrustManager.getAcceptedIssuers();
	    }
	}
	
	/**
	 * Sends one queued request off the main thread and returns the row id with the resulting
	 * server code. A network IOException leaves the code at HTTP_ERROR. onPostExecute delivers the
	 * map to the response handler on the main thread, which decides whether the row is deleted or
	 * retried.
	 */
	private class HttpRequestTask extends AsyncTask<String, Void, HashMap<String, String>> {
		
		private Handler httpRespHandler;
		
		private HttpRequestTask(Handler serverResponseHandler) {
			this.httpRespHandler = serverResponseHandler;
		}
		
		@Override
	    protected HashMap<String, String> doInBackground(String... params) {
        
            int serverErrorCode = HTTP_ERROR;
            String requestedDBId = params[0];
            // A "serverUrl" entry in the pairing preferences overrides the default base URL;
            // params[1] is the command path, which for deletes already includes the message id.
            String url = getSharedPreferences(PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE).getString("serverUrl", SECURED_SERVER_URL)+params[1];
            String reqData = params[2];
            
            Log.i(TAG, "[CPL] http : url = " + url + ", DB id = " + requestedDBId);
            
            String pkgName = params[3];
            Log.i(TAG, "[CPL] http : pkgName = " + pkgName);
            
            HttpPost request = new HttpPost(url);
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-type", "application/json");
            
            try {
            	// If encoding fails, the request is sent with no body.
            	ByteArrayEntity dataEntity = new ByteArrayEntity(reqData.getBytes("UTF-8"));
            	request.setEntity(dataEntity);
            } 
            catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "[CPL] http : UnsupportedEncodingException - " + e.getMessage());
			}
			
			HttpClient httpClient = getCustomHttpClient();
			
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse != null) {
					serverErrorCode = processServerResponse(httpResponse, pkgName);
					
					// Server-delete replies count as success whatever the code, so their rows are
					// always deleted and never retried; a network failure still returns -1.
					if (url.contains(REQCMD_DELETE_SERVER_PUSH_MSG)) {
						Log.i(TAG, "[CPL] http : remove server message -> ignore server code");
						serverErrorCode = SERVER_RESP_ERR_CODE_SUCCESS;
					}
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "[CPL] http : Exception - " + e.getMessage());
				
				// Posted to the main-thread handler so the connectivity receiver is registered
				// from the main thread when the failure came from losing the network.
				mServerPostHandler.post(new Runnable() {
					@Override
					public void run() {
						isNetworkAvailable();
					}
				});
			}
			finally {
				// Runs on every path, closing the connections of the per-request client built by
				// getCustomHttpClient.
				httpClient.getConnectionManager().shutdown();
			}
			
			HashMap<String, String> resultData = new HashMap<String, String>();
			resultData.put(DB_FIELD_REQID, requestedDBId);
			resultData.put(SERVER_RESP_CODE, String.valueOf(serverErrorCode) );
			
            return resultData;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> serverResult) {
            
        	Message msg = httpRespHandler.obtainMessage();
            msg.what = HANDLER_CODE_SERVER_RESPONSE_EXECUTED_RESULT;
            msg.obj = serverResult;    
            httpRespHandler.sendMessage(msg);
        }

        @Override
        protected void onCancelled() {
        
        	super.onCancelled();
        }   
	}
	
	/* *********************************************************************************
	 * 	Options - LG Cloud / PeerToken / Session key / Unique ID 
	 * *********************************************************************************
	 */
	
	private PeerLink.ActivationListener peerActivationListener = new PeerLink.ActivationListener() {
		
		// Link activation is complete, so the peer property can now be read.
		@Override
		public void onActivated() {
			Log.i(TAG, "[CPL] ActivationListener : onActivated()");
			
			readAndSavePeerProperty();
		}

		@Override
		public void onActivationFailed() {
			Log.e(TAG, "[CPL] ActivationListener : onActivationFailed()");
		}

		@Override
		public void onDeactivated() {
			Log.i(TAG, "[CPL] ActivationListener : onDeactivated()");
		}
	};

	
	/**
	 * Runs on a new thread each time: reads the combined pairing property from the peer, saves
	 * token, passkey and AES key, and queues a registration. If the link is not active yet, it
	 * starts activation again, and the listener will call back here.
	 */
	private void readAndSavePeerProperty() {
		
		new Thread (new Runnable() {
			
			@Override
			public void run() {
				
				if (mPeer != null) {
					if (mPeer.Link.isActivated()) {

						// Expected as JSON such as {"token":"...","passkey":"...","aeskey":"..."};
						// a missing token or passkey throws, and nothing after that point is saved
						// or queued.
						String value = mPeer.App.getPeerProperty(PREF_KEY_PEER_TOKEN_PASSKEY, NO_VALUE);
						
						// Parsing
						if (value.startsWith("{") && value.endsWith("}")) {
				    		try {
								JSONObject jsonValue = new JSONObject(value);
								
								// Save Token
								String tokenVal = jsonValue.getString("token");
								updatePairingInfo(PREF_KEY_PEER_TOKEN, tokenVal);
								
								// Save Passkey
								String passkeyVal = jsonValue.getString("passkey");
								updatePairingInfo(PREF_KEY_PEER_PASSKEY, passkeyVal);
								
								// Save AES key
								if (jsonValue.has("aeskey")) {
									String b64AesKeyVal = jsonValue.getString("aeskey");
									updatePairingInfo(PREF_KEY_PEER_AESKEY, b64AesKeyVal);
								}
								else {
									Log.i(TAG, "[CPL] readAndSavePeerProperty : No AES key");
									// Stores the sentinel, so makeReqData sends push bodies
									// unencrypted until a key arrives.
									updatePairingInfo(PREF_KEY_PEER_AESKEY, NO_VALUE);
								}
								
								// Send registration request
								makeServerRequest(REQCMD_SET_PAIRING_INFO, null);
								
							} 
				    		catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "[CPL] readAndSavePeerProperty : value caused JSON Exception");
							}
						}
			    		else {
			    			Log.e(TAG, "[CPL] readAndSavePeerProperty : value is not JSON string");
			    		}
					}
					else {
			    		Log.e(TAG, "[CPL] readAndSavePeerProperty error - Peer service has not been activated !!");
			    		// Activation is attempted again from this background thread, and the
			    		// listener calls back here once it completes.
			    		mPeer = Watch.Link.activateForWebOs(getApplicationContext(), PARTNER_APP_ID, peerActivationListener);
					}
				}
				else {
		    		Log.e(TAG, "[CPL] readAndSavePeerProperty error - mPeer == null");
				}
			}
			
		}).start();
	}
	
	/**
	 * Writes one of the five known pairing keys when the new value differs from the stored one,
	 * and returns true only when a write happened. Null key or value, or an unknown key, leaves
	 * the preferences unchanged. commit() is synchronous, so readers on other threads see the
	 * value as soon as this returns.
	 */
	private boolean updatePairingInfo(String key, String value) {
		
		boolean updated = false;
		
		SharedPreferences cloudlinkPref = getSharedPreferences(PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE);
		if (cloudlinkPref == null) {
			Log.e(TAG, "[CPL] updatePairingInfo : Error !! - cloudlinkPref == null");
		} 
		else {
			
			if (key != null && value != null) {
				
				if (key.equals(PREF_KEY_DEV_UNIQUEID)
						|| key.equals(PREF_KEY_PEER_TOKEN)
						|| key.equals(PREF_KEY_PEER_PASSKEY)
						|| key.equals(PREF_KEY_PEER_AESKEY)
						|| key.equals(PREF_KEY_REQUESTER_SESSION) ) {
				
					String prefValue = cloudlinkPref.getString(key, NO_VALUE);
					
					Log.i(TAG, "[CPL] updatePairingInfo() : key = " + key);
					
					// Writing the sentinel also clears a value, as processServerError does after
					// session errors.
					if (!prefValue.equals(value)) {
						SharedPreferences.Editor prefEditor = cloudlinkPref.edit();
						prefEditor.putString(key, value);
						prefEditor.commit();
						
						updated = true;
					}
				}
				else {
					Log.e(TAG, "[CPL] updatePairingInfo() : error - invalid key");
				}
			}
			
			Log.i(TAG, "[CPL] updatePairingInfo() : key = " + key + ", updated = " + updated);
		}		
		return updated;
	}
	
	/**
	 * Creates the device id once and keeps it: a stored id is never replaced. Below API 23 it
	 * hashes the Wi-Fi MAC address; otherwise, or when the MAC is null, it hashes 17 random
	 * characters. Either way the stored id is a 40-character SHA-1 hex string.
	 */
	private void getDeviceUniqueID() {
		
		SharedPreferences cloudlinkPref = getSharedPreferences(PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE);
		if (cloudlinkPref == null) {
			Log.e(TAG, "[CPL] getDeviceUniqueID : Error !! - cloudlinkPref == null");
		} 
		else {
			String devUniqueID = cloudlinkPref.getString(PREF_KEY_DEV_UNIQUEID, NO_VALUE);
			Log.i(TAG, "[CPL] getDeviceUniqueID() : ID from SharedPrep = " + devUniqueID);
			
			if (devUniqueID.equals(NO_VALUE)) {
				Log.i(TAG, "[CPL] getDeviceUniqueID() : version = " + Build.VERSION.SDK_INT);
				
				// Android 5.1 or under (under 23)
				if (android.os.Build.VERSION.SDK_INT < 23) {
					// getConnectionInfo is read whatever the Wi-Fi state; a null address falls
					// through to the random branch.
					WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = manager.getConnectionInfo();
					devUniqueID = info.getMacAddress();
					
					if (devUniqueID != null) {
						String hashedID = hashSHA1(devUniqueID);
						Log.i(TAG, "[CPL] getDeviceUniqueID() : converted ID = " + hashedID);
						updatePairingInfo(PREF_KEY_DEV_UNIQUEID, hashedID);
					}
					else {
						Log.i(TAG, "[CPL] getDeviceUniqueID() : This device doesn't have Unique ID");
						String hashedID = hashSHA1(getRandomString(17));		// 17 characters
						updatePairingInfo(PREF_KEY_DEV_UNIQUEID, hashedID);
					}
				} 
				else {				
					String hashedID = hashSHA1(getRandomString(17));		// 17 characters
					Log.i(TAG, "[CPL] getDeviceUniqueID() : hashedID = " + hashedID);
					updatePairingInfo(PREF_KEY_DEV_UNIQUEID, hashedID);
				}
			}
		}
	}
	
	/**
	 * Each character is drawn uniformly from the 36 symbols 0-9 and A-Z with a non-seeded Random.
	 */
	private String getRandomString(int length){
		StringBuffer buffer = new StringBuffer();
		Random random = new Random();
		 
		String[] chars = "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
		 
		for(int i=0; i<length; i++){
			buffer.append(chars[random.nextInt(chars.length)]);
		}
		String randStr = buffer.toString();
		 
		Log.i(TAG, "[CPL] getRandomString() = " + randStr);
		return randStr;
	}
	
	/**
	 * Returns the lowercase hex SHA-1 of the text, 40 characters long, or the sentinel if the
	 * algorithm is unavailable.
	 */
	private String hashSHA1 (String plainText) {
		
		String result = NO_VALUE;
		try {
			
			MessageDigest sh = MessageDigest.getInstance("SHA1");
			// getBytes() uses the platform default charset, so the same text on another charset
			// would hash differently.
			sh.update(plainText.getBytes());
			byte byteData[] = sh.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two,
				// zero-padding each byte: 0x0A gives 266, "10a", then "0a".
				sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
			}
			result = sb.toString();
		}
		catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "[CPL] hashSHA1() NoSuchAlgorithmException - " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Encrypts the UTF-8 text with AES in ECB mode with PKCS5 padding and returns it as NO_WRAP
	 * Base64, or null on any failure, for example a key that is not 16, 24 or 32 bytes long.
	 */
	private String encryptAES(String plainText, byte[] secretKey) {
		String enStr = null;	
		
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			// Flag 2 is NO_WRAP, so the output has no line breaks and fits into a JSON string
			// value.
			enStr = new String(Base64.encodeToString(encrypted, 2));
			
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "[CPL] encryptAES : error - " + e.getMessage());
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "[CPL] encryptAES : error - " + e.getMessage());
		} catch (InvalidKeyException e) {
			Log.e(TAG, "[CPL] encryptAES : error - " + e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "[CPL] encryptAES : error - " + e.getMessage());
		} catch (BadPaddingException e) {
			Log.e(TAG, "[CPL] encryptAES : error - " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "[CPL] encryptAES : error - " + e.getMessage());
		}
		
		return enStr;
	}
	
	/**
	 * Reverses encryptAES: decodes NO_WRAP Base64, decrypts with AES/ECB/PKCS5Padding and decodes
	 * UTF-8, returning null when any step throws.
	 */
	private String decryptAES(String encodedText, byte[] secretKey) {
		String decrypted = null;
		
		try {
			byte[] decodedB64 = Base64.decode(encodedText.getBytes(), 2);
			Log.i(TAG, "[CPL] IN : decoded B64 = " + decodedB64);
			
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
			byte[] decryptedByte = cipher.doFinal(decodedB64);
			Log.i(TAG, "[CPL] OUT 1 : decrypted byte[] = " + decryptedByte);
			
			decrypted = new String(decryptedByte, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "[CPL] OUT 2 : decrypted string = " + decrypted);
		return decrypted;
	}
	
	

	
	/* *********************************************************************************
	 * 	DB CRUD
	 * *********************************************************************************
	 */
	
	private void checkIfOldDB() {
		
		// Checks whether the existing queue table has the appPkgName column. If the probe fails
		// with "no such column", the database file is deleted and a new helper is created, whose
		// onCreate builds the current schema on first use. The database and helper are closed at
		// the end; later getReadableDatabase/getWritableDatabase calls reopen them.
		Log.i(TAG, "[CPL] checkIfOldDB : helper = " + helper);
		
		if (helper != null) {
			SQLiteDatabase db = helper.getReadableDatabase();

			try {
				// The query is only a probe; its result cursor is not read.
				db.query(DB_TABLE_NAME, new String[] { DB_FIELD_APPPKGNAME }, null, null, null, null, null);
				
			} catch (SQLiteException e) {
				e.printStackTrace();
				
				String errMsg = e.getMessage();
				Log.e(TAG, "[CPL] checkIfOldDB : SQLiteException - " + errMsg);
				
				if (errMsg != null && errMsg.contains(DB_ERR_HAS_NO_COLUMN)) {
					boolean isDBOpen = db.isOpen();
					Log.e(TAG, "[CPL] checkIfOldDB : SQLiteException - isDBOpen = " + isDBOpen);
					if ( isDBOpen ) {
						db.close();
					}
					
					helper.close();
					// The file name must match DB_FILE_NAME, which the new helper then opens and
					// recreates.
					boolean deleteResult = deleteDatabase(DB_FILE_NAME);
					Log.e(TAG, "[CPL] checkIfOldDB : SQLiteException - deleteResult = " + deleteResult);
					
					helper = new CloudSQLiteOpenHelper(this, DB_FILE_NAME, null, 1);
				}
			}
			
			boolean dbOpen = db.isOpen();
			Log.i(TAG, "[CPL] checkIfOldDB : isDBOpen = " + dbOpen);
			if ( dbOpen ) {
				db.close();
			}
			
			// This closes the new helper when the file was replaced, or the original one
			// otherwise.
			helper.close();
			
		}
	}
	
	/**
	 * Adds a row that is not in flight, storing the sentinel for a null body or package, then
	 * posts EXECUTE so the post handler picks up work. Returns the new row id, or -1 when the
	 * helper is missing or the insert fails.
	 */
	private long insertRecord(String reqCmd, String reqData, String pkgName) {
		
		Log.i(TAG, "[CPL] insertRecord : reqCmd = " + reqCmd + ", pkgName = " + pkgName);
		
		long id = -1;
		
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DB_FIELD_REQCMD, reqCmd);
			values.put(DB_FIELD_REQDATA, reqData == null ? NO_VALUE : reqData);
			values.put(DB_FIELD_APPPKGNAME, pkgName == null ? NO_VALUE : pkgName);
			values.put(DB_FIELD_ISPOSTING, FALSE);
			id = db.insert(DB_TABLE_NAME, null, values);
			
			Log.i(TAG, "[CPL] insertRecord() : id = " + id);
			
			// Posted on every insert, so the queue restarts even after a failed request left it
			// idle.
			sendMsgToHandler(HANDLER_TYPE_SERVER_POST, HANDLER_CODE_SERVER_POST_EXECUTE, null);
		} else {
			Log.e(TAG, "[CPL] insertRecord() : helper is null!!");
		}
		
		return id;
	}
	
	/**
	 * Records a server message id for a package along with the current time, so remove events can
	 * later delete it and old entries can be aged out.
	 */
	private long midDB_insertRecord(String pkgName, String mid) {
		
		Log.i(TAG, "[CPL] midDB_insertRecord() : pkgName = " + pkgName  + ", mid = " + mid);
		
		long id = -1;
		
		if (deleteItemDBHelper != null) {
			SQLiteDatabase db = deleteItemDBHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			values.put(REMOVE_DB_FIELD_PKGNAME, pkgName);
			values.put(REMOVE_DB_FIELD_MID, mid);
			
			// long to string transform
			long currTime = System.currentTimeMillis();
			String insertTime = String.valueOf(currTime);
			Log.i(TAG, "[CPL] midDB_insertRecord() : insertTime = " + insertTime);
			
			values.put(REMOVE_DB_FIELD_TIMESTAMP, insertTime);
			values.put(REMOVE_DB_FIELD_ISPOSTING, FALSE);
			
			id = db.insert(REMOVE_DB_TABLE_NAME, null, values);
			Log.i(TAG, "[CPL] midDB_insertRecord() : id = " + id);
		}
		else {
			Log.e(TAG, "[CPL] midDB_insertRecord() : deleteItemDBHelper is null!!");
		}
		
		return id;
	}
	
	/**
	 * Removes message-id rows whose stored time is more than 20 days before the given time: with a
	 * current time of 2,000,000,000 ms, a row stored at 200,000,000 ms is 1,800,000,000 ms old and
	 * is deleted.
	 */
	private void midDB_removeOldRecord(long currTimestamp) {
		
		Log.i(TAG, "[CPL] midDB_removeOldRecord() : currTimestamp = " + currTimestamp);
		
		if (deleteItemDBHelper != null) {
			SQLiteDatabase db = deleteItemDBHelper.getReadableDatabase();
			
			Cursor cursor = db.query(REMOVE_DB_TABLE_NAME, new String[] { REMOVE_DB_FIELD_ITEMID, REMOVE_DB_FIELD_TIMESTAMP }, null, null, null, null, null);
			cursor.moveToFirst();
			
			String insertTimestamp;
			int id;
			int recCnt = cursor.getCount();
			if ( recCnt > 0 ) {
				do {
					id = cursor.getInt(cursor.getColumnIndex(REMOVE_DB_FIELD_ITEMID));
					insertTimestamp = cursor.getString(cursor.getColumnIndex(REMOVE_DB_FIELD_TIMESTAMP));
					
					// A timestamp column that does not parse as a long throws
					// NumberFormatException here.
					long insertedTime = Long.valueOf(insertTimestamp);
					Log.i(TAG, "[CPL] midDB_removeOldRecord() : insertedTime = " + insertedTime);
					
					// 20 days = 1,728,000,000 ms
					if (currTimestamp - insertedTime > 1728000000) {
						Log.i(TAG, "[CPL] midDB_removeOldRecord() : over 20 days -> removed id " + id);
						midDB_deleteRecord(String.valueOf(id));
					}
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		else {
			Log.e(TAG, "[CPL] midDB_removeOldRecord() : deleteItemDBHelper is null!!");
		}
	}

	/**
	 * Deletes one queue row by its _id; an id that does not exist deletes nothing.
	 */
	private void deleteRecord(String id) {
		
		Log.i(TAG, "[CPL] deleteRecord() : id = " + id);
	
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(DB_TABLE_NAME, "_id=?", new String[] { id });
		} else {
			Log.e(TAG, "[CPL] deleteRecord() : helper is null!!");
		}
	}
	
	private void midDB_deleteRecord(String id) {
		
		Log.i(TAG, "[CPL] midDB_deleteRecord() : id = " + id);
		
		if (deleteItemDBHelper != null) {
			SQLiteDatabase db = deleteItemDBHelper.getWritableDatabase();
			db.delete(REMOVE_DB_TABLE_NAME, REMOVE_DB_FIELD_ITEMID + "=?", new String[]{ id });
		} else {
			Log.e(TAG, "[CPL] midDB_deleteRecord() : deleteItemDBHelper is null!!");
		}
	}
	
	/**
	 * Empties the whole queue, including rows in flight, whose later results then update or delete
	 * rows that no longer exist. The counts before and after are only logged.
	 */
	private void clearAllRecords() {
		
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = null;
			int listNum = -1;
			
			c = db.query(DB_TABLE_NAME, null, null, null, null, null, null);
			
			if (c != null) {
				listNum = c.getCount();
				Log.i(TAG, "[CPL] clearAllRecords() : before clearing - # of records = " + listNum);
				c.close();
			}
			
			db.delete(DB_TABLE_NAME, null, null);
			
			c = db.query(DB_TABLE_NAME, null, null, null, null, null, null);
			
			if (c != null) {
				listNum = c.getCount();
				Log.i(TAG, "[CPL] clearAllRecords() : after clearing - # of records = " + listNum);
				c.close();
			}
		}
		else {
			Log.e(TAG, "[CPL] clearAllRecords() : helper is null!!");
		}
	}
	
	// Returns a pending record (reg/notify-activation requests first), or null if there is none
	private Cursor selectRecord() {
		
		Cursor cursor = null;
		
		if (helper != null) {
			SQLiteDatabase db = helper.getReadableDatabase();
			
			// Only rows with isPosting "false" are considered, in the table's default order.
			cursor = db.query(DB_TABLE_NAME, new String[] { DB_FIELD_REQID, DB_FIELD_REQCMD, DB_FIELD_REQDATA, DB_FIELD_APPPKGNAME, DB_FIELD_ISPOSTING }, DB_FIELD_ISPOSTING + "=?", new String[] {FALSE}, null, null, null);
			
			if (cursor != null) {
				String reqCmd;
				int recNum = cursor.getCount();
				
				Log.i(TAG, "[CPL] selectRecord : recNum = " + recNum);
				
				if (recNum <= 0) {
					Log.i(TAG, "[CPL] selectRecord : no more record in DB");
					cursor.close();
					return null;
				}
				
				// Scans from the last row backward and stops at the newest registration or
				// activation row; if none exists, it ends on the first row. For three push rows at
				// positions 0-2 it visits 2, 1, 0 and returns position 0.
				cursor.moveToLast();
				do {
					reqCmd = cursor.getString(cursor.getColumnIndex(DB_FIELD_REQCMD));
					Log.i(TAG, "[CPL] selectRecord : recNum = " + recNum + ", reqCmd = " + reqCmd);
					
					if (reqCmd.equals(REQCMD_SET_PAIRING_INFO) || reqCmd.equals(REQCMD_NOTIFY_ACTIVATION)) {
						break;
					}
					else {
						recNum--;
						if (recNum > 0) {
							cursor.moveToPrevious();
						}
					}
				} while(recNum > 0);
			}
		} 
		else {
			Log.e(TAG, "[CPL] selectRecord() : helper is null!!");
		}
		
		return cursor;
	}
	
	/**
	 * Returns a cursor over pending rows with the given command, moved to the first row, or null
	 * when the helper is missing; the caller closes it.
	 */
	private Cursor selectRecord(String reqCmd) {
		
		Cursor cursor = null;
		if (helper != null) {
			SQLiteDatabase db = helper.getReadableDatabase();
			
			cursor = db.query(DB_TABLE_NAME, new String[] { DB_FIELD_REQID, DB_FIELD_REQCMD, DB_FIELD_REQDATA, DB_FIELD_ISPOSTING }, 
					DB_FIELD_ISPOSTING + "=? AND " + DB_FIELD_REQCMD + "=?" , new String[] {FALSE, reqCmd}, null, null, null);
			// moveToFirst on an empty result leaves getCount at 0, which callers check before
			// reading columns.
			cursor.moveToFirst();
		} 
		else {
			Log.e(TAG, "[CPL] selectRecord with reqCmd : helper is null!!");
		}
		
		return cursor;
	}
	
	/**
	 * Returns pending message-id rows for one package, moved to the first row; callers read
	 * columns only when getCount is above zero.
	 */
	private Cursor midDB_selectRecord(String pkgName) {
		
		Cursor cursor = null;
		Log.i(TAG, "[CPL] midDB_selectRecord() : pkgName = " + pkgName);
		if (deleteItemDBHelper != null) {
			SQLiteDatabase db = deleteItemDBHelper.getReadableDatabase();
			
			cursor = db.query(REMOVE_DB_TABLE_NAME, new String[] { REMOVE_DB_FIELD_ITEMID, REMOVE_DB_FIELD_MID },
					REMOVE_DB_FIELD_ISPOSTING + "=? AND " + REMOVE_DB_FIELD_PKGNAME + "=?" , new String[] { FALSE, pkgName }, null, null, null);
			cursor.moveToFirst();
		}
		else {
			Log.e(TAG, "[CPL] midDB_selectRecord() : deleteItemDBHelper is null!!");
		}
		
		return cursor;
	}
	
	/**
	 * Sets isPosting on one queue row: TRUE once its request is dispatched, FALSE when the request
	 * fails so the row can be selected again.
	 */
	private void updateRecord(String id, String isPostingColumnValue) {
		
		Log.i(TAG, "[CPL] updateRecord : id = " + id + ", isPosting = " + isPostingColumnValue);
		if (helper != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DB_FIELD_ISPOSTING, isPostingColumnValue);
			db.update(DB_TABLE_NAME, values, "_id = ?", new String[] { id });
		} 
		else {
			Log.e(TAG, "[CPL] updateRecord() : helper is null!!");
		}
	}
	
	/**
	 * Same as updateRecord, but for the message-id table.
	 */
	private void midDB_updateRecord(String id, String isPostingColumnValue) {
		
		Log.i(TAG, "[CPL] midDB_updateRecord : id = " + id + ", isPosting = " + isPostingColumnValue);
		if (deleteItemDBHelper != null) {
			SQLiteDatabase db = deleteItemDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(REMOVE_DB_FIELD_ISPOSTING, isPostingColumnValue);
			db.update(REMOVE_DB_TABLE_NAME, values, REMOVE_DB_FIELD_ITEMID + " = ?", new String[] { id });
		} 
		else {
			Log.e(TAG, "[CPL] midDB_updateRecord() : deleteItemDBHelper is null!!");
		}
	}
	
	/**
	 * Counts every message-id row, or returns -1 when the helper is missing.
	 */
	private int midDB_getRecordCount() {
		int recNum = -1;
		if (deleteItemDBHelper != null) {
			SQLiteDatabase db = deleteItemDBHelper.getReadableDatabase();

			Cursor cursor = db.query(REMOVE_DB_TABLE_NAME, null, null, null, null, null, null);
			recNum = cursor.getCount();
			cursor.close();
		}
		Log.i(TAG, "[CPL] midDB_getRecordCount : number of total record = " + recNum);
		return recNum;
	}
	
	
	/* *********************************************************************************
	 * 	Inner Class (SQLiteOpenHelper)
	 * *********************************************************************************
	 */
	
	private class CloudSQLiteOpenHelper extends SQLiteOpenHelper {

		/**
		 * Helper for the request-queue file; the caller passes the name and version, version 1 in
		 * this service.
		 */
		public CloudSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			
			Log.i(TAG, "[CPL] CloudSQLiteOpenHelper constructed : name = " + name + ", version = " + version);
		}

		// onCreate() - it will only be run when an empty database is created.
		public void onCreate(SQLiteDatabase db) {
			
			Log.i(TAG, "[CPL] CloudSQLiteOpenHelper : onCreate()");
			
			// _id is AUTOINCREMENT, so ids of deleted rows are not reused; isPosting holds the
			// text "true" or "false", not a boolean.
			String sql = "create table " + DB_TABLE_NAME + " (_id integer primary key autoincrement, reqCmd text, reqData text, appPkgName text, isPosting text);";
			db.execSQL(sql);
		}

		// onUpgrade() - helper will do the upgrade when the version number increments.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			Log.i(TAG, "[CPL] CloudSQLiteOpenHelper : onUpgrade() : db = " + db + ", oldVersion = " + oldVersion + ", newVersion = " + newVersion);
			
			// An upgrade discards all queued requests and rebuilds the empty table.
			String sql = "drop table if exists " + DB_TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
		}

	}
	
	/**
	 * Helper for the message-id file, with the same drop-and-recreate upgrade policy as the queue
	 * helper.
	 */
	private class DeleteItemSQLiteOpenHelper extends SQLiteOpenHelper {

		public DeleteItemSQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// The timestamp is text holding epoch milliseconds; itemid is the key used by
			// midDB_deleteRecord and midDB_updateRecord.
			String sql = "create table " + REMOVE_DB_TABLE_NAME + " (" + REMOVE_DB_FIELD_ITEMID + " integer primary key autoincrement, " + REMOVE_DB_FIELD_PKGNAME 
					+ " text, " + REMOVE_DB_FIELD_MID + " text, " + REMOVE_DB_FIELD_TIMESTAMP + " text, " + REMOVE_DB_FIELD_ISPOSTING + " text);";
			
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			Log.i(TAG, "[CPL] DeleteItemSQLiteOpenHelper : onUpgrade() : db = " + db + ", oldVersion = " + oldVersion + ", newVersion = " + newVersion);
			
			String sql = "drop table if exists " + REMOVE_DB_TABLE_NAME;
			
			db.execSQL(sql);
			this.onCreate(db);
			
		}
		
	}
	
	/**
	 * Reacts to a failed request's code. A session or requester-id not-found code clears the queue
	 * and resets token, passkey, AES key and session key to the sentinel, so pushes stay disabled
	 * until pairing data arrives again. HTTP_ERROR registers the connectivity receiver. Other
	 * codes only leave the row pending.
	 */
	private void processServerError(int errCode) {
		
		Log.i(TAG, "[CPL] processServerError : errCode = " + errCode);
		
		switch (errCode) {
			case SERVER_RESP_ERR_CODE_SUCCESS:
				// do nothing
				break;
			
			case SERVER_RESP_ERR_CODE_SESSION_NOT_FOUND:
			case SERVER_RESP_ERR_CODE_RID_NOT_FOUND:
				// The queue is cleared first, so the failed row and any other pending requests are
				// discarded rather than retried with the now-invalid session.
				clearAllRecords();
				updatePairingInfo(PREF_KEY_PEER_TOKEN, NO_VALUE);
				updatePairingInfo(PREF_KEY_PEER_PASSKEY, NO_VALUE);
				updatePairingInfo(PREF_KEY_PEER_AESKEY, NO_VALUE);
				updatePairingInfo(PREF_KEY_REQUESTER_SESSION, NO_VALUE);
				break;
			
			case SERVER_RESP_ERR_CODE_DB_ERROR:
				break;
				
			case SERVER_RESP_ERR_CODE_FILE_SYSTEM_ERROR:
				break;
				
			case SERVER_RESP_ERR_CODE_EXTERNAL_SERVICE_ERROR:
				break;
			
			case SERVER_RESP_ERR_CODE_UNKNOWN_ERROR:
				break;
			
			case HTTP_ERROR:
				Log.i(TAG, "[CPL] processServerError : HTTP_ERROR(-1) - mIsNWStateRcvrRegistered = "+mIsNWStateRcvrRegistered+", mConnReceiver = "+mConnReceiver);
				
				// Registration happens here even when the network is up, so the next connectivity
				// broadcast also restarts the queue.
				if (mIsNWStateRcvrRegistered == false && mConnReceiver == null) {
					mConnReceiver = new NWStateReceiver();
					registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
					mIsNWStateRcvrRegistered = true;
				}
				break;
		}
	}
	
	/**
	 * Wraps a message code and optional string into a Message and queues it; for the post type the
	 * post handler receives the code.
	 */
	private void sendMsgToHandler(int handlerType, int msgCode, String msgData) {
		
		switch (handlerType) {
			
			case HANDLER_TYPE_SERVER_POST:
				
				Message msg = mServerPostHandler.obtainMessage();
				msg.what = msgCode;
				msg.obj = msgData;
				mServerPostHandler.sendMessage(msg);
				break;
				
			case HANDLER_TYPE_SERVER_RESPONSE:
				
				Message msg2 = mServerResponseHandler.obtainMessage();
				msg2.what = msgCode;
				msg2.obj = msgData;
				mServerPostHandler.sendMessage(msg2);
				break;
		}
	}
	
	/* *********************************************************************************
	 * 	Updated PeerListenerService
	 * *********************************************************************************
	 */
	
	// Registration requests within 60 seconds of the previous one are dropped
	private boolean isRegTooFrequent(long currRegTime) {
		
		boolean isTooFreq = false;
		
		Log.i(TAG, "[CPL][FREQ] isRegTooFrequent : currRegTime = "+currRegTime+", prevRegTime = " + prevRegTime);
		
		// The first call only records the time and allows the request.
		if (prevRegTime == 0) {
			prevRegTime = currRegTime;
		}
		else {
			long timeGap = currRegTime - prevRegTime;
			// A gap from 0 up to 59,999 ms counts as too frequent and keeps the stored time: with
			// the previous time at 1,000,000, a request at 1,030,000 is dropped and one at
			// 1,070,000 is allowed and becomes the new reference. A negative gap also counts as
			// allowed.
			Log.i(TAG, "[CPL][FREQ] isRegTooFrequent : timeGap = " + timeGap);
			
			// 60 seconds
			if (timeGap >= 0 && timeGap < 60000) {
				isTooFreq = true;
			}
			else {
				prevRegTime = currRegTime;
			}
		}
		Log.i(TAG, "[CPL][FREQ] isRegTooFrequent : returns " + isTooFreq + ", prevRegTime = " + prevRegTime);
		
		return isTooFreq;
	}
	
	
	/**
	 * Copies a fixed set of notification fields from the bundle into JSON. Missing strings and
	 * icons become JSON null, while missing ints, long and boolean become 0 or false through the
	 * Bundle defaults. Icons are encoded as NO_WRAP Base64. Returns null only when title or
	 * message is missing on a non-remove bundle.
	 */
	private JSONObject convertBundleToJSON(Bundle notiBundle) {
		
		String title = notiBundle.getString("title");
		String message = notiBundle.getString("message");
		
		// Either field missing rejects the bundle, unless its callback action is the remove
		// action.
		if (title == null || message == null) {
			Log.i(TAG, "[CPL] convertBundleToJSON() title == " + title + ", message == " + message + " -> missing mandatory field");
			
			String cbKeyAction = notiBundle.getString("com.lge.wman.CALLBACK_KEY_ACTION");
			Log.i(TAG, "[CPL] convertBundleToJSON() callbackKeyAction == " + cbKeyAction);
			
			// Only a remove request may go on without title or message
			if (cbKeyAction == null || !cbKeyAction.equals("com.lge.p2pclients.notification.remove")) {
				Log.i(TAG, "[CPL] convertBundleToJSON() returns null !!!");
				return null;
			}
		}
		
		String keyAction = notiBundle.getString("com.lge.wman.KEY_ACTION");
		String keyData = notiBundle.getString("com.lge.wman.KEY_DATA");
		String callbackKeyAction = notiBundle.getString("com.lge.wman.CALLBACK_KEY_ACTION");
		
		String keyOrgAppId = notiBundle.getString("com.lge.wman.KEY_ORIGINATING_APP_ID");
		String callbackKey = notiBundle.getString("com.lge.wman.CALLBACK_KEY");
		
		
		// Private keys
		String packageName = notiBundle.getString("packageName");
		String tickerText = notiBundle.getString("tickerText");
		// getInt returns 0 when the key is absent or holds another type, so these fields are
		// always present in the JSON.
		int notificationId = notiBundle.getInt("notificationId");
		int userId = notiBundle.getInt("userId");
		long postTime = notiBundle.getLong("postTime");
		String appName = notiBundle.getString("appName");
		byte[] smallIcon = notiBundle.getByteArray("smallIcon");
		byte[] bigIcon = notiBundle.getByteArray("bigIcon");
		byte[] action1_icon = notiBundle.getByteArray("action1_icon");
		String action1_key = notiBundle.getString("action1_key");
		String action1_text = notiBundle.getString("action1_text");
		String notificationType = notiBundle.getString("notificationType");
		int pageNumber = notiBundle.getInt("pageNumber");
		String groupId = notiBundle.getString("groupId");
		String subText = notiBundle.getString("subText");
		int number = notiBundle.getInt("number");
		String tag = notiBundle.getString("tag");
		String resultKey = notiBundle.getString("resultKey");
		boolean alert = notiBundle.getBoolean("alert");
		String voiceReply = notiBundle.getString("voiceReply");
		
		// Bundle -> JSON
		JSONObject jsonObj = new JSONObject();
        try {
        	if (keyAction != null)
        		jsonObj.put("com.lge.wman.KEY_ACTION", keyAction);
        	else 
        		jsonObj.put("com.lge.wman.KEY_ACTION", JSONObject.NULL);
        	
        	if (keyData != null)
        		jsonObj.put("com.lge.wman.KEY_DATA", keyData);
        	else
        		jsonObj.put("com.lge.wman.KEY_DATA", JSONObject.NULL);
        	
        	if (callbackKeyAction != null)
        		jsonObj.put("com.lge.wman.CALLBACK_KEY_ACTION", callbackKeyAction);
        	else
        		jsonObj.put("com.lge.wman.CALLBACK_KEY_ACTION", JSONObject.NULL);
        	
        	if (keyOrgAppId != null)
        		jsonObj.put("com.lge.wman.KEY_ORIGINATING_APP_ID", keyOrgAppId);
        	else
        		jsonObj.put("com.lge.wman.KEY_ORIGINATING_APP_ID", JSONObject.NULL);
        	
        	if (callbackKey != null)
        		jsonObj.put("com.lge.wman.CALLBACK_KEY", callbackKey);
        	else
        		jsonObj.put("com.lge.wman.CALLBACK_KEY", JSONObject.NULL);
        	
        	
        	// Private keys
        	if (packageName != null)
        		jsonObj.put("packageName", packageName);
        	else
        		jsonObj.put("packageName", JSONObject.NULL);
        	
        	if (title != null)
        		jsonObj.put("title", title);
        	else
        		jsonObj.put("title", JSONObject.NULL);
        	
        	if (message != null)
        		jsonObj.put("message", message);
        	else
        		jsonObj.put("message", JSONObject.NULL);
        	
        	if (tickerText != null)
        		jsonObj.put("tickerText", tickerText);
        	else
        		jsonObj.put("tickerText", JSONObject.NULL);
        	
        	jsonObj.put("notificationId", notificationId);
        	jsonObj.put("userId", userId);
        	jsonObj.put("postTime", postTime);
        	
        	if (appName != null)
        		jsonObj.put("appName", appName);
        	else
        		jsonObj.put("appName", JSONObject.NULL);
        	
        	// Byte arrays are sent as Base64 strings because JSON has no binary type; flag 2 is
        	// NO_WRAP.
        	if (smallIcon != null)
        		jsonObj.put("smallIcon", Base64.encodeToString(smallIcon, 2));
        	else
        		jsonObj.put("smallIcon", JSONObject.NULL);
        	
        	if (bigIcon != null)
        		jsonObj.put("bigIcon", Base64.encodeToString(bigIcon, 2));
        	else
        		jsonObj.put("bigIcon", JSONObject.NULL);
        	
        	if (action1_icon != null)
        		jsonObj.put("action1_icon", Base64.encodeToString(action1_icon, 2));
        	else
        		jsonObj.put("action1_icon", JSONObject.NULL);
        	
        	if (action1_key != null)
        		jsonObj.put("action1_key", action1_key);
        	else
        		jsonObj.put("action1_key", JSONObject.NULL);
        	
        	if (action1_text != null)
        		jsonObj.put("action1_text", action1_text);
        	else
        		jsonObj.put("action1_text", JSONObject.NULL);
        	
        	if (notificationType != null)
        		jsonObj.put("notificationType", notificationType);
        	else
        		jsonObj.put("notificationType", JSONObject.NULL);
        	
        	jsonObj.put("pageNumber", pageNumber);
        	
        	if (groupId != null)
        		jsonObj.put("groupId", groupId);
        	else
        		jsonObj.put("groupId", JSONObject.NULL);
        	
        	if (subText != null)
        		jsonObj.put("subText", subText);
        	else
        		jsonObj.put("subText", JSONObject.NULL);
        	
        	jsonObj.put("number", number);
        	
        	if (tag != null)
        		jsonObj.put("tag", tag);
        	else
        		jsonObj.put("tag", JSONObject.NULL);
        	
        	if (resultKey != null)
        		jsonObj.put("resultKey", resultKey);
        	else
        		jsonObj.put("resultKey", JSONObject.NULL);
        	
        	jsonObj.put("alert", alert);
        	
        	if (voiceReply != null)
        		jsonObj.put("voiceReply", voiceReply);
        	else
        		jsonObj.put("voiceReply", JSONObject.NULL);
 
        }
        catch (Exception e) {
        	// On a failure the partly filled object is still returned and sent.
        	Log.e(TAG, "[CPL] convertBundleToJSON() exception = " + e.getMessage());
        }
        
        return jsonObj;
	}

	
	/* *********************************************************************************
	 * 	Internal Debugging
	 * *********************************************************************************
	 */
	private void saveReqDataForDebug(int serverCode, String serverMsg, String session, String messageId, String requestId) {
		
		// Builds one timestamped debug line from a server result: on success it records either the
		// session key with the device id or the message and request ids; otherwise it records the
		// server message. The line is appended to the debug log file.
		SharedPreferences cloudlinkPref = getSharedPreferences(PREF_NAME_CLOUDMGRSERVICE, Context.MODE_PRIVATE);
		if (cloudlinkPref == null) {
			Log.e(TAG, "[CPL] saveReqDataForDebug : Error !! - cloudlinkPref == null");
		} 
		else {
			Log.i(TAG, "[CPL] saveReqDataForDebug : code = "+serverCode+", msg = "+serverMsg+", sess = "+session+", reqId = "+requestId+", mid = "+messageId);
			
			String reqData = (new Date()).toString() + " - code = " + serverCode;
			if (serverCode == SERVER_RESP_ERR_CODE_SUCCESS) {
				if (session != null) {
					reqData += (", session = " + session + ", sid = " + cloudlinkPref.getString(PREF_KEY_DEV_UNIQUEID, NO_VALUE));
				}
				else {
					reqData += (", mid = " + messageId + ", reqId = " + requestId);
				}
			}
			else {
				reqData += (", msg = " + serverMsg);
			}
			
			Log.i(TAG, "[CPL] saveReqDataForDebug : reqData = " + reqData);
			
			writeFile(reqData);
		}
	}
	
	/**
	 * Appends one line to the log file on external storage, first deleting the file if it has
	 * grown past the size limit; returns false when opening or writing fails.
	 */
	private boolean writeFile(String file_content) {
		
		boolean result = false;
		FileWriter fw = null;
		BufferedWriter bfw = null;
		
		checkFileSize();
		
		try {
			// true opens the file in append mode; the file is created when it does not exist.
			fw = new FileWriter(DEBUG_CLOUDLINK_LOG_PATH + DEBUG_CLOUDLINK_LOG_FILE, true);	// Append Mode
			
			if (fw != null) {
				bfw = new BufferedWriter(fw);
				bfw.write(file_content);
				bfw.newLine();
				bfw.close();
				result = true;
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "[CPL] writeFile exception : " + e.getMessage());
		}
	
		Log.i(TAG, "[CPL] writeFile : result = " + result);
		return result;
	}
	
	/**
	 * Deletes the log file when it is larger than 200,000 bytes and reports whether it did.
	 */
	private boolean checkFileSize() {
		boolean removedFile = false;
		
		File file = new File(DEBUG_CLOUDLINK_LOG_PATH + DEBUG_CLOUDLINK_LOG_FILE);
		
		if (file != null && file.exists()) {
			long size = file.length();
			Log.i(TAG, "[CPL] checkFileSize : size = " + size);
			
			if (size > DEBUG_MAX_LOG_SIZE) {
				file.delete();
				removedFile = true;
			}
		}
		else {
			Log.i(TAG, "[CPL] checkFileSize : file doesn't exist");
		}
		
		Log.i(TAG, "[CPL] checkFileSize : removedFile = " + removedFile);
		return removedFile;
	}
	
	/**
	 * Creates the directory and any missing parents when absent, and returns the File whether or
	 * not creation succeeded.
	 */
	private File makeDirectory (String dir_path) {
		File dir = new File (dir_path);
		if(!dir.exists()) {
			dir.mkdirs();
			Log.i(TAG, "[CPL] makeDirectory : no dir -> created");
		}
		else {
			Log.i(TAG, "[CPL] makeDirectory : dir exists");
		}
		
		return dir;
	}
	
	/**
	 * Overload taking a File, distinct from the Context method that takes a name; it returns true
	 * whenever the file existed, whatever delete() returned.
	 */
	private boolean deleteFile(File file) {
		
		boolean result = false;
		
		if (file != null && file.exists()) {
			file.delete();
			result = true;
		}
		
		return result;
	}
}
