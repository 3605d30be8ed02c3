/*
 * Hosts the setup screen and two main screens, connected and disconnected, in one container and
 * swaps among them with fragment transactions. Setup completion from Properties chooses setup or
 * main, and the connection module's isConnected chooses between the main screens. Connection
 * events, onResume and onNewIntent extras all re-run that choice. A user-initiated disconnect is
 * remembered so that no automatic reconnect is posted for it. A WebAppController is created here
 * and told about restart, pause and destroy.
 */
package com.lge.wman.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.wman.main.R;
import com.lge.wman.ui.common.CommonActivity;
import com.lge.wman.ui.main.webApp.WebAppController;

import de.greenrobot.event.EventBus;

public class MainActivity extends CommonActivity {

	private SetupFragment mSetupFragment = null;
	private MainConnectedFragment mMainConnectedFragment = null;
	private MainDisconnectedFragment mMainDisconnectedFragment = null;
	private Context mContext;
	private FragmentManager mFragmentMng;
	/**
	 * Set by a local user-chosen off, cleared by the next Connected event; passed to the
	 * disconnected screen and used to suppress the permission-triggered reconnect.
	 */
	private boolean mIsManualDisconnected = false;
	private WebAppController mWebAppController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration enables the onEventMainThread handlers below; onDestroy undoes it.
		EventBus.getDefault().register(MainActivity.this);

		mContext = getApplicationContext();
        mFragmentMng = getSupportFragmentManager();
		mWebAppController = new WebAppController(mContext);

		/* Request runtime permissions on Marshmallow and above */
		if(RuntimePermissionUtil.overMarshmallow()) {
            // The permission flow is started but creation goes on, so the fragments below are
            // still prepared.
            if(!RuntimePermissionUtil.hasAllSelfPermissions(this, RuntimePermissionUtil.WMAN_PERMISSIONS_LIST)) {
                RuntimePermissionUtil.startPermissionActivity(this);
            }
        }

        boolean completeSetup = Properties.isInitialSetupComplete(mContext);
		if (!completeSetup) {
			initSetupFragment(savedInstanceState);
			
		} else {
			initMainFragment(savedInstanceState);
		}

		/*
		* Activity destroyed and retain fragment exist case,
		* Use retain fragment which attached before destroy activity.
		*/
		if (savedInstanceState == null) {
			// On a restore the fragment manager re-attaches the fragment it kept, so a transaction
			// is committed only on a fresh start.
			initialFragment(completeSetup);
		}

		// A select-file-type action is forwarded to the send-file screen here and again on each
		// new intent.
		launchSendFileToWatch(getIntent());

		mWebAppController.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logging.i("onNewIntent");
		// Both extras may be set; settings is handled first and then main, so main's result is the
		// one left showing.
		boolean callSettings = intent.getBooleanExtra("call_settings", false);
		boolean callMain = intent.getBooleanExtra("call_main", false);
		boolean completeSetup = Properties.isInitialSetupComplete(mContext);

		if (callSettings) {
			Logging.i("callSettings");
			//Destroy exist fragment
			mMainConnectedFragment = null;
			mMainDisconnectedFragment = null;
			initSetupFragment(null);

			//Start the setup fragment in reset mode
			Bundle args = new Bundle();
			args.putBoolean("reset", true);
			mSetupFragment.setArguments(args);

			changeFragment(mSetupFragment);
		}

		if (callMain) {
			Logging.i("callMain");
			if(completeSetup) {
				//Destroy exist fragment
				mSetupFragment = null;
				initMainFragment(null);

				changeConnectionMainFragment();
			} else {
				Logging.i("display setup fragment");

				//Destroy exist fragment
				mMainConnectedFragment = null;
				initSetupFragment(null);

				changeFragment(mSetupFragment);
			}
		}
		launchSendFileToWatch(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled: a result other than OK closes the activity, and OK
        // resumes setup only when a setup fragment exists and setup is still incomplete.
        switch(requestCode){
            case 0:
            {
                switch(resultCode){
                    case RESULT_OK:
                        if(mSetupFragment != null && !Properties.isInitialSetupComplete( mContext ) ) {
                            Logging.d("result callback and start setup");
                            Properties.removeRevokePermission(MainActivity.this);
                            mSetupFragment.startSetupPhase();
                        }
                        break;
					default:
                        finish();
                        break;
                }
            }
        }
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister( MainActivity.this );
		// The controller is dropped here; onRestart and onPause expect it to still be set.
		mWebAppController.finish();
		mWebAppController = null;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		mWebAppController.restart();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		mWebAppController.checkAndCallFinish();
		super.onPause();
	}

