/*
 * Runs the watch setup screen: it builds a connect layout and a candidate-device list, then drives
 * a PhaseDriver over the SetupPhase sequence and reacts to the events it posts on the EventBus.
 * Events received on the main thread move the screen between the connecting animation, the
 * failure/retry view and the device list, and each move replaces the command-bar button.
 * mSetupDriver is non-null only while a run is active, and cancelSetup records mCancelUI and
 * mIsNeedChangeUI for the failure handler to read later. When SETUP_END arrives, setup is marked
 * complete in local properties, completion events are posted and the main activity is launched.
 */
package com.lge.wman.ui.main;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.setup.PhaseDriver;
import com.lge.p2p.setup.SetupPhase;
import com.lge.p2p.setup.SetupSequence;
import com.lge.p2p.utils.Logging;
import com.lge.wman.builtInNotificationProperty.NotificationPreference;
import com.lge.wman.main.R;
import com.lge.wman.ui.common.CommonFragment;
import com.lge.wman.ui.oneNumber.OneNumber;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class SetupFragment extends CommonFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Created lazily by startSetupPhase and set to null by cancelSetup, unregisterFromEventBus and
     * the SETUP_END handler, so null means no run is in progress; isCurrentConnecting depends on
     * this.
     */
    private PhaseDriver<SetupPhase> mSetupDriver;
    /**
     * Keeps register and unregister paired, so each runs at most once per registration.
     */
    protected boolean mRegisteredToEventBus = false;
    private LinearLayout mSetupContainerView;
    private RelativeLayout mSetupConnectView;
    private TextView mStatusTextView;
    private TextView mDescTextView;
    private TextView mSetupFailStatusTextView;
    private RelativeLayout mSetupFailView;
    private LinearLayout mFoundDeviceView;
    private LinearLayout mDeviceSearching;
    private ProgressBar mSearchProgress;
    private ImageView mSetupAni;
    private AnimationDrawable mAniDrawable;
    private SetupCandidateAdapter mAdapter;
    /**
     * Set by cancelSetup and reset to false by every startSetupPhase; when a failure phase
     * arrives, true selects the cancel layout instead of the retry layout.
     */
    private boolean mCancelUI = false;
    /**
     * Comes from the "reset" argument; when true, setup waits for the Connect button instead of
     * starting at once, and reset-specific texts are used.
     */
    private boolean mConnectAfterReset = false;
    /**
     * When false, failure phases leave the layout unchanged; only cancelSetup assigns it.
     */
    private boolean mIsNeedChangeUI = true;

    /**
     * Use cases passed to showCommandBtn; each selects one command-bar button.
     */
    private static final int COMMAND_BTN_CANCEL = 0;
    private static final int COMMAND_BTN_RETRY_CONNECT = 1;
    private static final int COMMAND_BTN_SUCCESS_PAIRING = 2;
    private static final int COMMAND_BTN_SEARCH_AGAIN = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bar starts hidden with a custom title view already attached, so changeLayoutUI only
        // has to show it for the device list.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            LinearLayout customLayout = (LinearLayout) inflater.inflate(
                    R.layout.app_title_custom_layout, null);
            actionBar.setCustomView(customLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
        }

        Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when the key is absent, which selects the immediate-start path.
            mConnectAfterReset = args.getBoolean("reset", false);
        }
        // The setup root layout is set before delegating to super.onCreateView, which returns the
        // fragment's view.
        setChildView(R.layout.setup_root_layout, true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden here; initConnectLayout shows the bar again after adding the first button.
        hideCmdBarLayout();
        initLayout();
    }

    private void initLayout() {
        // The connect layout comes first and may already start the setup driver before the list
        // adapter below is created.
        initConnectLayout();
        initCandidateBtListLayout();
    }

    private void initCandidateBtListLayout() {
        mFoundDeviceView = (LinearLayout) findViewById(R.id.setup_device_list_container);
        // Stays hidden until a search reports more than one candidate.
        mFoundDeviceView.setVisibility(View.GONE);

        final ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        mDeviceSearching = (LinearLayout) findViewById(R.id.p2p_bt_device_searching);
        mSearchProgress = (ProgressBar) findViewById(R.id.loading);

        mAdapter = new SetupCandidateAdapter(getActivity());
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Unregistering also drops the driver reference, but it does not call stop on the driver;
        // only cancelSetup does that.
        unregisterFromEventBus();
        if (mAniDrawable != null) {
            if (mAniDrawable.isRunning()) {
                mAniDrawable.stop();
            }
            // Rewinds to the first frame so the animation does not stay on a middle frame.
            mAniDrawable.selectDrawable(0);
        }
        super.onDestroy();
    }

    private void initConnectLayout() {
        mSetupContainerView = (LinearLayout) findViewById(R.id.setup_connect_container);
        mSetupConnectView = (RelativeLayout) findViewById(R.id.setup_connect_ani_center);
        mStatusTextView = (TextView) findViewById(R.id.setup_current_status_text);
        mDescTextView = (TextView) findViewById(R.id.setup_description_text);
        mSetupFailView = (RelativeLayout) findViewById(R.id.setup_connect_fail_center);
        mSetupFailStatusTextView = (TextView) findViewById(R.id.setup_fail_title_text);
        mSetupAni = (ImageView) findViewById(R.id.setup_animation_view);
        mSetupAni.setVisibility(View.VISIBLE);
        mSetupAni.setBackgroundResource(R.drawable.setup_anim);
        // The cast relies on setup_anim being an animation-list drawable.
        mAniDrawable = (AnimationDrawable) mSetupAni.getBackground();

        clearCmdItem();
        // Without reset, setup starts at once. On Marshmallow and later it starts only if every
        // permission is already granted; otherwise no driver exists and Cancel does nothing,
        // because cancelSetup returns early.
        if (!mConnectAfterReset) {
            // start bluetooth seq
            if (RuntimePermissionUtil.overMarshmallow()) {
                if (RuntimePermissionUtil.hasAllSelfPermissions(mContext)) {
                    startSetupPhase();
                }
            } else {
                startSetupPhase();
            }

            addCmdItem(getString(R.string.cancel), mCancelOnClickListener);
        } else {
            // After reset, nothing starts until the user presses Connect.
            mStatusTextView.setText(R.string.setup_connect_new_watch);
            mDescTextView.setText(R.string.setup_connect_description_after_reset);
            addCmdItem(getString(R.string.connect), mConnectOnClickListener);
        }
        invalidateCmdBar();
        showCmdBarLayout();
    }

    public void startSetupPhase() {
        // The screen stays on for the whole setup; only goToMainUI clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCancelUI = false;
        registerToEventBus();

        if (mAniDrawable != null) {
            mAniDrawable.start();
        }
        // Reuses an existing driver by calling proceed; a new sequence is built only after the
        // reference has been set to null.
        if (mSetupDriver == null) {
            mSetupDriver = new PhaseDriver<SetupPhase>(mContext, SetupSequence.getSetupSequence(false));
            Logging.d("starting setup phase with new setup driver");
            mSetupDriver.start();
        } else {
            Logging.d("proceeding setup phase");
            mSetupDriver.proceed();
        }
    }

    private void registerToEventBus() {
        if (!mRegisteredToEventBus) {
            Logging.d("eventbus register");
            EventBus.getDefault().register(this);
            mRegisteredToEventBus = true;
        }
    }

    /**
     * Also nulls the driver, so the next startSetupPhase builds a fresh one instead of calling
     * proceed.
     */
    private synchronized void unregisterFromEventBus() {
        if (mRegisteredToEventBus) {
            mSetupDriver = null;

            Logging.d("eventbus unregister");
            EventBus.getDefault().unregister(this);
            mRegisteredToEventBus = false;
        }
    }

    /**
     * Move into main
     */
    private void goToMainUI() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final SharedPreferences sharedPref = Properties.fromLocal(mContext);
        final SharedPreferences.Editor edit = sharedPref.edit();
        // Records that setup finished; apply writes asynchronously, so the flag may not be on disk
        // yet when the main activity starts.
        edit.putBoolean("setup_complete", true);
        edit.apply();
        final OneNumber mOneNumber = new OneNumber(mContext);
        mOneNumber.askOneNumberServiceAvailable();

        NotificationPreference.getInstance().setupNotificationPreference(getApplicationContext());
        EventBus.getDefault().post(new P2pEvent.InitialSettingComplete());

        Logging.d("start QPair and PeerServiceR1");
        EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());

        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity and removes any activities
        // above it, instead of stacking a new one.
        Intent homeIntent = new Intent("com.lge.wman.action_start_main");
        homeIntent.putExtra("call_main", true);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
    }

    private void moveToConnectUI() {
        // Reconnection layout: the failure view with the generic retry text, plus a Connect
        // button.
        changeLayoutUI(false, true);
        // (button)Retry connection
        showCommandBtn(COMMAND_BTN_RETRY_CONNECT);
    }

    /**
     * Event bus receiver
     * 
     * @param event Setup Phase enum
     */
    public void onEventMainThread(SetupPhase event) {
        Logging.d("eventbus received:" + event);

        // The driver reference is dropped without stop, and the bus registration stays in place
        // until onDestroy.
        if (SetupPhase.SETUP_END == event) {
            Logging.i("Complete");
            mSetupDriver = null;
            goToMainUI();
        } else {
            // A successful connection returns to the connecting layout and shows a Cancel button
            // that has no click listener.
            if (SetupPhase.CONNECTION_SUCCESS == event) {
                showCommandBtn(COMMAND_BTN_SUCCESS_PAIRING);
                changeLayoutUI(false, false);
            }
            // A failure always stops the animation and empties the candidate list. The layout
            // changes only while the fragment is attached and mIsNeedChangeUI is true.
            if (event.isFailure()) {
                if (mAniDrawable != null && mAniDrawable.isRunning()) {
                    mAniDrawable.stop();
                }

                if (mAdapter.getCount() > 0) {
                    mAdapter.clear();
                }
                if (isAdded()) {
                    if (mIsNeedChangeUI) {
                        if (mCancelUI) {
                            moveToCancelUI();
                        } else {
                            // (button)Retry connection
                            moveToConnectUI();

                            // Replaces the generic retry text that changeLayoutUI just set with
                            // the reset-specific wording.
                            if (mConnectAfterReset) {
                                mSetupFailStatusTextView.setText(R.string.setup_bt_retry);
                                mDescTextView.setText(R.string.setup_bt_retry_after_reset_description);
                                modifyLinkText(mDescTextView);
                            }
                        }
                    }
                }
            }
        }
    }

    private void moveToCancelUI() {
        // Shows the connecting view, not the failure view, but with idle texts and a Connect
        // button, so the user can start again.
        changeLayoutUI(false, false);

        if (!mConnectAfterReset) {
            mStatusTextView.setText(R.string.setup_connect_watch);
            mDescTextView.setText(R.string.setup_connect_description);
        } else {
            mStatusTextView.setText(R.string.setup_connect_new_watch);
            mDescTextView.setText(R.string.setup_connect_description_after_reset);
        }
        // (button)Connect
        showCommandBtn(COMMAND_BTN_RETRY_CONNECT);
    }

    /**
     * Event bus receiver
     * 
     * @param event ConnectionEvent.Disconnected
     */
    public void onEventMainThread(ConnectionEvent.Disconnected event) {
        // A disconnect ends this run: unregistering drops the driver, and the retry layout is
        // shown.
        Logging.d("Disconnected...");
        unregisterFromEventBus();
        moveToConnectUI();
    }

    /**
     * Event bus receiver
     * 
     * @param event BluetoothEvent.PeerCandidateFound event
     */
    public void onEventMainThread(BluetoothEvent.PeerCandidateFound event) {
        // The count picks the branch: more than one device fills the list, zero shows the retry
        // layout, and exactly one changes nothing here. With 3 devices, if the searching spinner
        // is visible (a Search again in progress), it is hidden and the list is refreshed;
        // otherwise the screen switches to the list layout.
        Map<String, String> devices = event.devices;
        final int deviceCount = devices.size();
        Logging.i("PeerCandidateFound count = " + deviceCount);

        if (deviceCount > 1) {
            mAdapter.putItemAll(devices);

            if (mDeviceSearching.getVisibility() == View.VISIBLE) {
                mDeviceSearching.setVisibility(View.GONE);
                mSearchProgress.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                changeLayoutUI(true, false);
            }
            // (button)Search again or Stop search
            showCommandBtn(COMMAND_BTN_SEARCH_AGAIN);
        } else if (deviceCount == 0) {
            // dismiss devices view and move into setup connect view and reconnect button visible
            moveToConnectUI();

            if (mConnectAfterReset) {
                mSetupFailStatusTextView.setText(R.string.setup_bt_retry);
                mDescTextView.setText(R.string.setup_bt_retry_after_reset_description);
                modifyLinkText(mDescTextView);
            }
        }
    }

    /**
     * Reports 0 unless the adapter holds more than one entry, so a single entry counts as 0,
     * matching the rule that the list is shown only for two or more.
     */
    public int getCandidateDeviceCount() {
        int deviceCount = 0;
        if (mAdapter != null && mAdapter.getCount() > 1) {
            deviceCount = mAdapter.getCount();
        }
        return deviceCount;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // no op
    }

    /**
     * Does nothing when no run is active. The flags are stored before stop, so a failure phase
     * delivered afterwards reads the values passed here.
     */
    public void cancelSetup(boolean cancelUI, boolean changeUI) {
        if (mSetupDriver != null) {
            mCancelUI = cancelUI;
            mIsNeedChangeUI = changeUI;
            if (mAdapter.getCount() > 0) {
                mAdapter.clear();
            }
            if (mAniDrawable != null && mAniDrawable.isRunning()) {
                mAniDrawable.stop();
            }
            mSetupDriver.stop();
            mSetupDriver = null;
        }
    }

    public boolean isCurrentConnecting() {
        // True only while a driver exists and reports that it has started.
        return mSetupDriver != null && mSetupDriver.isStarted();
    }

    /**
     * showBtAddr true shows the action bar and the device list and ignores reconnectionLayout.
     * False hides both and shows the container with either the failure view (reconnectionLayout
     * true) or the connecting view.
     */
    protected void changeLayoutUI(boolean showBtAddr, boolean reconnectionLayout) {
        final ActionBar actionBar = getActionBar();
        if (showBtAddr) {
            if (actionBar != null) {
                actionBar.show();
            }
            setBTDeviceList();
        } else {
            if (actionBar != null) {
                actionBar.hide();
            }
            mSetupContainerView.setVisibility(View.VISIBLE);
            if (reconnectionLayout) {
                mFoundDeviceView.setVisibility(View.GONE);
                mDeviceSearching.setVisibility(View.GONE);
                mSearchProgress.setVisibility(View.GONE);
                mSetupConnectView.setVisibility(View.GONE);
                mSetupFailView.setVisibility(View.VISIBLE);
                // This is the generic retry text; callers in the reset case overwrite it
                // afterwards.
                mDescTextView.setText(R.string.setup_bt_retry_description);
                modifyLinkText(mDescTextView);
            } else {
                mFoundDeviceView.setVisibility(View.GONE);
                mDeviceSearching.setVisibility(View.GONE);
                mSearchProgress.setVisibility(View.GONE);
                mSetupConnectView.setVisibility(View.VISIBLE);
                mSetupConnectView.requestFocus();
                mSetupFailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list and the connect container are never visible together; each layout switch hides the
     * other.
     */
    private void setBTDeviceList() {
        mFoundDeviceView.setVisibility(View.VISIBLE);
        mFoundDeviceView.requestFocus();
        mSetupContainerView.setVisibility(View.GONE);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes any existing button and adds one for the use case; an unknown case leaves the bar
     * shown but empty.
     */
    private void showCommandBtn(int useCase) {
        clearCmdItem();
        switch (useCase) {
        // Cancel button for connect layout
            case COMMAND_BTN_CANCEL:
                setIsSetup(true);
                addCmdItem(getString(R.string.cancel), mCancelOnClickListener);
                break;

            // Connect button for reconnection layout
            case COMMAND_BTN_RETRY_CONNECT:
                setIsSetup(true);
                addCmdItem(getString(R.string.connect), mConnectOnClickListener);
                break;

            // Cancel button after a successful connection
            case COMMAND_BTN_SUCCESS_PAIRING:
                setIsSetup(true);
                addCmdItem(getString(R.string.cancel), null);
                break;

            // Search again, or stop searching while no device is listed
            case COMMAND_BTN_SEARCH_AGAIN:
                setIsSetup(false);
                // An empty list means a search is running, so Stop is offered; otherwise Search
                // again. For example, mSearchDeviceListener clears the adapter before calling
                // this, so its button turns into Stop.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    addCmdItem(getString(R.string.setup_search_stop_SHORT), mSearchStopListener);
                } else {
                    addCmdItem(getString(R.string.setup_search_again_SHORT),
                            mSearchDeviceListener);
                }
                break;
            default:
                break;
        }

        // Show button area
        invalidateCmdBar();
        showCmdBarLayout();
    }

    private View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With both flags true, the failure phase that follows switches to the cancel layout.
            cancelSetup(true, true);
        }
    };

    private View.OnClickListener mConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // (button)Cancel
            showCommandBtn(COMMAND_BTN_CANCEL);
            // Switches to the connecting texts and layout before starting or resuming the driver,
            // so the animation starts on the visible view.
            mStatusTextView.setText(R.string.setup_connecting_watch);
            mDescTextView.setText(R.string.setup_connecting_description);

            changeLayoutUI(false, false);
            startSetupPhase();
        }
    };

    private View.OnClickListener mSearchDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner shows the search is running; the PeerCandidateFound handler hides it
            // when results arrive.
            mDeviceSearching.setVisibility(View.VISIBLE);
            mSearchProgress.setVisibility(View.VISIBLE);
            mAdapter.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // (button)Stop Search
            showCommandBtn(COMMAND_BTN_SEARCH_AGAIN);
            // Results come back as PeerCandidateFound events.
            EventBus.getDefault().post(new BluetoothEvent.PeerSearch());
        }
    };

    private View.OnClickListener mSearchStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The driver is cancelled before the search-stop event is posted, so a failure caused
            // by the stop is handled with the cancel flags already set.
            cancelSetup(true, true);
            EventBus.getDefault().post(new BluetoothEvent.PeerSearchStop());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list items are display names, and the adapter maps the chosen name back to its
        // Bluetooth address for the PeerSelected event.
        final String displayName = (String) parent.getItemAtPosition(position);
        final String btAddress = mAdapter.getBtAddressByDisplayName(displayName);
        EventBus.getDefault().post(new BluetoothEvent.PeerSelected(btAddress));
        // Returns to the connecting view with a Cancel button while the selected peer is set up.
        changeLayoutUI(false, false);
        showCommandBtn(COMMAND_BTN_CANCEL);
    }
}
