/*
 * Relays Bundles between a connected watch and the separate package
 * "com.lge.bioitplatform.sdservice.service". One receiver, registered in onCreate, handles five
 * broadcast actions. Connect and disconnect events activate or deactivate the peer link. Incoming
 * watch messages are routed by their "type" string to that package or answered with an error ACK.
 * Outgoing messages are sent to the watch through sendMessageToWatch. Static enum fields track
 * link activation and connection, and activate holds a pending Bundle that onActivated sends once
 * the link is up. When the package is missing, a system alert dialog offers its store page and
 * sets a flag so the sync settings are forwarded when SERVICE_READY arrives.
 */
package com.lge.bioitplatform.sdservice.sdservicelauncher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.Manifest;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

/**
 * Runs only as a started service; all work is driven by mWatchCommandReceiver rather than by start
 * intents or binding.
 */
public class LauncherSender extends Service {

	/**
	 * Gates most debug logging, but several Log calls in the sync path run unconditionally.
	 */
	private static final boolean D = true;
	private static final String T = "SDSERVICE::" + LauncherSender.class.getSimpleName() + "::";
	
	/**
	 * Set to the service itself in onCreate and used as the dialog context.
	 */
	private Context mContext;
	
	private PeerForWatchManagerClient mPeer = null;
	
	/**
	 * Static, so the value is shared by every instance in the process; onCreate registers the
	 * receiver only while this is false, and onDestroy clears it after unregistering.
	 */
	private static boolean mIsReceiverRegistered = false;
	/**
	 * Last SyncOptionByUser bundle whose interval was above zero; it is what SERVICE_READY
	 * forwards as WATCH_SYNC_ON after an accepted install prompt.
	 */
	private Bundle mSyncBundle;
	/**
	 * Bundle waiting for link activation; stored by activate and sent from onActivated. It is null
	 * when activation comes from a connect event, and sendMessage then returns early.
	 */
	private Bundle mBundle;
	/**
	 * Set only by the dialog's positive button; cleared on SERVICE_READY and by any incoming
	 * message that has a type.
	 */
	private static boolean mInstallRequest = false;
	
	/**
	 * Set from the connect and disconnect broadcasts; sendMessage refuses to send while this is
	 * DISCONNECTED.
	 */
	private enum PeerListenerServiceState {
		INIT,
		CONNECTED,
		DISCONNECTED
	}

	/**
	 * sendMessageToWatch starts activation only from INIT, activate returns early when ACTIVATED,
	 * and deactivate returns early when DEACTIVATED.
	 */
	private enum PeerLinkActivateState {
		INIT,
		ACTIVATING,
		ACTIVATED,
		DEACTIVATING,
		DEACTIVATED
	}

	/**
	 * Both states are reset to INIT in each onCreate.
	 */
	private static PeerListenerServiceState mPeerListenerServiceState;
	private static PeerLinkActivateState mPeerLinkActivateState; 
	
	BroadcastReceiver mWatchCommandReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			
			if (receivedIntent == null) {
				return;
			}
			
			String action = receivedIntent.getAction();
			
			if (action == null || action.length() == 0) {
				return;
			}
			
