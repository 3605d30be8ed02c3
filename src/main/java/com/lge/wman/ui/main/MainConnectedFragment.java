/*
 * Drives the main screen shown while a watch is connected. It installs a custom action-bar title,
 * builds the layout through the base fragment, and wires six launcher tiles, the FmwButton and, on
 * some devices, a OneNumber button. It also shows the peer's name in a status line and opens
 * option-menu dialogs. The lifecycle order matters: onCreateView registers with the EventBus,
 * onActivityCreated looks up the views and starts listening to peer preferences, and onResume
 * writes to the status view found there. onDestroy undoes the EventBus and preference
 * registrations and destroys the FmwButton.
 */
package com.lge.wman.ui.main;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;
import com.lge.wman.builtInNotificationProperty.NotificationPreference;
import com.lge.wman.main.R;
import com.lge.wman.ui.common.CommonFragment;
import com.lge.wman.ui.fmw.FmwButton;
import com.lge.wman.ui.main.guide.GuideTitlesListActivity;
import com.lge.wman.ui.oneNumber.OneNumber;
import com.lge.wman.ui.utils.DialogActivity;

import de.greenrobot.event.EventBus;

public class MainConnectedFragment extends CommonFragment {
    private TextView mConnectionStatusDesc;
    private Menu mOptionMenu;
    private OneNumber mOneNumber;
    private Button mOneNumberBtn;