	private void initMainFragment(Bundle savedInstanceState) {
		// onSaveInstanceState stores at most one fragment, so on restore the other is usually
		// missing and gets a fresh instance.
		if(savedInstanceState != null) {
			mMainConnectedFragment = (MainConnectedFragment) mFragmentMng.getFragment(savedInstanceState, MainConnectedFragment.class.getName());
			if(mMainConnectedFragment == null) {
				//invalid back stack by activity restart, create new fragment
				mMainConnectedFragment = (MainConnectedFragment) Fragment.instantiate(this, MainConnectedFragment.class.getName());
			}

			mMainDisconnectedFragment = (MainDisconnectedFragment) mFragmentMng.getFragment(savedInstanceState, MainDisconnectedFragment.class.getName());
			if(mMainDisconnectedFragment == null) {
				mMainDisconnectedFragment = (MainDisconnectedFragment) Fragment.instantiate(this, MainDisconnectedFragment.class.getName());

			}
		} else {
			mMainConnectedFragment = (MainConnectedFragment) Fragment.instantiate(this, MainConnectedFragment.class.getName());
			mMainDisconnectedFragment = (MainDisconnectedFragment) Fragment.instantiate(this, MainDisconnectedFragment.class.getName());
		}
	}


    private void initSetupFragment(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mSetupFragment = (SetupFragment) mFragmentMng.getFragment(savedInstanceState, SetupFragment.class.getName());
		}