			if(action.equals("com.lge.bioitplatform.sdservice.intent.ON_CONNECTED")) {
				if(D) Log.d(T, "[onReceive] receive: INTENT_ON_CONNECTED");
				Intent ConnIntent = new Intent("com.lge.bioitplatform.sdservice.WATCH_CONNECT");
				ConnIntent.putExtra("com.lge.bioitplatform.sdservice.WATCH_CONNECT", 0);
				getApplicationContext().sendBroadcast(ConnIntent);   
				
				mPeerListenerServiceState = PeerListenerServiceState.CONNECTED;
				activate(null);
			} else if(action.equals("com.lge.bioitplatform.sdservice.intent.ON_DISCONNECTED")) {
				if(D) Log.d(T, "[onReceive] receive: INTENT_ON_DISCONNECTED");
				Intent ConnIntent = new Intent("com.lge.bioitplatform.sdservice.WATCH_DISCONNECT");
				ConnIntent.putExtra("com.lge.bioitplatform.sdservice.WATCH_DISCONNECT", 0);
				getApplicationContext().sendBroadcast(ConnIntent);							
				
				mPeerListenerServiceState = PeerListenerServiceState.DISCONNECTED;
				deactivate();
			} else if(action.equals("com.lge.bioitplatform.sdservice.SERVICE_READY")) {
				if(D) Log.d(T, "[onReceive] receive: INTENT_SERVICE_READY");
				// Forwards the stored settings only if the user accepted the install prompt
				// earlier; clearing the flag makes any later SERVICE_READY do nothing.
				if(mInstallRequest) {
					if(D) Log.d(T, "[onReceive] send to bio service: INTENT_WATCH_SYNC_ON");					
					Intent intent = new Intent();
					intent.setAction("com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_ON");
					intent.setPackage("com.lge.bioitplatform.sdservice.service");
					intent.putExtra("com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_ON", mSyncBundle);					
					getApplicationContext().sendBroadcast(intent);   					
					mInstallRequest = false;
				}
			} else if(action.equals("com.lge.bioitplatform.sdservice.intent.PROCESS_RECEIVED_MESSAGE")) {
				Bundle extras = receivedIntent.getExtras();
				if(extras == null) {
					if(D) Log.e(T, "[onReceive] received extras is null");
				} else {
					Bundle bundle = extras.getBundle("com.lge.bioitplatform.sdservice.intent.PROCESS_RECEIVED_MESSAGE");
					if(bundle == null) {
						if(D) Log.e(T, "[onReceive] received bundle is null");
					} else {
						String received_messageType = bundle.getString("type");
						if(received_messageType == null) {
							if(D) Log.e(T, "[onReceive] received message type is null");
						} else {
							// A newer message replaces any install request still waiting for
							// SERVICE_READY.
							mInstallRequest = false;

							if(received_messageType.equals("SyncOptionByUser")) {
								if(D) Log.d(T, "[onReceive] messageType: MSG_SYNC_ON_LAUNCHER");
								// Defaults to off; getInt returns 0 for a missing key, so a
								// missing interval also means off. For example, interval 30
								// selects WATCH_SYNC_ON and stores the bundle, while interval 0
								// keeps WATCH_SYNC_OFF.
								String receivedAction = "com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_OFF";
								int interval = bundle.getInt("interval");
								
								if(interval > 0) {
									receivedAction = "com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_ON";
									mSyncBundle = bundle;
								}
								
								PackageManager pm = getPackageManager();
								try {
									// Used only as a presence check: if the package is not
									// installed, this throws NameNotFoundException and control
									// jumps to the catch block.
									pm.getApplicationInfo("com.lge.bioitplatform.sdservice.service", PackageManager.GET_META_DATA);
									
									// When the service is not running, only a request to turn sync
									// on starts it and acknowledges with STARTING_LG_HEALTH_AGENT;
									// a request to turn sync off is then dropped silently.
									if(checkServiceRunning()) {
										Log.d(T, " send action to SDService" + action);								
										Log.d(T, " send interval" + bundle.getInt("interval"));								
										Log.d(T, " send timestamp" + bundle.getInt("timestamp"));
										Intent intent = new Intent(receivedAction); 
										intent.setPackage("com.lge.bioitplatform.sdservice.service");
										intent.putExtra(receivedAction, bundle);
										getApplicationContext().sendBroadcast(intent);
									} else {
										if(interval > 0) {										
											startSDService();
										
											if(D) Log.d(T, "[onReceive] send to W2: MSG_SYNC_ON_LAUNCHER - NOT RUNNING SD SERVICE");

											Bundle messageFromGc = new Bundle();
											messageFromGc.putString("type", "SyncOptionByUser_ACK");
											messageFromGc.putString("errorCode", "STARTING_LG_HEALTH_AGENT");
											messageFromGc.putInt("interval", 0); 
											sendMessageToWatch(messageFromGc);
										}
									}									
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();

									// The NO_SDSERVICE ACK is sent for both on and off requests,
									// while the install prompt below appears only when enabling.
									Bundle messageFromGc = new Bundle();
									messageFromGc.putString("type", "SyncOptionByUser_ACK");
									messageFromGc.putString("errorCode", "NO_SDSERVICE");
									messageFromGc.putInt("interval", 0); 
									sendMessageToWatch(messageFromGc);
									
									if(interval > 0) {
										AlertDialog.Builder  mDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
										mDialog.setTitle(R.string.bio_popup_note_title );
										mDialog.setMessage(R.string.bio_popup_note_install_message);
										mDialog.setCancelable( false );

										mDialog.setNegativeButton(R.string.bio_no, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
											{
												dialog.dismiss();
												dialog.cancel();
											}
										});
										
										mDialog.setPositiveButton(R.string.bio_yes, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
											{
												// Lets the SERVICE_READY branch forward mSyncBundle
												// once the installed service announces itself.
												mInstallRequest = true;
												
												String appId = "com.lge.bioitplatform.sdservice.service";

												Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
												// Starting an activity from a Service context
												// requires NEW_TASK.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
											}
										});

										AlertDialog alert = mDialog.create();
										// A system alert window lets the dialog appear without an
										// activity; this window type needs the SYSTEM_ALERT_WINDOW
										// permission.
										alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
										alert.show();										
									}
								}								
							} else if(received_messageType.equals("SyncOption")) {
								if(D) Log.d(T, "[onReceive] receive: MSG_SYNC_OPTION");
								PackageManager pm = getPackageManager();
								try {
									pm.getApplicationInfo("com.lge.bioitplatform.sdservice.service", PackageManager.GET_META_DATA);		
									
									if(checkServiceRunning()) {
										if(D) Log.d(T, "[onReceive] send to bio service: ACTION_WATCH_RECEIVE_MSG");
										Intent intent = new Intent("com.lge.bioitplatform.sdservice.WATCH_RECEIVE_MESSAGE");
										intent.setPackage("com.lge.bioitplatform.sdservice.service");
										intent.putExtra("com.lge.bioitplatform.sdservice.WATCH_RECEIVE_MESSAGE", bundle);
										getApplicationContext().sendBroadcast(intent);
									} else {
										// Unlike SyncOptionByUser, this path only starts the
										// service and neither forwards the bundle nor sends an
										// ACK.
										int interval = bundle.getInt("interval");
										if(interval > 0) {
											startSDService();
										}
									}									
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
									if(D) Log.d(T, "[onReceive] send to W2: MSG_SYNC_OPTION_ACK");
									// Rewrites the received bundle in place, so any other keys
									// from the watch are echoed back in the ACK.
									bundle.putString("type", "SyncOption_ACK");
									bundle.putString("errorCode", "NO_SDSERVICE");
									bundle.putInt("interval", 0); 
									sendMessageToWatch(bundle);
								}
							} else {
								// Messages of any other type go to the service unchanged, whether
								// or not it is installed or running.
								if(D) Log.d(T, "[onReceive] send to bio service: ACTION_WATCH_RECEIVE_MSG");
								Intent intent = new Intent("com.lge.bioitplatform.sdservice.WATCH_RECEIVE_MESSAGE");
								intent.setPackage("com.lge.bioitplatform.sdservice.service");
								intent.putExtra("com.lge.bioitplatform.sdservice.WATCH_RECEIVE_MESSAGE", bundle);   					
								getApplicationContext().sendBroadcast(intent);
							}
						} 
					}
				}
			} else if(action.equals("com.lge.bioitplatform.sdservice.WATCH_SEND_MESSAGE")) {
				if(D) Log.d(T, "[onReceive] receive: ACTION_WATCH_SEND_MSG");
				Bundle extras = receivedIntent.getExtras();				
				if(extras == null) {
					if(D) Log.e(T, "[onReceive] received extra is null");
				} else {
					if(D) Log.d(T, "[onReceive] send to W2: ACTION_WATCH_SEND_MSG");
					// The nested bundle can be null; sendMessageToWatch logs and drops it.
					Bundle bundle = extras.getBundle("com.lge.bioitplatform.sdservice.WATCH_SEND_MESSAGE");
					sendMessageToWatch(bundle);
				}				
			} else {
				if(D) Log.d(T, "[onReceive] unknown message");
			}
		}		
	};
	
	@Override
	public void onCreate() {
		if(D) Log.d(T, "[onCreate]");
		super.onCreate();
		mContext = this;
		
		if(!mIsReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lge.bioitplatform.sdservice.WATCH_SEND_MESSAGE");
			filter.addAction("com.lge.bioitplatform.sdservice.intent.ON_CONNECTED");
			filter.addAction("com.lge.bioitplatform.sdservice.intent.ON_DISCONNECTED");	
			filter.addAction("com.lge.bioitplatform.sdservice.SERVICE_READY");		
			filter.addAction("com.lge.bioitplatform.sdservice.intent.PROCESS_RECEIVED_MESSAGE");
			// Registered on the application context with a broadcast permission, so only senders
			// holding Manifest.permission.BROADCAST reach this receiver.
			getApplicationContext().registerReceiver(mWatchCommandReceiver, filter, Manifest.permission.BROADCAST, null);
			mIsReceiverRegistered = true; 
		}
		
		mPeerListenerServiceState = PeerListenerServiceState.INIT;
		mPeerLinkActivateState = PeerLinkActivateState.INIT;
	}
	@Override
	public IBinder onBind(Intent intent) {
		if(D) Log.d(T, "[onBind]");
		// Returns null, so clients cannot bind; the service is used only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(D) Log.d(T, "[onStartCommand]");
		// START_STICKY asks the system to recreate the service after it is killed, which
		// re-registers the receiver in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if(D) Log.d(T, "[onDestroy]");
		
		if(mIsReceiverRegistered) {
			getApplicationContext().unregisterReceiver(mWatchCommandReceiver);
			mIsReceiverRegistered = false;
		}
		
		super.onDestroy();
	}

	/**
	 * Does nothing if already ACTIVATED; otherwise marks ACTIVATING and stores the bundle. A new
	 * peer is created only when there is none or its link is not activated.
	 */
	private void activate(Bundle bundle) {
		if(D) Log.d(T, "[activate]");
		if (mPeerLinkActivateState == PeerLinkActivateState.ACTIVATED) {
			if(D) Log.d(T, "[activate] already activated");
		} else {
			mPeerLinkActivateState = PeerLinkActivateState.ACTIVATING;
			mBundle = bundle;
			
			if (mPeer == null || mPeer.Link == null || !mPeer.Link.isActivated()) {
				mPeer = Watch.Link.activateForWebOs(this, "com.lge.bioservice.data", new PeerLink.ActivationListener() {
					@Override
					public void onActivated() {
						if(D) Log.d(T, "[activate] onActivated");
						mPeerLinkActivateState = PeerLinkActivateState.ACTIVATED;
						Intent ActivateIntent = new Intent("com.lge.bioitplatform.sdservice.WATCH_INIT");
						ActivateIntent.putExtra("com.lge.bioitplatform.sdservice.WATCH_INIT", 0);
						getApplicationContext().sendBroadcast(ActivateIntent);
						
						// Sends the bundle held since activate; sendMessage still checks that the
						// link is connected.
						LauncherSender.this.sendMessage(mBundle);
					}

					@Override
					public void onActivationFailed() {
						if(D) Log.d(T, "[activate] onActivationFailed");
					}

					@Override
					public void onDeactivated() {
						if(D) Log.d(T, "[activate] onDeactivated");
						// Only broadcasts WATCH_DEINIT; the activation state is changed solely by
						// deactivate.
						Intent ActivateIntent = new Intent("com.lge.bioitplatform.sdservice.WATCH_DEINIT");
						ActivateIntent.putExtra("com.lge.bioitplatform.sdservice.WATCH_DEINIT", 0);
						getApplicationContext().sendBroadcast(ActivateIntent);
					}
				});
			}
		}
	}

	private void deactivate() {
		if(D) Log.d(T, "[deactivate]");
		if (mPeerLinkActivateState == PeerLinkActivateState.DEACTIVATED) {
			if(D) Log.d(T, "[deactivate] already deactivated");
		} else {
			if (mPeer != null) {
				if(mPeer.Link != null) {
					mPeer.Link.deactivate();
				}
				// Clearing the peer makes the next activate build a new one.
				mPeer = null;
			}
			
			mPeerLinkActivateState = PeerLinkActivateState.DEACTIVATED;
		}
	}


	/**
	 * In INIT, the bundle rides on activation and is sent from onActivated; in every other state,
	 * it is sent at once.
	 */
	private void sendMessageToWatch(Bundle bundle) {
		if (bundle == null) {
			if(D) Log.d(T, "[sendMessageToWatch] message is null");
			return;
		}

		if (mPeerLinkActivateState == PeerLinkActivateState.INIT) {
			activate(bundle);
		} else {
			sendMessage(bundle);
		}
	}

	private void sendMessage(Bundle bundle) {
		if (bundle == null) {
			if(D) Log.e(T, "[sendMessage] message is null");
			return;
		}
		
		if (mPeerListenerServiceState == PeerListenerServiceState.DISCONNECTED) {
			if(D) Log.e(T, "[sendMessage] peer listener service is disconnected");
			return;
		}
	
		// A message that cannot be sent is logged and dropped; there is no queue or retry.
		if (mPeer == null || mPeer.Link == null || !mPeer.Link.isConnected()) {
			if(D) Log.d(T, "[sendMessage] FAIL");
		} else {           	
			mPeer.App.sendMessage(bundle);  
			if(D) Log.d(T, "[sendMessage] SUCCESS");
		}
	}
	
	private boolean checkServiceRunning() {
		boolean ret = false;
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Passing Integer.MAX_VALUE as the limit returns every running service; the result is true
	    // only if one has the exact SDService class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (("com.lge.bioitplatform.sdservice.service.SDService").equals(service.service.getClassName())) {
	            ret= true;
	            break;
	        }
	    }
	    
	    return ret;
	}
	
	private void startSDService() {
		// Explicit component in the other package, so the intent needs no filter match.
		ComponentName cn = new ComponentName("com.lge.bioitplatform.sdservice.service", "com.lge.bioitplatform.sdservice.service.SDService");
		Intent i = new Intent();
		i.setComponent(cn);
		startService(i);		
	}
	
	private String bundleToString(Bundle b) {
		if(b == null) return "[]";
		StringBuilder sb = new StringBuilder("[");
		for(String key : b.keySet()) {
			sb.append(key).append(":");
			sb.append(b.get(key)).append(", ");
		}
		// Replaces the trailing ", " with "]"; for keys a=1 and b=2 the result is "[a:1, b:2]".
		sb.replace(sb.length() - 2, sb.length(), "]");
		return sb.toString();
	}
}