    /**
     * Listens to the peer preference store between onActivityCreated and onDestroy. A
     * "device_name" change rewrites the status line with the new peer name, and a "BConnectStat"
     * change turns the OneNumber service off; any other key is only logged.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPeerPrefChangeListener 
	= new SharedPreferences.OnSharedPreferenceChangeListener(){
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
			Logging.d("onSharedPreferenceChanged key : " + key);
			if(key.equals("device_name")){
				// The short "unknown" string is passed as the second argument alongside the
				// activity context, so the status line has text to show even without a stored peer
				// name.
				String peerModelName = Properties.getPeerName(getActivity(), getActivity().getString(R.string.wman_unknown_SHORT));
				// The connected-with resource is used as a format pattern, with the peer name as
				// its single argument.
				mConnectionStatusDesc.setText(String.format(getResources().getString(R.string.wman_connected_with), peerModelName));
			}else if(key.equals("BConnectStat")){
				NotificationPreference.getInstance().setOneNumberServiceOff(mContext);
			}
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Skipped when the host activity has no action bar; otherwise only the custom view is
        // shown, sized to its content and aligned to the start, vertically centred.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(
                    (LinearLayout) inflater.inflate(com.lge.wman.main.R.layout.app_title_custom_layout, null),
                    new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                                    | Gravity.START));
            actionBar.show();
        }
        // Registering here lets onEventMainThread receive peer events; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        // The child layout id is given to the base class before super.onCreateView, and the view
        // that call returns is what this method hands back.
        setChildView(R.layout.main_connect_root_layout, false);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        //One-Number will be activated in main view.
        mOneNumber = new OneNumber(mContext);
        // The OneNumber button is looked up and made visible only for target devices, so
        // mOneNumberBtn stays null on all others.
        if (mOneNumber.isOneNumberTarget()) {
            mOneNumberBtn = (Button) findViewById(R.id.one_number_btn);
            mOneNumberBtn.setVisibility(View.VISIBLE);
            mOneNumber.setOnClickListener(mOneNumberBtn);
        }

        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * One listener serves every tile. It maps the clicked view id to an intent action and starts
     * an activity only if one resolves; otherwise it logs and shows a long toast.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            Intent intent = new Intent();
            if ( viewId == R.id.main_bt_clock ) {
                intent.setAction( "com.lge.wman.action_clock" );
            } else if ( viewId == R.id.main_bt_apps ) {
                intent.setAction( "com.lge.swp.mashup.action.LIST_APPS" );
            } else if ( viewId == R.id.main_bt_appmarket ) {
                intent.setAction( "com.lge.wman.action_app_market" );
            } else if ( viewId == R.id.main_bt_settings ) {
                intent.setAction( "com.lge.swp.mashup.action.LAUNCH_SETTING" );
            } else if ( viewId == R.id.main_bt_noti_setting ) {
                intent.setAction( "com.lge.wman.action_notifications" );
            } else if ( viewId == R.id.main_bt_send_file ) {
                intent.setAction("com.lge.wman.ACTION_VIEW_SELECT_FILE_TYPE");
            }
            // Checking the resolution first avoids the exception startActivity throws when no
            // activity handles the action.
            final ResolveInfo ri = getPackageManager().resolveActivity( intent, 0 );
            if ( ri == null ) {
                Logging.e("No client is built in for this button: " + v);
                Toast.makeText(getContext(), "No client is built in for this button", Toast.LENGTH_LONG).show();
            } else {
                // With CLEAR_TOP, an instance of the target already in the task is brought forward
                // and the activities above it are finished.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intent );
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the dialog, so the notification-access prompt appears only on the
        // first resume. Because of the else-if, the backup restore can run no earlier than a later
        // resume. When the listener is already enabled, the local notification switch is turned on
        // instead of prompting.
        if (!Properties.getFirstCheckNotiAccess(mContext)) {
            Properties.setFirstCheckNotiAccess(mContext);

            if (!isNotificationListenerOn(mContext)) {
                DialogActivity.showDialog(EventBus.getDefault(), mContext, getString(R.string.noti_dialog_access), R.string.noti_dialog_access_message,
                        -1, "dialog_cause_move_noti_access", R.string.noti_dialog_setting, R.string.cancel, 3);
            } else {
                Properties.fromLocalNotiClient(mContext).edit()
                        .putBoolean("notification_action_switch", true).commit();
            }
        } else if (!Properties.getFirstCallBackupClient(mContext)) {
            callBackupRestore();

            // After the restore launch, the notification action switch is turned on if access has
            // been granted since the first resume.
            if (isNotificationListenerOn(mContext)) {
                Properties.fromLocalNotiClient(mContext).edit()
                        .putBoolean("notification_action_switch", true).commit();
            }
        }
        // This runs on every resume, so the peer name is refreshed even if it changed while the
        // fragment was paused; mConnectionStatusDesc was assigned in onActivityCreated, which
        // comes before onResume.
        mConnectionStatusDesc.setVisibility(View.VISIBLE);

        String peerModelName = Properties.getPeerName(getActivity(), getActivity().getString(R.string.wman_unknown_SHORT));
        mConnectionStatusDesc.setText(String.format(getResources().getString(R.string.wman_connected_with), peerModelName));
    }

    @Override
    public void onDestroy() {
        // Reverses the EventBus and preference registrations made earlier and releases the
        // FmwButton singleton that onActivityCreated bound to the ring button.
        EventBus.getDefault().unregister(this);
        Properties.fromPeer(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(mPeerPrefChangeListener);
        FmwButton.getInstance().destroyFmwButton();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These lookups need the view built in onCreateView, so they happen here rather than in
        // the constructor.
        mConnectionStatusDesc = (TextView)findViewById(R.id.main_connection_msg);

        LinearLayout l = (LinearLayout) findViewById(R.id.main_bt_clock);
        l.setOnClickListener( mOnClickListener );
        l = (LinearLayout) findViewById(R.id.main_bt_send_file);
        l.setOnClickListener( mOnClickListener );

        l = (LinearLayout) findViewById(R.id.main_bt_apps);
        l.setOnClickListener( mOnClickListener );

        l = (LinearLayout) findViewById(R.id.main_bt_appmarket);
        l.setOnClickListener( mOnClickListener );

        l = (LinearLayout) findViewById(R.id.main_bt_settings);
        l.setOnClickListener( mOnClickListener );

        l = (LinearLayout) findViewById(R.id.main_bt_noti_setting);
        l.setOnClickListener(mOnClickListener);
        // The FmwButton singleton is bound to this fragment's ring button until onDestroy calls
        // destroyFmwButton.
        FmwButton.getInstance().makeFmwButton(mContext, (ImageButton) findViewById(R.id.fmw_ring_btn));

        //Hide cmdbar if is exists.
        hideCmdBarLayout();

        //Check notification setting
        NotificationPreference.getInstance().setupNotificationPreference(getApplicationContext());
        // From here on, peer preference changes update the status view found above.
        Properties.fromPeer(getApplicationContext()).registerOnSharedPreferenceChangeListener(mPeerPrefChangeListener);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wman_main_connect_menu, menu);
        // The menu is kept so that onEventMainThread can close it when the peer resets.
        mOptionMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Context context = getActivity();
        EventBus eventBus = EventBus.getDefault();
        // Each dialog gets a distinct cause string, such as "dialog_cause_disconnect", together
        // with the shared EventBus, which lets DialogActivity distinguish the requests.
        if(itemId == R.id.wman_disconnect) {
            DialogActivity.showDialog(eventBus, context, getString(R.string.option_menu_disconnect), R.string.disconnect_reset_dialog_msg,
                    -1, "dialog_cause_disconnect", R.string.ok_SHORT, R.string.cancel, 3);
        } else if (itemId == R.id.wman_reset) {
            DialogActivity.showDialog(eventBus, context, getString(R.string.reset_new_watch), R.string.reset_description,
                    R.string.disconnect_reset_dialog_msg, "dialog_cause_reset", R.string.ok_SHORT, R.string.cancel, 3);
        } else if (itemId == R.id.wman_guide) {
        	Intent intent = new Intent(getApplicationContext(), GuideTitlesListActivity.class);
        	startActivity(intent);
        } else if (itemId == R.id.wman_version) {
            DialogActivity.showDialog(eventBus, context, getString(R.string.wman_app_name), R.string.version_description,
                    -1, "dialog_cause_version", R.string.ok_SHORT, -1, 1);
        }
        // The result always comes from the superclass, including for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an empty JSON object to the mashup manager start service; the callback only logs,
     * ignoring the return value, error code and error text.
     */
    private void lunaSettingCall() {
        Watch.PalmServiceBridge.call(
                getApplicationContext(),
                "palm://com.lge.service.mashupmanager/start",
                "{}",
                new ServiceCallback() {
                    @Override
                    public void onServiceCallback(boolean returnValue,
                            String response, int errorCode, String errorText) {
                        Logging.i("onServiceCallback " + 
                                "palm://com.lge.service.mashupmanager/start"); //$NON-NLS-1$
                    }
                });
    }

    private void callBackupRestore() {
        // The flag is set before resolving, so a missing backup client still marks this step done
        // and the restore is not attempted again.
        Properties.setFirstCallBackupClient(mContext);

        Intent intent = new Intent("com.lge.wman.action_restore_watch");
        final ResolveInfo ri = getPackageManager().resolveActivity( intent, 0 );
        if ( ri == null ) {
            Logging.d("No Backup Client");
        } else {
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // Limiting the intent to this application's package keeps the restore action from
            // opening another app's activity.
            intent.setPackage(getApplicationContext().getPackageName());
            startActivity( intent );
        }
    }
    
    /**
     * EventBus delivers this on the main thread. The menu is closed only when the peer itself
     * requested a reset and onCreateOptionsMenu has already stored the menu.
     */
    public void onEventMainThread(final PeerServiceEvent.QPairOffByUser event){
        
        if(event.doReset && event.fromPeer && mOptionMenu != null){
            mOptionMenu.close();
        }
    }

}