		// When restoring, the setup fragment comes only from the bundle and may be null if none
		// was saved.
		if(savedInstanceState == null) {
			mSetupFragment = (SetupFragment) SetupFragment.instantiate(this, SetupFragment.class.getName());
		}
    }

	private void setPollingArgument() {
		IConnection mConnInterface = Modules.getModuleInterface(this, IConnection.class);
		// Only adds a polling flag; when not polling, the disconnected fragment's arguments stay
		// as they were.
		if(mConnInterface.isPolling()) {
			Bundle disconnectFragmentArgument = new Bundle();
			disconnectFragmentArgument.putBoolean("polling", true);
			mMainDisconnectedFragment.setArguments(disconnectFragmentArgument);
		}
	}

	private void initialFragment(boolean completeSetup) {
		// Example: setup complete and not connected puts the disconnected fragment, flagged for
		// polling when it applies, into common_layout.
		FragmentTransaction tran = mFragmentMng.beginTransaction();

		if(completeSetup) {
			//setup done
			if(isConnected()) {
				tran.replace(R.id.common_layout, mMainConnectedFragment);
			} else {
				setPollingArgument();

				tran.replace(R.id.common_layout, mMainDisconnectedFragment);
			}
		} else {
			//show setup
			tran.replace(R.id.common_layout, mSetupFragment);
		}

		// commitAllowingStateLoss lets the swap happen even after state has been saved, at the
		// cost of losing it if the activity is then recreated.
		tran.commitAllowingStateLoss();
	}

	private void changeFragment(Fragment fragment) {

		if(fragment != null) {
			// Arguments are set only on a fragment not yet added, so an attached disconnected
			// fragment keeps its earlier manualDisconnect value.
			if(!fragment.isAdded() && fragment instanceof MainDisconnectedFragment) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("manualDisconnect", mIsManualDisconnected);
				fragment.setArguments(bundle);
			}

			FragmentTransaction tran = mFragmentMng.beginTransaction();
			tran.replace(R.id.common_layout, fragment );
			tran.commitAllowingStateLoss();

		}
	}

	private void changeConnectionMainFragment() {
		Logging.d();

		// Below Marshmallow, permissions are granted at install, so only setup state and
		// connection decide the screen.
		if(!RuntimePermissionUtil.overMarshmallow()) {
	        if (Properties.isInitialSetupComplete(mContext)) {
	            if (isConnected()) {
	                changeFragment(mMainConnectedFragment);
	            } else {
	                changeFragment(mMainDisconnectedFragment);
	            }
	        }
		} else {
			boolean hasPermission = RuntimePermissionUtil.hasAllSelfPermissions(this, RuntimePermissionUtil.WMAN_PERMISSIONS_LIST);
			SharedPreferences localPref = Properties.fromLocal( this );

			// if (permission is OK) then change the main fragment
	        if (hasPermission && Properties.isInitialSetupComplete(mContext)) {

				if(isConnected()) {
					changeFragment(mMainConnectedFragment);
				} else {
					changeFragment(mMainDisconnectedFragment);
				}

				//permission change and try connect.
				if ( localPref.contains("revoke") && Properties.isInitialSetupComplete(mContext)) {
					if(mMainDisconnectedFragment != null && !mIsManualDisconnected) {
						if(isConnectionAvailable() && !Modules.getModuleInterface(this, IConnection.class).isPolling()) {
							Logging.d("Permission QPairOnByUser");
							EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
						}
					}
				}
			}
		}


	}

	private boolean isConnected() {
		// Asks the connection module each time rather than caching the state.
		IConnection connectionInterface = Modules.getModuleInterface(this, IConnection.class);
		return connectionInterface.isConnected();
	}


	public void onEventMainThread( ConnectionEvent.Disconnected event ) {
		Logging.i( "Disconnected event" );
		changeConnectionMainFragment();
	}

	public void onEventMainThread( ConnectionEvent.Connected event ) {
		Logging.i( "Connected event" );
		mIsManualDisconnected = false;
		changeConnectionMainFragment();
	}

	public void onEventMainThread( PeerServiceEvent.QPairOffByUser event ) {
		// Only a local, user-chosen off counts as manual: resets, offs from the peer and offs
		// while a revoke entry exists leave the flag unchanged.
		if(!event.doReset && !event.fromPeer && !Properties.fromLocal(mContext).contains("revoke")) {
			mIsManualDisconnected = true;
		}
	}

    /**
     * At most one fragment goes into the bundle, checked in the order setup, connected,
     * disconnected. initMainFragment and initSetupFragment read it back under the same class-name
     * key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		//Isolate each fragment checking by using back stack instance.

		//mSetupFragment != null && alive
		if(mSetupFragment != null) {
			if(!mSetupFragment.isAdded()){
				return;
			}

			mFragmentMng.putFragment(outState, SetupFragment.class.getName(), mSetupFragment);
		} else if(mMainConnectedFragment != null && mMainConnectedFragment.isAdded()) {   //mMainConnectedFragment != null && alive
			mFragmentMng.putFragment(outState, MainConnectedFragment.class.getName(), mMainConnectedFragment);
		} else if(mMainDisconnectedFragment != null) {    //mMainDisconnectedFragment != null && alive
			if(!mMainDisconnectedFragment.isAdded()){
				return;
			}

			mFragmentMng.putFragment(outState, MainDisconnectedFragment.class.getName(), mMainDisconnectedFragment);
		}

        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onResume() {
		super.onResume();
		Logging.d();
		// Re-runs the screen choice on every resume, which picks up permission or connection
		// changes made while paused.
		changeConnectionMainFragment();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
	public void onBackPressed(){
		if(mSetupFragment != null) {
			// Back with candidate devices listed cancels setup without leaving; while connecting
			// it cancels and leaves; otherwise it just leaves. With no fragments at all, back does
			// nothing.
			if (mSetupFragment.getCandidateDeviceCount() != 0){
				mSetupFragment.cancelSetup(true, true);
			} else if (mSetupFragment.isCurrentConnecting()){
				mSetupFragment.cancelSetup(false, false);
				super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		} else if(mMainConnectedFragment != null || mMainDisconnectedFragment != null) {
			super.onBackPressed();
		}
	}

	private void launchSendFileToWatch(Intent intent) {
	    if (intent != null) {
	        if ("com.lge.wman.ACTION_VIEW_SELECT_FILE_TYPE".equals(intent.getAction())) {
                Logging.i("launchSendFileToWatch");

                Intent mainIntent = new Intent("com.lge.wman.ACTION_SEND_FILE_TO_WATCH_MAIN");
                // If the target activity already runs in this task, the activities above it are
                // closed and it receives the intent.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        }
    }

    private static boolean isConnectionAvailable() {
        // Reads the last sticky availability event; if none has been posted yet, the connection
        // counts as unavailable.
        ConnectionEvent.AvailabilityChanged event = EventBus.getDefault().getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
        return event != null && event.available;
    }
}
